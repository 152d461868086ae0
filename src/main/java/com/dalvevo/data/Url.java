/*
 * Holds a type and an address and copies them to and from a JSON object with the keys "type" and
 * "address".
 */
package com.dalvevo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Url implements Serializable {

    private String type = null;
    private String address = "";

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Url [type=");
        sb.append(type);
        sb.append(", address=");
        sb.append(address);
        sb.append("]");
        return sb.toString();
    }

    /**
     * jUrl must be non-null. A missing key keeps the default: a null type and an empty address.
     */
    public static Url fromJson(JSONObject jUrl) {
        Url mUrl = new Url();

        try {
            mUrl.type = jUrl.getString("type");
        } catch (JSONException e) {
            // not essential
        }

        try {
            mUrl.address = jUrl.getString("address");
        } catch (JSONException e) {
            // not essential
        }

        return mUrl;
    }

    public static JSONObject toJson(Url value) {
        JSONObject tmpUrl = new JSONObject();
        try {
            // org.json removes the key when given a null value, so a Url without a type is written
            // with no "type" entry.
            tmpUrl.put("type", value.getType());
        } catch (JSONException e1) {
            // not essential
        }

        try {
            tmpUrl.put("address", value.getAddress());
        } catch (JSONException e1) {
            // not essential
        }

        return tmpUrl;
    }

}
