/*
 * Restarts the app by starting its own launch intent with FLAG_ACTIVITY_CLEAR_TOP, which closes
 * activities stacked above the launched one.
 */
package com.ixlefen.music_player01.util.adnroid;

import android.app.Activity;
import android.content.Intent;

public class AndroidUtil {
    public static void restartApplication(Activity ctx) {
        // On recommence toute l'application
        Intent i = ctx.getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(ctx.getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(i);
    }
}
