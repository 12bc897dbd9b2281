/*
 * Answers the friend state from the people ContactDataManager has cached, so a uid it hasn't
 * loaded yet reads as 0.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;

import com.elnoren.mobile.contacts.data.ContactDataManager;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's relation to people the contacts have given: 0 none, 1 asked, 2 friends.
 */
public class ContactStatusManager {
    private static ContactStatusManager instance;
    private final ContactDataManager dataManager;

    private ContactStatusManager(Context context) {
        dataManager = ContactDataManager.getInstance(context);
    }

    /**
     * One shared instance; the context of the first call is the one handed to ContactDataManager.
     */
    public static synchronized ContactStatusManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactStatusManager(context);
        }
        return instance;
    }

    public int getFriendState(String uid) {
        ContactPersonInfo person = dataManager.getPersonInfo(uid);
        return person == null ? 0 : person.getRelation();
    }
    private final Map<String, String> remarks = new HashMap<>();

    /** The name the user gave {@code puid}, else {@code fallbackName}. */
    public String getDisplayName(String puid, String fallbackName) {
        // A puid with no remark, null included, falls back to fallbackName.
        String remark = remarks.get(puid);
        return remark != null ? remark : fallbackName;
    }
}
