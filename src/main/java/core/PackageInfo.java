package core;

import org.json.JSONObject;

/**
 * App and package data sent by the server, stored by ClientConfig under "packageInfo".
 * Only the JSON round trip is used so far, so the server's object is kept as it came.
 */
public class PackageInfo {

    private final JSONObject json;

    private PackageInfo(JSONObject json) {
        this.json = json;
    }

    public static PackageInfo fromJson(JSONObject json) {
        return new PackageInfo(json);
    }

    public static JSONObject toJson(PackageInfo value) {
        return value.json;
    }
}
