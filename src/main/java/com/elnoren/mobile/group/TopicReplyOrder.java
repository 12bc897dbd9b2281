/*
 * Exposes a fixed two-item list of reply-order labels. Arrays.asList makes the list fixed-size, so
 * add or remove calls on it throw.
 */
package com.elnoren.mobile.group;

import java.util.Arrays;
import java.util.List;

/**
 * The orders replies can be shown in, and the chosen one.
 */
public class TopicReplyOrder {
    private final List<String> orders = Arrays.asList("正序", "倒序");

    public List<String> getOrders() {
        return orders;
    }
}
