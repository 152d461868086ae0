/*
 * Holds a typed e-mail address and turns it to and from a JSONObject with the keys type and
 * address.
 */
package com.dalvevo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed e-mail address. Types: business, private.
 */
public class Email implements Serializable {

    private String type = null;
    private String address = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "Email [type=" + type + ", address=" + address + "]";
    }

    /**
     * A missing key keeps the default value.
     */
    public static Email fromJson(JSONObject jEmail) {
        Email mEmail = new Email();
        try {
            // Each key is read in its own try, so a missing type still lets the address be read;
            // getString throws on a missing key, leaving the default null type or empty address.
            mEmail.type = jEmail.getString("type");
        } catch (JSONException e) {
            // not essential
        }
        try {
            mEmail.address = jEmail.getString("address");
        } catch (JSONException e) {
            // not essential
        }
        return mEmail;
    }

    public static JSONObject toJson(Email value) {
        JSONObject tmpEmail = new JSONObject();
        try {
            // A null type is dropped by put, so the key is absent and fromJson restores null;
            // value must not be null.
            tmpEmail.put("type", value.getType());
            tmpEmail.put("address", value.getAddress());
        } catch (JSONException e) {
            // not essential
        }
        return tmpEmail;
    }
}
