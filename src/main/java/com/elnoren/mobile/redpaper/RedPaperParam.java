package com.elnoren.mobile.redpaper;

import java.io.Serializable;

/**
 * 发红包的参数。
 */
public class RedPaperParam implements Serializable {
    private String stype;

    public RedPaperParam() {
    }

    public String getStype() { return stype; }
    public void setStype(String stype) { this.stype = stype; }
}
