package core;

import android.content.Context;
import android.util.Log;

/**
 * Log facade of the SDK. The static methods write to the Android log under the caller's tag; the
 * several names are the forms the SDK files use (d = debug = log = logDebug, i = info,
 * w = warn = logWarning, e = error). An instance is held by ClientConfig, which pushes the two
 * server-set flags cfgIIFB and cfgQWCB into it.
 */
public class Logger {

    private boolean iifb;
    private boolean qwcb;

    public Logger(Context context) {
    }

    public void setIifb(boolean iifb) {
        this.iifb = iifb;
    }

    public void setQwcb(boolean qwcb) {
        this.qwcb = qwcb;
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
