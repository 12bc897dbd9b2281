/*
 * Gson-filled answer of an upload or checksum save: whether it succeeded.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The answer of an upload or a save by checksum. (Gson)
 */
public class CloudUploadResponse {
    private boolean result;

    public boolean getResult() {
        return result;
    }
}
