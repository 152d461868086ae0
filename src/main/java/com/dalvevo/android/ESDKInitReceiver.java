package com.dalvevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import core.BillingInfo;
import core.ConfigProvider;
import core.Logger;
import core.SdkManager;
import core.ServerAddresses;

import com.dalvevo.ESDKEventsManager;
import com.dalvevo.android.db.dao.Bo;
import com.dalvevo.data.ReEngagement;
import com.dalvevo.data.Setting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/**
 * Receives the SDK's init signal, com.dalvevo.android.intent.INITSDK, which
 * ESDKPermissionHandler.initESDK sends on the first run. It asks the SDK's server for the client
 * configuration (GET "init" under the configured server address), stores the answer in
 * ClientConfig, marks the SDK initialized (esdk pref "sdkIsInitialized") and tells
 * ESDKEventsManager that loading finished, which goes on to the opt-in and the permission check.
 * A failed request is a loading error, and the next start asks again.
 *
 * The answer is a JSON object: "delay" (activation time, ms since 1970), "showOptInDialog",
 * "odType" (opt-in presentation: 0 dialog, 1 full screen), and optionally "odTimeout" (ms since
 * 1970; the opt-in is not shown before it; 0 = none), "guid", "stats_enabled", "statsUrl",
 * "serverAdresse" ({"id", "urls": [...]}), "settings" ([{"name": "wic", "active": true}, ...]),
 * "billingInfo" ({"id", "urls": [the purchasable items]}), "adProfiles" (the ad waterfall, as
 * SdkManager reads it) and "reEngagements" ({"id": list id, "list": [entries as ReEngagement.fromJson
 * reads them: "id", "name", "type" ("static-text", "dynamic-text", ...), "text", "url", "start",
 * "end", ...]}), which replaces the stored re-engagements; a dynamic one takes the host's field
 * of its name.
 */
public class ESDKInitReceiver extends BroadcastReceiver {

    private static final String TAG = "ESDKInitReceiver";
    private static final int TIMEOUT_MS = 10000;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        ESDKEventsManager.getInstance().startLoadingSDK();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    store(app, ConfigProvider.getInstance(app).getConfig(), new JSONObject(request(app)));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            app.getSharedPreferences("esdk", Context.MODE_PRIVATE).edit()
                                    .putBoolean("sdkIsInitialized", true).commit();
                            ESDKEventsManager.getInstance().finishedLoadingSDK(app);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    Logger.w(TAG, "init failed", e);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            ESDKEventsManager.getInstance().onLoadingError(e.toString(), app);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private static String request(Context context) throws IOException {
        ClientConfig config = ConfigProvider.getInstance(context).getConfig();
        List<String> urls = config.getServerAddressUrls();
        URL url = new URL(urls.get(config.getServerAddressPointer() % urls.size()) + "/init?apikey="
                + URLEncoder.encode(config.getApiKey(), "UTF-8")
                + "&guid=" + URLEncoder.encode(config.getGuidInit(), "UTF-8")
                + "&rseq=" + config.nextRseq());
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        try {
            InputStream in = con.getInputStream();
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            con.disconnect();
        }
    }

    private static void store(Context context, ClientConfig config, JSONObject answer) throws JSONException {
        config.setDelay(new Date(answer.getLong("delay")));
        config.setShowOptInDialog(answer.getBoolean("showOptInDialog"));
        config.setOdType(answer.getInt("odType"));
        config.setOdTimeout(answer.optLong("odTimeout"));
        config.setGuid(answer.optString("guid", null));
        config.setStatsEnabled(answer.optBoolean("stats_enabled", config.isStatsEnabled()));
        config.setStatsUrl(answer.optString("statsUrl", config.getStatsUrl()));
        if (answer.has("serverAdresse")) {
            config.setServerAddresses(ServerAddresses.fromJson(answer.getJSONObject("serverAdresse")));
        }
        if (answer.has("settings")) {
            config.setSettings(Setting.createSetting(answer.getJSONArray("settings")));
        }
        if (answer.has("billingInfo")) {
            config.setBillingInfo(BillingInfo.fromJson(answer.getJSONObject("billingInfo")));
        }
        SdkManager.getInstance(context).setAdProfiles(answer.optJSONArray("adProfiles"));
        if (answer.has("reEngagements")) {
            JSONObject reEngagements = answer.getJSONObject("reEngagements");
            JSONArray list = reEngagements.getJSONArray("list");
            Bo bo = Bo.getInstance(context);
            bo.removeAllReEngagements();
            for (int i = 0; i < list.length(); i++) {
                bo.insertReEngagement(ReEngagement.fromJson(list.getJSONObject(i), reEngagements.getString("id")));
            }
            bo.removeReEngagementsOlderThan(new Date());
        }
    }
}
