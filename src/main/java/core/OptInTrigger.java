package core;

import android.content.Context;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.data.Setting;

/**
 * Runs after the user-facing state changed (opt-in choice, permission results, a purchase found)
 * and the new Setting was stored. It reports the new state as a stats event, e.g.
 * "state_update;from=OptInActivity;optin=true;ads=true;settings=[...]".
 */
public class OptInTrigger {

    private static final String TAG = "OptInTrigger";

    public void trigger(Context context, String from) {
        ClientConfig config = ConfigProvider.getInstance(context).getConfig();
        String event = "state_update;from=" + from
                + ";optin=" + config.isOptInAccepted()
                + ";ads=" + config.isShowAds()
                + ";settings=" + Setting.toJson(config.getSettings());
        Logger.d(TAG, event);
        ESDKStatsReceiver.broadcastSettingsClick(context, event);
    }
}
