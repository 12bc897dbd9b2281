/*
 * A serializable bean of three string fields, sid, name and stype, each with a getter and setter;
 * all start null and nothing here checks them.
 */
package com.elnoren.mobile.redpaper;

import java.io.Serializable;

/**
 * 发红包的参数。
 */
public class RedPaperParam implements Serializable {
    private String sid;
    private String name;
    private String stype;

    public RedPaperParam() {
    }

    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getStype() { return stype; }
    public void setStype(String stype) { this.stype = stype; }
}
