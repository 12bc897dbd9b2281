/*
 * Keeps one shared map from puid to person details, filled through loadPersonInfo. The first
 * person seen for a puid is the one kept, and later persons for that puid that have no name get
 * the known name copied in.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Person details known to the chat, by puid; fills in what a person lacks.
 */
public class IMCache {
    private static IMCache instance;
    private final Map<String, ContactPersonInfo> persons = new HashMap<>();

    public static synchronized IMCache getInstance(Context context) {
        if (instance == null) {
            instance = new IMCache();
        }
        return instance;
    }

    /**
     * Synchronized so concurrent loads do not interleave on the HashMap. Example: with puid A
     * cached as X, an incoming A with a null name is given X, while an incoming A with its own
     * name keeps it and the cache entry stays X.
     */
    public synchronized void loadPersonInfo(List<ContactPersonInfo> list) {
        for (ContactPersonInfo person : list) {
            ContactPersonInfo known = persons.get(person.getPuid());
            if (known == null) {
                persons.put(person.getPuid(), person);
            } else if (person.getName() == null) {
                person.setName(known.getName());
            }
        }
    }
}
