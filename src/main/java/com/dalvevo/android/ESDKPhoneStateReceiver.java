package com.dalvevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import core.ConfigProvider;
import core.Logger;
import core.SearchManager;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.contact.ContactApi;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.wic.WICLayout;
import com.dalvevo.data.Search;
import com.dalvevo.manual_search.ESDKSearchProcessListener;

/**
 * The phone's call state (android.intent.action.PHONE_STATE). While an incoming call rings the
 * call window shows the caller, looked up as a search does (device contact, else the server);
 * when the call ends the window closes and the after-call screen opens.
 */
public class ESDKPhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ESDKPhoneStateReceiver";
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        final ConfigProvider.CallInfo call = ConfigProvider.getInstance(context).getCallInfo();
        // Android sends a ringing call once with and once without the number; the one with it counts.
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
            ESDKStatsReceiver.broadcastPhoneRinging(context);
            call.setPhoneNumber(number);
            call.setIncoming(true);
            WICLayout.show(context, number);
            if (Search.createFromContact(context, ContactApi.getApi().getContactByPhone(context, number), number) != null) {
                WICLayout.getInstance().setCallerName(call.getName());
            } else {
                SearchManager.getInstance(context).startCallSearch(new ESDKSearchProcessListener() {
                    @Override
                    public void onSearchSent() {
                    }

                    @Override
                    public void onSearchSuccess() {
                        if (WICLayout.getInstance() != null) {
                            WICLayout.getInstance().setCallerName(call.getName());
                        }
                    }

                    @Override
                    public void onSearchFailed(String errorCode) {
                        Logger.d(TAG, "caller not found: " + errorCode);
                    }
                });
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
            // An outgoing call: no call window and no after-call screen.
            call.setIncoming(false);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && !state.equals(lastState) && call.isIncoming()) {
            ESDKStatsReceiver.broadcastPhoneIdleEndCall(context);
            if (WICLayout.getInstance() != null) {
                WICLayout.getInstance().close();
            }
            Intent screen = new Intent(context, CallerIdActivity.class);
            screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            screen.putExtra("phoneNumber", call.getPhoneNumber());
            screen.putExtra("search", call.getSearch());
            screen.putExtra("isAftercall", true);
            screen.putExtra("missedCall", TelephonyManager.EXTRA_STATE_RINGING.equals(lastState));
            ESDKStatsReceiver.broadcastPhoneStartActivity(context);
            context.startActivity(screen);
        }
        lastState = state;
    }
}
