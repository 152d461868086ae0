/*
 * Holds on/off flags for call-related features and converts them to and from a JSON array of
 * objects with "name" and "active" keys. createSetting starts with every flag false and sets each
 * one whose name appears in the array. toJson writes nine of the flags back in a fixed order.
 * location_enabled is set only through the full constructor; neither JSON method reads or writes
 * it, and isAllDisabled ignores it.
 */
package com.dalvevo.data;

import core.Logger;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting implements Serializable{


    private boolean wic = false;

    private boolean wic_in_contacts = false;

    private boolean redial = false;

    private boolean redial_in_contacts = false;

    private boolean missed_call = false;

    private boolean missed_call_in_contacts = false;

    private boolean completed_call = false;

    private boolean completed_call_in_contacts = false;

    private boolean unknown_caller = false;

    private boolean location_enabled = false;

    /**
     * Leaves every flag false; createSetting depends on this as its starting state.
     */
    public Setting() {

    }

    /**
     * All ten parameters are booleans in field order. Swapping two still compiles, so callers must
     * keep this order.
     */
    public Setting(boolean wic, boolean wic_in_contacts, boolean redial, boolean redial_in_contacts,
            boolean missed_call, boolean missed_call_in_contacts, boolean completed_call,
            boolean completed_call_in_contacts, boolean unknown_caller, boolean location_enabled) {
        Setting.this.wic = wic;
        Setting.this.wic_in_contacts = wic_in_contacts;
        Setting.this.redial = redial;
        Setting.this.redial_in_contacts = redial_in_contacts;
        Setting.this.missed_call = missed_call;
        Setting.this.missed_call_in_contacts = missed_call_in_contacts;
        Setting.this.completed_call = completed_call;
        Setting.this.completed_call_in_contacts = completed_call_in_contacts;
        Setting.this.unknown_caller = unknown_caller;
        Setting.this.location_enabled = location_enabled;
    }

    public boolean isWic() {
        return wic;
    }

    public boolean isWic_in_contacts() {
        return wic_in_contacts;
    }

    public boolean isRedial() {
        return redial;
    }

    public boolean isRedial_in_contacts() {
        return redial_in_contacts;
    }

    public boolean isMissed_call() {
        return missed_call;
    }

    public boolean isMissed_call_in_contacts() {
        return missed_call_in_contacts;
    }

    public boolean isCompleted_call() {
        return completed_call;
    }

    public boolean isCompleted_call_in_contacts() {
        return completed_call_in_contacts;
    }

    /**
     * Returns the unknown_caller field, which appears in JSON as "unknown-caller".
     */
    public boolean isShow_unknown_caller() {
        return unknown_caller;
    }

    public boolean isLocation_enabled() {
        return location_enabled;
    }

    /**
     * True when all nine call flags are false. location_enabled takes no part, so a setting with
     * only location on still counts as all disabled.
     */
    public boolean isAllDisabled() {
        return !wic && !wic_in_contacts && !redial && !redial_in_contacts && !missed_call
                && !missed_call_in_contacts && !completed_call && !completed_call_in_contacts
                && !unknown_caller;
    }

    /**
     * jsonSettings must be non-null, since length is called on it directly. Flags whose names
     * never appear stay false.
     */
    public static Setting createSetting(JSONArray jsonSettings) {
        Setting setting = new Setting();
        JSONObject tempObject;
        for (int i = 0; i < jsonSettings.length(); i++) {
            // A JSONException, such as a non-object element or a missing "name" or "active",
            // skips only that entry; the entries after it are still read.
            try {
                tempObject = jsonSettings.getJSONObject(i);
                // Names match without regard to case. An unrecognized name changes nothing, and a
                // name that appears twice keeps the value from its later entry.
                if (tempObject.getString("name").equalsIgnoreCase("wic")) {
                    setting.wic = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("wic-in-contact")) {
                    setting.wic_in_contacts = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("redial")) {
                    setting.redial = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("redial-in-contact")) {
                    setting.redial_in_contacts = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("missed-call")) {
                    setting.missed_call = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("missed-call-in-contact")) {
                    setting.missed_call_in_contacts = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("completed-call")) {
                    setting.completed_call = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("completed-call-in-contact")) {
                    setting.completed_call_in_contacts = tempObject.getBoolean("active");
                } else if (tempObject.getString("name").equalsIgnoreCase("unknown-caller")) {
                    setting.unknown_caller = tempObject.getBoolean("active");
                }
            } catch (JSONException e) {

            }
        }
        return setting;
    }

    /**
     * setting must be non-null. The entries come out in the order wic, wic-in-contact,
     * completed-call, completed-call-in-contact, missed-call, missed-call-in-contact, redial,
     * redial-in-contact, unknown-caller. createSetting matches by name rather than position, so
     * reading this output back restores those nine flags.
     */
    public static JSONArray toJson(Setting setting) {
        JSONArray array = new JSONArray();
        try {
            JSONObject _wic = new JSONObject();
            _wic.put("name", "wic");
            _wic.put("active", setting.isWic());
            array.put(_wic);

            JSONObject _wicInC = new JSONObject();
            _wicInC.put("name", "wic-in-contact");
            _wicInC.put("active", setting.isWic_in_contacts());
            array.put(_wicInC);

            JSONObject _completedCall = new JSONObject();
            _completedCall.put("name", "completed-call");
            _completedCall.put("active", setting.isCompleted_call());
            array.put(_completedCall);

            JSONObject _completedCallInC = new JSONObject();
            _completedCallInC.put("name", "completed-call-in-contact");
            _completedCallInC.put("active", setting.isCompleted_call_in_contacts());
            array.put(_completedCallInC);

            JSONObject _missedCall = new JSONObject();
            _missedCall.put("name", "missed-call");
            _missedCall.put("active", setting.isMissed_call());
            array.put(_missedCall);

            JSONObject _missedCallInC = new JSONObject();
            _missedCallInC.put("name", "missed-call-in-contact");
            _missedCallInC.put("active", setting.isMissed_call_in_contacts());
            array.put(_missedCallInC);

            JSONObject _redial = new JSONObject();
            _redial.put("name", "redial");
            _redial.put("active", setting.isRedial());
            array.put(_redial);

            JSONObject _redialInC = new JSONObject();
            _redialInC.put("name", "redial-in-contact");
            _redialInC.put("active", setting.isRedial_in_contacts());
            array.put(_redialInC);

            JSONObject _unknownCaller = new JSONObject();
            _unknownCaller.put("name", "unknown-caller");
            _unknownCaller.put("active", setting.isShow_unknown_caller());
            array.put(_unknownCaller);

        } catch (JSONException e) {
            // Any JSONException discards the partly built array, and the caller gets null rather
            // than a partial list.
            array = null;
        }

        return array;
    }

    /**
     * Logs all ten flags under short abbreviations, including location_enabled, which the JSON
     * methods leave out.
     */
    public void logit() {
        Logger.d("test Settings", "isWic : " + isWic() + ", isWicC :"
                + isWic_in_contacts() + ", isRC : " + isRedial() + ", isRCC : "
                + isRedial_in_contacts() + ", isMC : " + isMissed_call() + ", isMCC : "
                + isMissed_call_in_contacts() + ", isCC : " + isCompleted_call() + ", isCCC : "
                + isCompleted_call_in_contacts() + ", isSUC : " + isShow_unknown_caller()
                + ", isLE : " + isLocation_enabled());
    }

}
