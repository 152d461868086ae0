package core;

import org.json.JSONObject;

/**
 * List of cases in which the after-call screen is not shown, sent by the server and stored by
 * ClientConfig under "noShowList".
 * Only the JSON round trip is used so far, so the server's object is kept as it came.
 */
public class NoShowList {

    private final JSONObject json;

    private NoShowList(JSONObject json) {
        this.json = json;
    }

    public static NoShowList fromJson(JSONObject json) {
        return new NoShowList(json);
    }
}
