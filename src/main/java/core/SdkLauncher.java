package core;

import com.dalvevo.android.GoogleSyncService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalvevo.ESDK;
import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.contact.Contact;
import com.dalvevo.android.contact.ContactApi;
import com.dalvevo.android.db.dao.Bo;
import com.dalvevo.android.db.dao.ReEngagementClient;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.data.Search;
import com.dalvevo.data.Setting;
import com.dalvevo.manual_search.ESDKPhoneNumber;
import com.dalvevo.manual_search.ESDKSearchProcessListener;
import com.dalvevo.manual_search.ErrorCodes;
import com.dalvevo.manual_search.LoadingActivity;
import com.dalvevo.permissions.ESDKPermissionHandler;

import java.util.Date;
import java.util.HashMap;

/**
 * What the public ESDK calls do behind the facade.
 */
public class SdkLauncher {

    private static final String TAG = "SdkLauncher";

    /**
     * The host's plain start (ESDK.startESDK(Activity)): the permission handler's start with the
     * server-controlled opt-in presentation and no developer permissions. It starts the SDK core,
     * and on the first run sends the init signal to the SDK's receiver; later runs go on to the
     * opt-in and the permission check.
     */
    public static void launch(Activity activity) {
        ESDKPermissionHandler.initESDK(activity, false, ESDK.OptInPresentationType.ServerControlled, null);
    }

    /**
     * Starts the SDK core: the configuration is built for the host's application and the host's
     * package is recorded.
     */
    public static void start(Activity activity) {
        // initESDK calls this before its own null check, which then ends that call.
        if (activity == null) {
            return;
        }
        Logger.d(TAG, "start");
        ConfigProvider.getInstance(activity).getConfig().setPackageName(activity);
        activity.startService(new Intent(activity, GoogleSyncService.class));
    }

    /** Shows the opt-in once, with the permission choices stored by the last start. */
    public static void showOptIn(Activity activity, ESDK.OptInPresentationType type) {
        ClientConfig config = ConfigProvider.getInstance(activity).getConfig();
        ESDKPermissionHandler.showStandAloneOptin(activity, config.isShouldRequestPermissionsOnlyOnce(),
                config.getExternalPermissions(), type);
    }

    /** Stores the host's targeting for the ad adaptors (user profile "allInOne"). */
    public static void setTargeting(Context context, HashMap<ESDK.TargetingOption, String> options) {
        SdkManager.getInstance(context).setTargetingOptions(options);
    }

    public static void createSettingsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }

    /** The features offered in the settings screen. */
    public static void setCustomSettings(Context context, boolean wic, boolean wicInContacts, boolean redial,
                                         boolean redialInContacts, boolean missedCall, boolean missedCallInContacts,
                                         boolean completedCall, boolean completedCallInContacts,
                                         boolean unknownCaller, boolean locationEnabled) {
        ConfigProvider.getInstance(context).getConfig().setScreenSettings(new Setting(wic, wicInContacts, redial,
                redialInContacts, missedCall, missedCallInContacts, completedCall, completedCallInContacts,
                unknownCaller, locationEnabled));
    }

    public static void setupReEngagement(Context context, ESDK.ReEngagementField field) {
        Bo.getInstance(context).insertReEngagementClient(new ReEngagementClient(field.getFieldName(),
                field.getDeeplinkUrl(), field.getMessage(), field.getImageByteArray(), field.getImageId(),
                new Date(field.getStartDate()), new Date(field.getEndDate())));
    }

    /**
     * Looks up a number on the host's request. A number saved in the device contacts is shown
     * from there; otherwise LoadingActivity runs the server search for it. Failures found before
     * the search starts go to the listener, if one is given.
     */
    public static void search(Activity activity, ESDKPhoneNumber phoneNumber, ESDKSearchProcessListener listener) {
        String number = phoneNumber.getPhoneNumber();
        ConfigProvider provider = ConfigProvider.getInstance(activity);
        String error = null;
        int digits = TextUtils.isEmpty(number) ? 0 : number.replaceAll("[^0-9]", "").length();
        if (TextUtils.isEmpty(number)) {
            error = ErrorCodes.ERROR_PHONENUMBER_NULL;
        } else if (!number.matches("\\+?[0-9 ()\\-]+")) {
            // Digits, a leading +, spaces, hyphens and brackets only.
            error = ErrorCodes.ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS;
        } else if (digits < 3 || digits > 15) {
            // E.164 allows at most 15 digits; fewer than 3 is no number.
            error = ErrorCodes.ERROR_PHONENUMBER_INCORRECT_LENGTH;
        } else if (!provider.getConfig().isOptInAccepted()) {
            error = ErrorCodes.ERROR_OPT_IN_NOT_ACCTEPTED;
        } else if (!provider.getConfig().tryConsumeSearch()) {
            error = ErrorCodes.ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED;
        }
        if (error != null) {
            Logger.w(TAG, "search not started: " + error);
            if (listener != null) {
                listener.onSearchFailed(error);
            }
            return;
        }
        ESDKPermissionHandler.setFromSearch(true);
        ESDKStatsReceiver.broadcastSearchStarted(activity);
        provider.getCallInfo().setPhoneNumber(number);
        Contact contact = ContactApi.getApi().getContactByPhone(activity, number);
        // Stores the contact's result and name in the call state, or clears both.
        Search.createFromContact(activity, contact, number);
        Intent intent = new Intent(activity, LoadingActivity.class);
        intent.putExtra("LOCAL_CONTACT", contact != null);
        intent.putExtra("listener", listener);
        activity.startActivity(intent);
    }
}
