package core;

import org.json.JSONObject;

/**
 * One ad slot of the waterfall: which network serves it and the ids the network needs. Read from
 * the JSON list that SdkManager keeps; absent fields stay null.
 */
public class AdProfile {

    private String network;
    private String adUnitId;
    private String adSize;
    private String apiKey;
    private String publisherId;
    private String adDimension;

    public String getNetwork() {
        return network;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** "BANNER" or a comma list of sizes for DFP; "IMAGE" or another type for Facebook. */
    public String getAdSize() {
        return adSize;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public String getAdDimension() {
        return adDimension;
    }

    public static AdProfile fromJson(JSONObject json) {
        AdProfile profile = new AdProfile();
        profile.network = json.optString("network", null);
        profile.adUnitId = json.optString("adUnitId", null);
        profile.adSize = json.optString("adSize", null);
        profile.apiKey = json.optString("apiKey", null);
        profile.publisherId = json.optString("publisherId", null);
        profile.adDimension = json.optString("adDimension", null);
        return profile;
    }
}
