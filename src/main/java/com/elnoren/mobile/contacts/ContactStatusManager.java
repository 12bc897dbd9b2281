package com.elnoren.mobile.contacts;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Names the user gave contacts, by puid.
 */
public class ContactStatusManager {
    private static ContactStatusManager instance;
    private final Map<String, String> remarks = new HashMap<>();

    public static synchronized ContactStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactStatusManager();
        }
        return instance;
    }

    /** The name the user gave {@code puid}, else {@code fallbackName}. */
    public String getDisplayName(String puid, String fallbackName) {
        String remark = remarks.get(puid);
        return remark != null ? remark : fallbackName;
    }
}
