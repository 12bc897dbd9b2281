/*
 * Read-only reply record with getters only: id, text, author name and insert time.
 */
package com.elnoren.mobile.group;

/**
 * A reply (comment) to a topic or notice.
 */
public class TopicReply {
    private int id;
    private String content;
    private String createrName;
    private long insertTime;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getInsertTime() {
        return insertTime;
    }
}
