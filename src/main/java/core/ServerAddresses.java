/*
 * Holds one server address list and converts it to and from a JSON object with the fields id,
 * version and urls, the form in which it is stored.
 */
package core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base URLs of the SDK server with the id of the list, as sent by the server and stored by
 * ClientConfig under "serverAdresse".
 */
public class ServerAddresses {

    private final String id;
    private final String version;
    /**
     * Kept exactly as passed to the constructor, not copied, so changes the caller makes to that
     * list show up here.
     */
    private final List<String> urls;

    public ServerAddresses(String id, String version, List<String> urls) {
        this.id = id;
        this.version = version;
        this.urls = urls;
    }

    public String getId() {
        return id;
    }

    public List<String> getUrls() {
        return urls;
    }

    /**
     * Throws when id or urls is absent or has the wrong type; a missing version becomes "0".
     */
    public static ServerAddresses fromJson(JSONObject json) throws JSONException {
        List<String> urls = new ArrayList<String>();
        JSONArray array = json.getJSONArray("urls");
        for (int i = 0; i < array.length(); i++) {
            urls.add(array.getString(i));
        }
        return new ServerAddresses(json.getString("id"), json.optString("version", "0"), urls);
    }

    public static JSONObject toJson(ServerAddresses addresses) {
        JSONObject json = new JSONObject();
        // A JSONException is only logged, and the object is returned with whatever fields were put
        // before it.
        try {
            json.put("id", addresses.id);
            json.put("version", addresses.version);
            json.put("urls", new JSONArray(addresses.urls));
        } catch (JSONException e) {
            Logger.e("ServerAddresses", "toJson", e);
        }
        return json;
    }
}
