package com.elnoren.mobile.group;

/**
 * What the user may do with a topic or notice's replies.
 */
public class OperationAuth {
    private int reply;

    public int getReply() {
        return reply;
    }
}
