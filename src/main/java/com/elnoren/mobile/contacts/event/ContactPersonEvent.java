/*
 * Holds one ContactPersonInfo, set once in the constructor and returned unchanged by
 * getContactPerson, as an event payload.
 */
package com.elnoren.mobile.contacts.event;

import com.elnoren.mobile.contacts.ContactPersonInfo;

public class ContactPersonEvent {
    private ContactPersonInfo contactPerson;

    public ContactPersonEvent(ContactPersonInfo contactPerson) {
        this.contactPerson = contactPerson;
    }

    public ContactPersonInfo getContactPerson() {
        return contactPerson;
    }
}
