/*
 * Reads this app's version code from the package manager. It returns -1 when the lookup throws
 * NameNotFoundException, so callers can treat -1 as unknown.
 */
package com.ixlefen.music_player01.util.adnroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static int getVersionCode(Context ctx) {
        int i = -1;

        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            i = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return i;
    }

}
