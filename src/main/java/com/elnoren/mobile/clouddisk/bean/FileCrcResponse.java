/*
 * Gson-filled answer of a checksum lookup: the content's checksum and the object id that holds it.
 */
package com.elnoren.mobile.clouddisk.bean;

/**
 * The server's copy of a content: its checksum (empty when it has none) and object id. (Gson)
 */
public class FileCrcResponse {
    private String crc;
    private String objectId;

    public String getCrc() {
        return crc;
    }

    public String getObjectId() {
        return objectId;
    }
}
