/*
 * Holds a typed phone number and turns it to and from a JSONObject with the keys type and number,
 * the same shape Item uses for each element of its phones array.
 */
package com.dalvevo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A typed phone number. Types: private, private-mobile, private-fax, business, business-mobile,
 * business-fax, unknown.
 */
public class Phone implements Serializable {

    private String type = null;
    private String number = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "Phone [type=" + type + ", number=" + number + "]";
    }

    /**
     * A missing key keeps the default value.
     */
    public static Phone fromJson(JSONObject jPhone) {
        Phone mPhone = new Phone();
        try {
            // Separate try blocks keep one missing key from skipping the other; getString throws
            // when the key is absent, so the field keeps its default, null for type and "" for
            // number.
            mPhone.type = jPhone.getString("type");
        } catch (JSONException e) {
            // not essential
        }
        try {
            mPhone.number = jPhone.getString("number");
        } catch (JSONException e) {
            // not essential
        }
        return mPhone;
    }

    public static JSONObject toJson(Phone value) {
        JSONObject tmpPhone = new JSONObject();
        try {
            // put drops a null type instead of writing it; value must not be null.
            tmpPhone.put("type", value.getType());
            tmpPhone.put("number", value.getNumber());
        } catch (JSONException e) {
            // not essential
        }
        return tmpPhone;
    }
}
