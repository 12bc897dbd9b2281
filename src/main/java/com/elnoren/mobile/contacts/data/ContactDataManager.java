package com.elnoren.mobile.contacts.data;

import android.content.Context;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.fanzhou.task.GetDataTask;
import com.fanzhou.to.TData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's contacts.
 */
public class ContactDataManager {
    private static ContactDataManager instance;
    private final Context context;

    private ContactDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDataManager(context);
        }
        return instance;
    }

    /** Contacts whose name contains {@code name}; blocks, so call it off the main thread. */
    public List<ContactPersonInfo> searchPersons(String name) {
        TData<ContactPersonInfo[]> data = GetDataTask.load(NoteUrls.getContactSearchUrl(context, name),
                ContactPersonInfo[].class);
        return data.getResult() == 1 && data.getData() != null
                ? new ArrayList<>(Arrays.asList(data.getData())) : new ArrayList<ContactPersonInfo>();
    }
}
