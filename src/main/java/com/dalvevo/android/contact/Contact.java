package com.dalvevo.android.contact;

import java.io.Serializable;

/**
 * A device contact found by phone number: contact id, lookup key, display name and the number it
 * was found by.
 */
public class Contact implements Serializable {

    private final int id;
    private final int flags;
    private final String lookupKey;
    private final String name;
    private final String number;

    /**
     * @param flags kept as given; the only caller (ContactApiSdk5.getContactByPhone) passes 0
     */
    public Contact(int id, int flags, String lookupKey, String name, String number) {
        this.id = id;
        this.flags = flags;
        this.lookupKey = lookupKey;
        this.name = name;
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
