/*
 * Holds one postal address as six optional text fields and turns it to and from a JSONObject whose
 * keys are street, pobox, postal-code, city, state and country. fromJson and toJson use the same
 * keys, so an address written by toJson reads back with the same values, and a null field, left
 * out when written, comes back null.
 */
package com.dalvevo.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address. Fields not given are null.
 */
public class Address implements Serializable {

    private String street;
    private String poBox;
    private String postalCode;
    private String city;
    private String state;
    private String country;

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPoBox(String poBox) {
        this.poBox = poBox;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Null-safe: null for a null address.
     */
    public static String getStreet(Address address) {
        // Street is read only through this static getter; a null address yields null rather than a
        // NullPointerException.
        return address == null ? null : address.street;
    }

    /**
     * Null-safe: null for a null address.
     */
    public static String getPoBox(Address address) {
        return address == null ? null : address.poBox;
    }

    @Override
    public String toString() {
        return "Address [street=" + street + ", poBox=" + poBox + ", postalCode=" + postalCode
                + ", city=" + city + ", state=" + state + ", country=" + country + "]";
    }

    /**
     * A missing key leaves that field null.
     */
    public static Address fromJson(JSONObject jAddress) {
        Address mAddress = new Address();
        // optString with a null fallback gives null for a missing key, so unlike Email and Phone
        // no try blocks are needed; jAddress itself must not be null.
        mAddress.street = jAddress.optString("street", null);
        mAddress.poBox = jAddress.optString("pobox", null);
        mAddress.postalCode = jAddress.optString("postal-code", null);
        mAddress.city = jAddress.optString("city", null);
        mAddress.state = jAddress.optString("state", null);
        mAddress.country = jAddress.optString("country", null);
        return mAddress;
    }

    public static JSONObject toJson(Address value) {
        JSONObject tmpAddress = new JSONObject();
        try {
            // put with a null value removes the key rather than storing it, so unset fields are
            // left out of the object; value must not be null.
            tmpAddress.put("street", value.street);
            tmpAddress.put("pobox", value.poBox);
            tmpAddress.put("postal-code", value.postalCode);
            tmpAddress.put("city", value.city);
            tmpAddress.put("state", value.state);
            tmpAddress.put("country", value.country);
        } catch (JSONException e) {
            // not essential
        }
        return tmpAddress;
    }
}
