package core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvevo.ESDK;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store of the ad targeting the host app gave through ESDK.setTargetingOptions (prefs
 * "esdk_targeting", one entry per ESDK.TargetingOption name) and of the ad profiles of the
 * waterfall (JSON list under "adProfiles" in prefs "esdk"). getConfig() returns this store.
 */
public class SdkManager {

    private static final String TAG = "SdkManager";
    /** The only profile key the adaptors ask for: all targeting values in one profile. */
    public static final String ALL_IN_ONE = "allInOne";

    private static SdkManager instance;

    private final SharedPreferences targetingPrefs;
    private final SharedPreferences esdkPrefs;

    private SdkManager(Context context) {
        targetingPrefs = context.getSharedPreferences("esdk_targeting", Context.MODE_PRIVATE);
        esdkPrefs = context.getSharedPreferences("esdk", Context.MODE_PRIVATE);
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context.getApplicationContext());
        }
        return instance;
    }

    public SdkManager getConfig() {
        return this;
    }

    /** Replaces the stored targeting with the given options; a null value removes that option. */
    public void setTargetingOptions(HashMap<ESDK.TargetingOption, String> options) {
        SharedPreferences.Editor editor = targetingPrefs.edit().clear();
        for (Map.Entry<ESDK.TargetingOption, String> entry : options.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                editor.putString(entry.getKey().name(), entry.getValue());
            }
        }
        editor.apply();
    }

    /** The stored targeting, option name to value. */
    public HashMap<String, String> getTargetingData() {
        HashMap<String, String> data = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : targetingPrefs.getAll().entrySet()) {
            data.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return data;
    }

    /** "allInOne" gives gender, birth date and interests (as keywords); other names give null. */
    public UserProfile getUserProfile(String name) {
        if (!ALL_IN_ONE.equals(name)) {
            return null;
        }
        UserProfile profile = new UserProfile();
        profile.gender = targetingPrefs.getString(ESDK.TargetingOption.Gender.name(), null);
        profile.birthday = targetingPrefs.getString(ESDK.TargetingOption.BirthDate.name(), null);
        profile.keywords = targetingPrefs.getString(ESDK.TargetingOption.Interests.name(), null);
        return profile;
    }

    /** All stored options as alternating key, value entries. */
    public List<String> getCustomTargeting() {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : getTargetingData().entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }

    /** Stores the server's ad profiles (JSON list, in waterfall order); null removes them. */
    public void setAdProfiles(JSONArray profiles) {
        esdkPrefs.edit().putString("adProfiles", profiles != null ? profiles.toString() : null).apply();
    }

    /** The ad profiles in waterfall order; empty when none are stored or the JSON is broken. */
    public List<AdProfile> getAdProfiles() {
        List<AdProfile> profiles = new ArrayList<AdProfile>();
        String json = esdkPrefs.getString("adProfiles", null);
        if (json == null) {
            return profiles;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                profiles.add(AdProfile.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Logger.e(TAG, "adProfiles not readable", e);
        }
        return profiles;
    }
}
