package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing data sent by the server (an id and a list of strings: the store product ids the SDK
 * checks for purchases), stored by ClientConfig under "billingInfo".
 */
public class BillingInfo {

    private final String id;
    private final List<String> urls;

    private BillingInfo(String id, List<String> urls) {
        this.id = id;
        this.urls = urls;
    }

    public String getId() {
        return id;
    }

    public List<String> getUrls() {
        return urls;
    }

    public static BillingInfo fromJson(JSONObject json) throws JSONException {
        List<String> urls = new ArrayList<String>();
        JSONArray array = json.getJSONArray("urls");
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        return new BillingInfo(json.getString("id"), urls);
    }

    public static JSONObject toJson(BillingInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", info.id);
            json.put("urls", new JSONArray(info.urls));
        } catch (JSONException e) {
            Logger.e("BillingInfo", "toJson", e);
        }
        return json;
    }
}
