package core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's look configuration: the raw XML text and its version. XMLAttributes stores it as
 * JSON (prefs "esdk.xml", key "xml") and applies it with XmlParser.
 */
public class XmlConfig {

    private final String data;
    private final String version;

    private XmlConfig(String data, String version) {
        this.data = data;
        this.version = version;
    }

    public String getData() {
        return data;
    }

    public String getVersion() {
        return version;
    }

    public static XmlConfig fromJson(JSONObject json) throws JSONException {
        return new XmlConfig(json.getString("data"), json.optString("version", "0"));
    }

    public static JSONObject toJson(XmlConfig xml) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", xml.data);
            json.put("version", xml.version);
        } catch (JSONException e) {
            Logger.e("XmlConfig", "toJson", e);
        }
        return json;
    }
}
