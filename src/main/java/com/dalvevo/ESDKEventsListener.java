/*
 * Abstract broadcast receiver that gives subclasses a shared filter matching the three SDK loading
 * actions: started, finished and error.
 */
package com.dalvevo;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public abstract class ESDKEventsListener extends BroadcastReceiver {
    static private final String TAG = ESDKEventsListener.class.getSimpleName();
    public static final IntentFilter SDK_EVENTS_FILTER;

    static
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sdk_loading_started");
        filter.addAction("sdk_loading_finished");
        filter.addAction("sdk_loading_error");
        SDK_EVENTS_FILTER = filter;
    }

}
