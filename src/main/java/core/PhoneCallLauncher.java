package core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Calls a number: directly when the app may place calls, otherwise through the dialer with the
 * number filled in.
 */
public class PhoneCallLauncher {

    private static final String TAG = "PhoneCallLauncher";

    public static void placeCall(Activity activity, String number) {
        boolean canCall = activity.checkCallingOrSelfPermission("android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app to call " + number, e);
        }
    }
}
