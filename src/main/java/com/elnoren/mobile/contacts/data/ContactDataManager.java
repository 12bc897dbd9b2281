/*
 * Wraps ContactsApi. getFriends and searchPersons run a call, turn any failure into an empty list
 * and cache each returned person by uid, and addFriend caches the updated person. getPersonInfo
 * only reads that cache, so it knows a person only after one of these calls has returned them.
 */
package com.elnoren.mobile.contacts.data;

import android.content.Context;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.api.ContactsApi;
import com.elnoren.network.RetrofitFactory;
import com.elnoren.study.account.AccountManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's contacts from the contacts server, and every person seen so far by uid. The loading
 * calls block: run them off the main thread.
 */
public class ContactDataManager {
    public static final String HOST = "https://contacts.elnoren.com/";
    private static ContactDataManager instance;

    private final ContactsApi api;
    /**
     * Concurrent, because the loading calls fill it on background threads while others may read
     * it.
     */
    private final Map<String, ContactPersonInfo> persons = new ConcurrentHashMap<>();

    private ContactDataManager() {
        api = RetrofitFactory.createBuilder().baseUrl(HOST).create(ContactsApi.class);
    }

    /**
     * The context is not used; one instance serves the whole app.
     */
    public static synchronized ContactDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDataManager();
        }
        return instance;
    }

    /**
     * The person with this uid, if the contacts have given it; null otherwise.
     */
    public ContactPersonInfo getPersonInfo(String uid) {
        return uid == null ? null : persons.get(uid);
    }

    public List<ContactPersonInfo> getFriends() {
        return remember(call(api.getFriends(puid())));
    }

    public List<ContactPersonInfo> searchPersons(String keyword) {
        return remember(call(api.searchPersons(puid(), keyword)));
    }

    /**
     * Asks the person to be a friend; gives the person with the new relation, or null on failure.
     */
    public ContactPersonInfo addFriend(ContactPersonInfo person) {
        try {
            ContactPersonInfo updated = api.addFriend(puid(), person.getPuid()).execute().body();
            // A missing body or uid leaves the cache as it was; the caller still gets the body.
            if (updated != null && updated.getUid() != null) {
                persons.put(updated.getUid(), updated);
            }
            return updated;
        } catch (IOException e) {
            return null;
        }
    }

    private static String puid() {
        // Reads the current account's puid on every call, so the next request uses a switched
        // account.
        return AccountManager.getInstance().getAccount().getPuid();
    }

    private static List<ContactPersonInfo> call(retrofit2.Call<List<ContactPersonInfo>> call) {
        try {
            List<ContactPersonInfo> list = call.execute().body();
            // Retrofit gives a null body for an unsuccessful HTTP answer. That case, like an
            // IOException, ends as an empty list, so callers can't tell a failure from no results.
            return list != null ? list : new ArrayList<ContactPersonInfo>();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    private List<ContactPersonInfo> remember(List<ContactPersonInfo> list) {
        for (ContactPersonInfo person : list) {
            // People without a uid are returned but not cached; a later person with the same uid
            // replaces the earlier one.
            if (person.getUid() != null) {
                persons.put(person.getUid(), person);
            }
        }
        return list;
    }
}
