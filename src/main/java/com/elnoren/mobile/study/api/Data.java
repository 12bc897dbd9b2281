/*
 * Generic reply envelope: an int result, a message and a payload of type T.
 */
package com.elnoren.mobile.study.api;

/**
 * 服务器回答的外层：{"result":1,"msg":"","data":{...}}。
 */
public class Data<T> {
    private int result;
    private String msg;
    private T data;

    public int getResult() { return result; }
    public String getMsg() { return msg; }
    public T getData() { return data; }
}
