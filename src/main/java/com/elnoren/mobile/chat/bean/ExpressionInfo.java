/*
 * A read-only emoticon entry; its fields have no setters and no constructor arguments.
 */
package com.elnoren.mobile.chat.bean;

/**
 * 一个表情：名字与图片地址。
 */
public class ExpressionInfo {
    private String name;
    private String url;

    public String getName() { return name; }
    public String getUrl() { return url; }
}
