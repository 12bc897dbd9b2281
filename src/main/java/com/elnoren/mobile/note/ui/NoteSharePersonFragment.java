/*
 * Fills in NoteSharePickFragment's hooks for people: contacts are parsed as ContactPersonInfo[],
 * shown by name, and matched by puid.
 */
package com.elnoren.mobile.note.ui;

import com.elnoren.mobile.NoteUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.ContactPersonInfo;

/**
 * Picks the people to share a note with, from the server's list; those in "selectedItems" come
 * checked. The result carries the pick as "selectedItems".
 */
public class NoteSharePersonFragment extends NoteSharePickFragment<ContactPersonInfo> {
    @Override
    int titleRes() {
        return R.string.pcenter_notes_share_to_person;
    }

    @Override
    String listUrl() {
        return NoteUrls.getSharePersonsUrl();
    }

    @Override
    Class<ContactPersonInfo[]> arrayType() {
        return ContactPersonInfo[].class;
    }

    @Override
    String extraKey() {
        // ShowNoteActivity reads this key to collect the chosen people's puids.
        return "selectedItems";
    }

    @Override
    String nameOf(ContactPersonInfo person) {
        return person.getName();
    }

    @Override
    boolean isSame(ContactPersonInfo person, ContactPersonInfo other) {
        // A person with a null puid never matches any entry, so it is never pre-checked.
        return person.getPuid() != null && person.getPuid().equals(other.getPuid());
    }
}
