/*
 * Carries one AttactionItem, given at construction and read back through getItem, as an event
 * payload.
 */
package com.elnoren.mobile.contacts.event;

import com.elnoren.mobile.group.bean.AttactionItem;

/**
 * 关注Item事件通知
 */

public class AttentionItemEvent {

    private AttactionItem item;

    public AttentionItemEvent(AttactionItem item) {
        this.item = item;
    }

    public AttactionItem getItem() {
        return item;
    }

}
