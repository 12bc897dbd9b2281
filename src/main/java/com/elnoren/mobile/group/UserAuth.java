/*
 * Combines the item-level OperationAuth and the reply-level ReplyAuth into one object; either part
 * stays null until it is set.
 */
package com.elnoren.mobile.group;

/**
 * The user's rights on a shared item and on its replies.
 */
public class UserAuth {
    private OperationAuth operationAuth;
    private ReplyAuth replyAuth;

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }
}
