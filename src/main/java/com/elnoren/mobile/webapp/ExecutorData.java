/*
 * Gson fills this from the page's JSON by setting the private fields by name, which is why it has
 * getters only. Fields missing from the JSON stay null or zero.
 */
package com.elnoren.mobile.webapp;

/**
 * A band command from the page: its code, and what the command needs (the band's address, the
 * name tag and seconds of a scan, the bind file to download, the band command's own parameters).
 */
public class ExecutorData {
    private int cmd;
    private String address;
    private String bindNameTag;
    private int scanTime;
    /**
     * Null unless the JSON has a downloadDate object, whose url and name fields are then filled.
     */
    private DownloadDate downloadDate;
    private com.google.gson.JsonObject params;

    public static class DownloadDate {
        public String url;
        public String name;
    }

    public int getCmd() {
        return cmd;
    }

    public String getAddress() {
        return address;
    }

    public String getBindNameTag() {
        return bindNameTag;
    }

    public int getScanTime() {
        return scanTime;
    }

    public DownloadDate getDownloadDate() {
        return downloadDate;
    }

    /** The band command's parameters as JSON ("{}" when none). */
    public String getParams() {
        return params == null ? "{}" : params.toString();
    }
}
