/*
 * Gson fills webCourse; it reads 0 when the answer leaves it out.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * The account's control settings as the server sends them.
 */
public class Controlinfo implements Serializable {
    private int webCourse;

    public int getWebCourse() {
        return webCourse;
    }
}
