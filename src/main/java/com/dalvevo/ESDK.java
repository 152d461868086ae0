/*
 * Static entry point that a hosting app calls to start the SDK, request permissions, configure
 * settings, targeting and re-engagement content, and run phone-number searches. Entry methods that
 * take a context test it for null first, then hand the work to SdkLauncher, ESDKPermissionHandler
 * or ConfigProvider. The startESDK overloads differ in which ESDKPermissionHandler entry they call
 * and which nested callback interface reports the result. The nested types supply targeting keys,
 * re-engagement icon codes, a re-engagement data holder, completion callbacks and the opt-in
 * presentation choice.
 */
package com.dalvevo;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import core.ConfigProvider;
import core.SdkLauncher;

import com.dalvevo.data.Setting;
import com.dalvevo.manual_search.ESDKPhoneNumber;
import com.dalvevo.manual_search.ESDKSearchProcessListener;
import com.dalvevo.permissions.ESDKPermissionHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ESDK {

    /**
     * Prefix and suffix wrap the failing method's name, e.g. "Context of hosting app is null.
     * ESDK. getUserSettings may not work properly".
     */
    private static final String NULL_EXCEPTION_MSG1 = "Context of hosting app is null. ESDK. ";
    private static final String NULL_EXCEPTION_MSG2 = " may not work properly";


    public static Setting getUserSettings(@NonNull Context mContext) {
        if (mContext == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "getUserSettings" + NULL_EXCEPTION_MSG2);
        }
        // Reads the current Setting from the settings manager held by the ConfigProvider instance
        // for this context, and does no other work.
        return ConfigProvider.getInstance(mContext).getSettingsManager().getSettings();
    }

    /**
     * Uses the server-controlled opt-in presentation and passes null for the developer permission
     * list; the once-only flag goes to the handler unchanged.
     */
    public static void startESDK(@NonNull Activity mContext, boolean shouldRequestPermissionsOnlyOnce) {
        if (mContext == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDK(mContext, shouldRequestPermissionsOnlyOnce, OptInPresentationType.ServerControlled, null);
    }

    /**
     * Same as the two-argument form, except that the caller picks the opt-in presentation.
     */
    public static void startESDK(@NonNull Activity mContext, boolean shouldRequestPermissionsOnlyOnce, @NonNull OptInPresentationType presentationType) {
        if (mContext == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDK(mContext, shouldRequestPermissionsOnlyOnce, presentationType, null);
    }

    /**
     * Adds the host's own permission list, which the handler receives along with the presentation
     * type.
     */
    public static void startESDK(@NonNull Activity mContext, boolean shouldRequestPermissionsOnlyOnce, ArrayList<String> devPermissions, @NonNull OptInPresentationType presentationType) {
        if (mContext == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDK(mContext, shouldRequestPermissionsOnlyOnce, presentationType, devPermissions);
    }

    /**
     * Goes through SdkLauncher.launch, which starts the permission handler with the
     * server-controlled opt-in presentation and no developer permissions.
     */
    public static void startESDK(@NonNull Activity mContext) {
        if (mContext == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        SdkLauncher.launch(mContext);
    }

    /**
     * Delegates to SdkLauncher.showOptIn with the chosen presentation type and does nothing else.
     */
    public static void showOptInPresentation(@NonNull Activity context, @NonNull OptInPresentationType type) {
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "showOptInPresentation" + NULL_EXCEPTION_MSG2);
        }
        SdkLauncher.showOptIn(context, type);
    }

    /**
     * Keys come from TargetingOption and values are strings; the map is passed whole to
     * SdkLauncher.setTargeting.
     */
    public static void setTargetingOptions(@NonNull Context context, @NonNull HashMap<TargetingOption, String> devTargetingOptions) {
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "setTargetingOptions" + NULL_EXCEPTION_MSG2);
        }
        SdkLauncher.setTargeting(context, devTargetingOptions);
    }

    public static void createESDKSettingsActivity(@NonNull Activity mContext) {
        if (mContext == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "createESDKSettingsActivity" + NULL_EXCEPTION_MSG2);
        }
        // Settings screen creation is left to SdkLauncher; this method only adds the null check.
        SdkLauncher.createSettingsActivity(mContext);
    }

    /**Set what features will show in the default settings activity. To include each feature, set these parameters to true.
     * @param context The hosting activity's context.
     * @param wic Include/Don't include WIC in the settings screen.
     * @param wic_contacts Include/Don't include WIC contacts in the screen.
     * @param redial Include/Don't include redial feature in the settings screen.
     * @param redial_contacts Include/Don't include redial contacts in the screen.
     * @param missed_call Include/Don't include missed call feature in the settings screen.
     * @param missed_call_contacts Include/Don't include missed call contacts in the screen.
     * @param completed_call Include/Don't include completed call feature in the settings screen.
     * @param completed_call_contacts Include/Don't include completed call contacts in the screen.
     * @param unknown_caller Include/Don't include unknown caller in the settings screen.
     * @param use_location Include/Don't include location in the settings screen.
     **/

    public static void setCustomSettingsFeatures(Context context, boolean wic, boolean wic_contacts, boolean redial,
                                                 boolean redial_contacts, boolean missed_call, boolean missed_call_contacts,
                                                 boolean completed_call, boolean completed_call_contacts, boolean unknown_caller,
                                                 boolean use_location) {
        // The context parameter has no @NonNull annotation, but a null context still throws here.
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "setCustomSettingsFeatures" + NULL_EXCEPTION_MSG2);
        }
        // All ten flags are booleans and are forwarded by position, so a swapped argument compiles
        // without error and toggles the wrong feature.
        SdkLauncher.setCustomSettings(context, wic, wic_contacts, redial, redial_contacts, missed_call, missed_call_contacts,
                completed_call, completed_call_contacts, unknown_caller, use_location);
    }

     /**
      * The full callback reports both the opt-in outcome and the permission results through one
      * onInitDone call.
      */
     public static void startESDK(@NonNull Activity mActivity, ArrayList<String> devPermissions, @NonNull ESDKFullCallback initCallback) {
        if (mActivity == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDKFullCallback(mActivity, devPermissions, initCallback);
    }

    /**
     * The callback receives permission names and grant results but no opt-in outcome.
     */
    public static void startESDK(@NonNull Activity mActivity, ArrayList<String> devPermissions, @NonNull ESDKPermissionCallback initCallback) {
        if (mActivity == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDKPermissionCallback(mActivity, devPermissions, initCallback);
    }

    /**
     * No developer permissions are passed, and the base callback only learns that initialisation
     * finished.
     */
    public static void startESDK(@NonNull Activity mActivity, @NonNull ESDKBaseCallback initCallback) {
        if (mActivity == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDK" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDKBaseCallback(mActivity, initCallback);
    }

    /**
     * Goes through the handler entry that skips permission requests; the callback reports only
     * whether opt-in was accepted.
     */
    public static void startESDKNoPermissionHandling(@NonNull Activity mActivity, @NonNull ESDKOptinCallback initCallback) {
        if (mActivity == null) {
            new RuntimeException(NULL_EXCEPTION_MSG1 + "startESDKNoPermissionHandling" + NULL_EXCEPTION_MSG2);
        }
        ESDKPermissionHandler.initESDKNoPermissionHandling(mActivity, initCallback);
    }

    public static void requestPermissions(@NonNull Activity mActivity, ArrayList<String> devPermissions, ESDKPermissionCallback permCallback) {
        if (mActivity == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "requestPermissions" + NULL_EXCEPTION_MSG2);
        }
        // Outcome arrives through permCallback, which may be null here since it has no annotation.
        ESDKPermissionHandler.requestPermissions(mActivity, devPermissions, permCallback);

    }

    public static void requestPermission(@NonNull Activity mActivity, String devPermission, ESDKPermissionCallback permCallback) {
        if (mActivity == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "requestPermission" + NULL_EXCEPTION_MSG2);
        }
        // Wraps the single permission in a one-element list so both request methods share the same
        // handler path; a null devPermission becomes a null list element.
        ArrayList<String> list = new ArrayList<>();
        list.add(devPermission);
        ESDKPermissionHandler.requestPermissions(mActivity, list, permCallback);

    }

    public static boolean hasPermission(@NonNull Activity mActivity, String permission) {
        if (mActivity == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "hasPermission" + NULL_EXCEPTION_MSG2);
        }
        // Result comes directly from the handler's check for this activity.
        return ESDKPermissionHandler.hasPermission(mActivity, permission);
    }




    /**
     * Keys for the map given to setTargetingOptions; each value is a free string.
     */
    public enum TargetingOption {
        BirthDate,
        Gender,
        Education,
        MaritalStatus,
        HouseholdIncome,
        ParentalStatus,
        Interests,
    }


    /**
     * Each icon carries a fixed integer code from 1 to 9, stored in ReEngagementField.imageId; 0
     * there means no icon was given.
     */
    public enum ReEngagementIcon {
        Brush(1),
        Crown(2),
        Arrow(3),
        Note(4),
        Paw(5),
        Pen(6),
        Trophy(7),
        Star(8),
        Weather(9);


        private final int value;

        ReEngagementIcon(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Data for one re-engagement entry: name, deeplink, message, either an icon code or raw image
     * bytes, and start and end times as longs.
     */
    public static class ReEngagementField {
        private String fieldName;
        private String deeplinkUrl;
        private String message;
        /**
         * Code from ReEngagementIcon.getValue(); stays 0 when the icon is null or a byte-array
         * constructor is used.
         */
        private int imageId;
        /**
         * Stays null when an icon constructor is used.
         */
        private byte[] imageByteArray;
        private long startDate;
        private long endDate;

        public ReEngagementField(String fieldName, String deeplinkUrl, String message) {
            // Defaults to the Arrow icon (code 3), the current time in milliseconds as start, and
            // a fixed constant as end.
            this(fieldName, deeplinkUrl, message, ReEngagementIcon.Arrow, Calendar.getInstance().getTime().getTime(), 9223372036854775806L);
        }

        public ReEngagementField(String fieldName, String deeplinkUrl, String message, byte[] imageByteArray) {
            // Same time defaults as the three-argument form, but with custom image bytes, so
            // imageId stays 0.
            this(fieldName, deeplinkUrl, message, imageByteArray, Calendar.getInstance().getTime().getTime(), 9223372036854775806L);
        }

        public ReEngagementField(String fieldName, String deeplinkUrl, String message, ReEngagementIcon imageId, long startDate, long endDate) {
            this.fieldName = fieldName;
            this.deeplinkUrl = deeplinkUrl;
            this.message = message;
            // A null icon becomes code 0 rather than throwing.
            this.imageId = imageId == null ? 0 : imageId.getValue();
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public ReEngagementField(String fieldName, String deeplinkUrl, String message, byte[] imageByteArray, long startDate, long endDate) {
            this.fieldName = fieldName;
            this.deeplinkUrl = deeplinkUrl;
            this.message = message;
            // Stores the caller's array reference as given.
            this.imageByteArray = imageByteArray;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public void setDeeplinkUrl(String deeplinkUrl) {
            this.deeplinkUrl = deeplinkUrl;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getImageId() {
            return imageId;
        }

        /**
         * Takes the enum but getImageId returns the int code, e.g. setImageId(Star) followed by
         * getImageId() gives 8.
         */
        public void setImageId(ReEngagementIcon imageId) {
            this.imageId = imageId == null ? 0 : imageId.getValue();
        }

        public byte[] getImageByteArray() {
            return imageByteArray;
        }

        /**
         * Does not reset imageId, so a field can end up holding both an icon code and image bytes.
         */
        public void setImageByteArray(byte[] imageByteArray) {
            this.imageByteArray = imageByteArray;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }
    }

    public interface ESDKPermissionCallback {
        void onInitDone(String[] permissions, int[] grantResults);
    }

    public interface ESDKBaseCallback {
        void onInitDone();
    }

    public interface ESDKOptinCallback {
        void onInitDone(boolean optinAccepted);
    }

    public interface ESDKFullCallback {
        void onInitDone(boolean optinAccepted, String[] permissions, int[] grantResults);
    }

    /**
     * ServerControlled is what the two-argument startESDK passes.
     */
    public enum OptInPresentationType {
        FullScreen,
        Dialog,
        ServerControlled
    }

    public static void setupDynamicReEngagementField(@NonNull Context context, @NonNull ReEngagementField reEngagementField) {
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "setupDynamicReEngagementField" + NULL_EXCEPTION_MSG2);
        }
        // The whole field object is handed to SdkLauncher.setupReEngagement.
        SdkLauncher.setupReEngagement(context, reEngagementField);
    }

    public static void search(@NonNull Activity context, @NonNull ESDKPhoneNumber esdkPhoneNumber, ESDKSearchProcessListener esdkSearchProcessListener) {
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "search" + NULL_EXCEPTION_MSG2);
        }
        // The listener may be null; the two-argument overload below passes null explicitly.
        SdkLauncher.search(context, esdkPhoneNumber, esdkSearchProcessListener);
    }

    public static void search(@NonNull Activity context, @NonNull ESDKPhoneNumber esdkPhoneNumber) {
        if (context == null) {
            throw new RuntimeException(NULL_EXCEPTION_MSG1 + "search" + NULL_EXCEPTION_MSG2);
        }
        SdkLauncher.search(context, esdkPhoneNumber, null);
    }
}
