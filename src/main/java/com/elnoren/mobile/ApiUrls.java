/*
 * One public, non-final static base address, so any code can reassign it.
 */
package com.elnoren.mobile;

public class ApiUrls {
    public static String fanyaBaseUrl = "https://fanya.example/";
}
