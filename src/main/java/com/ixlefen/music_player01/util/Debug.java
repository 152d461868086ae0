/*
 * Shows debug text on screen by launching DialogActivity with the text carried in the EXTRA_TEXT
 * intent extra.
 */
package com.ixlefen.music_player01.util;

import android.content.Context;
import android.content.Intent;

import com.ixlefen.music_player01.activity.DialogActivity;

public class Debug {

    public static void debug(Context ctx, String str) {
        ctx.startActivity(new Intent(ctx, DialogActivity.class).putExtra("EXTRA_TEXT", str));
    }

    public static void debug(String path, String str) {
    }

}
