package com.dalvevo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import core.ConfigProvider;
import core.Logger;
import core.PermissionInfo;
import core.SearchManager;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.contact.ContactApi;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.wic.WICLayout;
import com.dalvevo.data.Search;
import com.dalvevo.data.Setting;
import com.dalvevo.manual_search.ESDKSearchProcessListener;

/**
 * The phone's call state (android.intent.action.PHONE_STATE) and the number of an outgoing call
 * (android.intent.action.NEW_OUTGOING_CALL). While an incoming call rings the call window shows
 * the caller, looked up as a search does (device contact, else the server); when a call ends the
 * window closes and the after-call screen opens. Only for a user who opted in, and each only as
 * the user's settings allow: for a number in the device's contacts their _in_contacts twins.
 */
public class ESDKPhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "ESDKPhoneStateReceiver";
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        ClientConfig config = ConfigProvider.getInstance(context).getConfig();
        final ConfigProvider.CallInfo call = ConfigProvider.getInstance(context).getCallInfo();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            String dialled = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            call.setPhoneNumber(dialled);
            call.setIncoming(false);
            Search.createFromContact(context, ContactApi.getApi().getContactByPhone(context, dialled), dialled);
            return;
        }
        Setting setting = config.getSettings();
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!config.isOptInAccepted()) {
            // Nothing is looked up or shown for a user who has not opted in.
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) && number != null) {
            // Android sends a ringing call once with and once without the number; the one with it counts.
            ESDKStatsReceiver.broadcastPhoneRinging(context);
            call.setPhoneNumber(number);
            call.setIncoming(true);
            boolean contact = Search.createFromContact(context, ContactApi.getApi().getContactByPhone(context, number), number) != null;
            if ((contact ? setting.isWic_in_contacts() : setting.isWic())
                    && PermissionInfo.isGranted(context, Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                WICLayout.show(context, number);
            }
            if (!contact) {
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
            } else if (WICLayout.getInstance() != null) {
                WICLayout.getInstance().setCallerName(call.getName());
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) && TelephonyManager.EXTRA_STATE_IDLE.equals(lastState)) {
            // An outgoing call: no call window; its number came with NEW_OUTGOING_CALL.
            call.setIncoming(false);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && !state.equals(lastState)) {
            ESDKStatsReceiver.broadcastPhoneIdleEndCall(context);
            if (WICLayout.getInstance() != null) {
                WICLayout.getInstance().close();
            }
            boolean contact = ContactApi.getApi().getContactByPhone(context, call.getPhoneNumber()) != null;
            boolean missed = TelephonyManager.EXTRA_STATE_RINGING.equals(lastState);
            boolean show;
            if (!call.isIncoming()) {
                show = contact ? setting.isRedial_in_contacts() : setting.isRedial();
            } else if (missed) {
                show = contact ? setting.isMissed_call_in_contacts() : setting.isMissed_call();
            } else {
                show = contact ? setting.isCompleted_call_in_contacts() : setting.isCompleted_call();
            }
            // A caller that neither the contacts nor the server know.
            if (call.isIncoming() && !contact && call.getSearch() == null) {
                show = show && setting.isShow_unknown_caller();
            }
            if (show) {
                Intent screen = new Intent(context, CallerIdActivity.class);
                screen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                screen.putExtra("phoneNumber", call.getPhoneNumber());
                screen.putExtra("search", call.getSearch());
                screen.putExtra("isAftercall", true);
                screen.putExtra("missedCall", missed);
                ESDKStatsReceiver.broadcastPhoneStartActivity(context);
                context.startActivity(screen);
            } else {
                ESDKStatsReceiver.broadcastPhoneDontStartActivity(context);
            }
        }
        lastState = state;
    }
}
