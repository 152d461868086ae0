package core;

import android.content.Context;

/**
 * Small values kept per contact key (e.g. the name shown for a caller), in prefs "esdk_callerid".
 */
public class CallerIdStore {

    /** A caller that is no device contact has no key, and nothing is stored for it. */
    public static void putString(Context context, String key, String value) {
        if (key == null) {
            return;
        }
        context.getSharedPreferences("esdk_callerid", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
