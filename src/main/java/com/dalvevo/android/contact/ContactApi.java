/*
 * Contact lookups go through one ContactApiSdk5 instance that getApi builds lazily on first use.
 * Subclasses supply the save, lookup and classification methods, and the concrete helpers here
 * reduce phone-number checks to findPhone and getContactByPhone.
 */
package com.dalvevo.android.contact;

import android.app.Activity;
import android.content.Context;

import com.dalvevo.data.Item;
import com.dalvevo.data.Phone;

public abstract class ContactApi {
    private static ContactApi api;
    
    public static ContactApi getApi() {
        if (api == null) {
            api = new ContactApiSdk5();
        }
        return api;
    }
    
    public abstract boolean save(Context context, Item item);
    
    public abstract boolean saveWithPhoneEditor(Activity activity, Item item);
    
    public abstract Contact getContactByPhone(Context context, String phone);
    
    public abstract String findPhone(Context context, String phone);
    
    public abstract Item getContactItem(Context context, int contactId);
    
    public abstract boolean isPhoneOrGoogleContact(Context context, Contact contact);
    
    /**
     * Checks the item's phones in order and stops at the first number that findPhone resolves; a
     * null phone list, or no match, gives false.
     */
    public boolean find(Context context, Item item) {
        if (item.getPhones() != null) {
            for (Phone p : item.getPhones()) {
                if (find(context, p.getNumber())) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private boolean find(Context context, String number) {
        return findPhone(context, number) != null;
    }
    
    /**
     * Returns whatever findPhone gives for the number, which find counts as a match whenever it is
     * non-null.
     */
    public String getName(Context context, String number) {
        return findPhone(context, number);
    }
    
    public Contact getContact(Context context, String number) {
        return getContactByPhone(context, number);
    }
}
