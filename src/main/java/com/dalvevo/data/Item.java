/*
 * Holds one entry with a name, a type and four lists, and turns it to and from a JSONObject.
 * fromJson reads the keys name, type, phones, emails, addresses and urls, handing each array
 * element to Phone, Email, Address or Url.fromJson; toJson mirrors it with the matching toJson
 * methods. The lists are created with the item and handed out as they are, so getters and the
 * static add methods change the item itself.
 */
package com.dalvevo.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One search result or device contact: a name, a type ("contact" for device contacts, "business"
 * for a business) and its phones, e-mails, addresses and web addresses.
 */
public class Item implements Serializable {

    private String name = "";
    /**
     * Null until set; isBusiness treats null like any type other than "business".
     */
    private String type = null;
    private ArrayList<Phone> phones = new ArrayList<Phone>();
    private ArrayList<Email> emails = new ArrayList<Email>();
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private ArrayList<Url> urls = new ArrayList<Url>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name as shown to the user.
     */
    public String getDisplayName() {
        // Returns the name unchanged, the same value getName returns.
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isBusiness() {
        // The constant comes first, so a null type gives false instead of throwing.
        return "business".equals(type);
    }

    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phone> phones) {
        this.phones = phones;
    }

    public ArrayList<Email> getEmails() {
        return emails;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public ArrayList<Url> getUrls() {
        return urls;
    }

    /**
     * Null-safe: null for a null item.
     */
    public static String getName(Item item) {
        return item == null ? null : item.name;
    }

    public static void addPhone(Item item, Phone phone) {
        // Appends to the same list getPhones returns; item must not be null.
        item.phones.add(phone);
    }

    public static void addEmail(Item item, Email email) {
        item.emails.add(email);
    }

    public static void addAddress(Item item, Address address) {
        item.addresses.add(address);
    }

    @Override
    public String toString() {
        return "Item [name=" + name + ", type=" + type + ", phones=" + phones + ", emails=" + emails
                + ", addresses=" + addresses + ", urls=" + urls + "]";
    }

    /**
     * A missing key keeps the default value. A bad element stops the reading of its list.
     */
    public static Item fromJson(JSONObject jItem) {
        Item mItem = new Item();
        try {
            // Each key has its own try, so a missing key only leaves that field at its default and
            // the rest are still read.
            mItem.name = jItem.getString("name");
        } catch (JSONException e) {
            // not essential
        }
        try {
            mItem.type = jItem.getString("type");
        } catch (JSONException e) {
            // not essential
        }
        try {
            // A missing phones key leaves the list empty. A non-object element makes getJSONObject
            // throw and ends the loop, keeping what was read: for [{"number":"1"}, 5,
            // {"number":"2"}] the item gets only the first phone.
            JSONArray array = jItem.getJSONArray("phones");
            for (int i = 0; i < array.length(); i++) {
                mItem.phones.add(Phone.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // not essential
        }
        try {
            JSONArray array = jItem.getJSONArray("emails");
            for (int i = 0; i < array.length(); i++) {
                mItem.emails.add(Email.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // not essential
        }
        try {
            JSONArray array = jItem.getJSONArray("addresses");
            for (int i = 0; i < array.length(); i++) {
                mItem.addresses.add(Address.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // not essential
        }
        try {
            JSONArray array = jItem.getJSONArray("urls");
            for (int i = 0; i < array.length(); i++) {
                mItem.urls.add(Url.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // not essential
        }
        return mItem;
    }

    public static JSONObject toJson(Item value) {
        JSONObject tmpItem = new JSONObject();
        JSONArray phones = new JSONArray();
        // All four arrays are built before any put, and an empty list is written as an empty array
        // rather than left out.
        for (Phone phone : value.phones) {
            phones.put(Phone.toJson(phone));
        }
        JSONArray emails = new JSONArray();
        for (Email email : value.emails) {
            emails.put(Email.toJson(email));
        }
        JSONArray addresses = new JSONArray();
        for (Address address : value.addresses) {
            addresses.put(Address.toJson(address));
        }
        JSONArray urls = new JSONArray();
        for (Url url : value.urls) {
            urls.put(Url.toJson(url));
        }
        try {
            tmpItem.put("name", value.name);
            // A null type is left out by put, so fromJson keeps the default null and the round
            // trip holds; value must not be null.
            tmpItem.put("type", value.type);
            tmpItem.put("phones", phones);
            tmpItem.put("emails", emails);
            tmpItem.put("addresses", addresses);
            tmpItem.put("urls", urls);
        } catch (JSONException e) {
            // not essential
        }
        return tmpItem;
    }
}
