package com.elnoren.mobile.forward;

import com.elnoren.reminder.bean.RemindBean;

/**
 * What is forwarded: its kind (27 a reminder) and the item itself.
 */
public class SourceData {
    private int sourceType;
    private RemindBean reminder;

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public RemindBean getReminder() {
        return reminder;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }
}
