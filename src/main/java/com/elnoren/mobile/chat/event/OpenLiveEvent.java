/*
 * An immutable event that bundles what opening a live needs: a Context, the live's parameters as a
 * JSON string, the course card, and the live status as an int.
 */
package com.elnoren.mobile.chat.event;

import android.content.Context;

import com.elnoren.mobile.chat.AttChatCourse;

/**
 * A live card in a conversation asks the conversation to open its live.
 */
public class OpenLiveEvent {
    private final Context context;
    private final String paramsJson;
    private final AttChatCourse course;
    /**
     * This status is passed separately from the card's own LiveStatus, so a receiver can act on it
     * without reading the card.
     */
    private final int livestatus;

    public OpenLiveEvent(Context context, String paramsJson, AttChatCourse course, int livestatus) {
        this.context = context;
        this.paramsJson = paramsJson;
        this.course = course;
        this.livestatus = livestatus;
    }

    public Context getContext() {
        return context;
    }

    public String getParamsJson() {
        return paramsJson;
    }

    public AttChatCourse getCourse() {
        return course;
    }

    public int getLivestatus() {
        return livestatus;
    }
}
