package core;

import org.json.JSONObject;

/**
 * Follow-up action lists sent by the server, stored by ClientConfig under "FollowUpLists".
 * Only the JSON round trip is used so far, so the server's object is kept as it came.
 */
public class FollowUpLists {

    private final JSONObject json;

    public FollowUpLists() {
        this(new JSONObject());
    }

    private FollowUpLists(JSONObject json) {
        this.json = json;
    }

    public static FollowUpLists fromJson(JSONObject json) {
        return new FollowUpLists(json);
    }

    public static JSONObject toJson(FollowUpLists value) {
        return value.json;
    }
}
