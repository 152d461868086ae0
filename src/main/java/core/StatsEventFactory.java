package core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.dalvevo.android.ClientConfig;

/**
 * Builds the body that ESDKStatsCommunicationService posts as application/x-www-form-urlencoded:
 * the event name, its timestamp, the ad unit id if there is one, and the client ids from
 * ClientConfig. Null values are left out.
 */
public class StatsEventFactory {

    public static String create(Context context, String event, long timestamp, String adUnitId) {
        ClientConfig config = ConfigProvider.getInstance(context).getConfig();
        // The server guid is "0" until the server has assigned one; the local init guid stands in.
        String guid = "0".equals(config.getGuid()) ? config.getGuidInit() : config.getGuid();
        StringBuilder body = new StringBuilder();
        append(body, "event", event);
        append(body, "timestamp", String.valueOf(timestamp));
        append(body, "adunitid", adUnitId);
        append(body, "guid", guid);
        append(body, "apid", config.getApid());
        append(body, "adid", config.getAdid());
        append(body, "accountid", config.getAccountId());
        append(body, "appname", config.getAppName());
        return body.toString();
    }

    private static void append(StringBuilder body, String key, String value) {
        if (value == null) {
            return;
        }
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(key).append('=').append(Uri.encode(value));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
