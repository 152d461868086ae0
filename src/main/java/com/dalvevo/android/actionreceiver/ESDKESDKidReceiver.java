package com.dalvevo.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.Logger;

/**
 * Receives "WHITELABEL_ID" while ESDKJobSchedulerService runs. Nothing in the SDK sends it yet,
 * so what it carries is not defined; the receiver logs the extras it is given.
 */
public class ESDKESDKidReceiver extends BroadcastReceiver {

    private static final String TAG = "ESDKESDKidReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "received " + intent.getAction() + " extras=" + intent.getExtras());
    }
}
