package core;

import org.json.JSONObject;

/**
 * Change list sent by the server, stored by ClientConfig under "changeList".
 * Only the JSON round trip is used so far, so the server's object is kept as it came.
 */
public class ChangeList {

    private final JSONObject json;

    private ChangeList(JSONObject json) {
        this.json = json;
    }

    public static ChangeList fromJson(JSONObject json) {
        return new ChangeList(json);
    }

    public static JSONObject toJson(ChangeList value) {
        return value.json;
    }
}
