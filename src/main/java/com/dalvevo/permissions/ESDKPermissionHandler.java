package com.dalvevo.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import core.ConfigProvider;
import core.Logger;
import core.PermissionInfo;
import core.SdkLauncher;
import core.ViewUtils;

import com.dalvevo.ESDK;
import com.dalvevo.ESDKEventsManager;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.ESDKJobSchedulerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ESDKPermissionHandler {

    private static ArrayList<String> devPermissions;

    private static Activity activityContext;

    private static boolean optInDisplayed = false;
    private static String packageName = "";
    private static boolean optInRequested = false;
    private static boolean requestPermissionsOnce;

    public static boolean optInHandled = false;
    // Stand alone optin
    private static boolean standAloneOptIn = false;

    private static ESDK.ESDKFullCallback fullCallback = null;
    private static ESDK.ESDKPermissionCallback permissionCallback = null;
    private static ESDK.ESDKBaseCallback baseCallback = null;
    private static ESDK.ESDKOptinCallback optinCallback = null;
    private static boolean optInSkipped = false;
    private static boolean noPermissionHandling = false;
    private static boolean permissionsOnly = false;

    // This boolean is used to allow the showing of alert windows for the ESDK Search API.
    private static boolean fromSearch = false;

    public enum DisplayMode {
        FullScreen, StockAndroid
    }

    public static void initESDK(Activity context,
                                    boolean requestAllOnce,
                                    ESDK.OptInPresentationType optInType,
                                    ArrayList<String> permissions) {

        Logger.debug("ESDKPermissionHandler", "initESDK().." );
        SdkLauncher.start(context);
        if (context == null || optInType == null) {
            Log.e("ESDK", "Start esdk called with illegal null parameters. ESDK not starting.");
            return;
        }
        requestPermissionsOnce =requestAllOnce;
        devPermissions = permissions;
        activityContext = context;
        packageName = context.getPackageName();

        Logger.debug("ESDKPermissionHandler", "getOptInType.toString() " +  optInType.toString());
        // Save the config in the client config provider
        ConfigProvider.getInstance(context).getConfig().setDialogType(optInType.toString());
        ConfigProvider.getInstance(context).getConfig().setShouldRequestPermissionsOnlyOnce(requestAllOnce);

        ConfigProvider.getInstance(context).getConfig().setPackageName(context);
        ConfigProvider.getInstance(context).getConfig().saveExternalPermissions(devPermissions);

        // Schedule the first job upon startup.
        ESDKJobSchedulerService.scheduleJob( context, 1);


        boolean isInit = context.getSharedPreferences("esdk", Context.MODE_PRIVATE).getBoolean("sdkIsInitialized", false);

        // This copies the stored init date's millisecond value into a new Date for the comparison.
        Date initDate = new Date(ConfigProvider.getInstance(context.getApplicationContext()).getConfig().getDelay().getTime());
        boolean isAfterInitDate = Calendar.getInstance(TimeZone.getDefault()).getTime().after( initDate );

        // On first start this only broadcasts the init intent and sends no callback here. Skip
        // checks are set only while the opt-in has never been shown.
        if( !isInit ){
                //Broadcast initialization intent
                Intent intent = new Intent();
                intent.setAction("com.dalvevo.android.intent.INITSDK");
                intent.setPackage(packageName);
                intent.putExtra("EnableLogging", true);
                if (!(context.getSharedPreferences( "esdk", Context.MODE_PRIVATE).getBoolean("optInHasBeenShown", false))) {
                    Logger.debug("ESDKPermissionHandler", "Opt In has not yet been shown. Initializing ESDK with skip checks boolean");
                    ConfigProvider.getInstance(context).getConfig().setBypassActionRec(true);
                }

                context.sendBroadcast(intent);

        }
        else if (isAfterInitDate) {
            handleOptInAndPermissions("ESDKPermissionHandler");
        }
        else{
            onInitFailed();
        }
    }

    public static void handleOptInAndPermissions(String from) {
        Logger.debug("ESDKPermissionHandler", "handleOptInAndPermissions().." + from);
        optInHandled = true;
        if (activityContext == null) {
            sendCallback(new String[0], new int[0]);
        } else {
            devPermissions = ConfigProvider.getInstance(activityContext).getConfig().getExternalPermissions();
            ClientConfig config = ConfigProvider.getInstance(activityContext).getConfig();

            // valueOf throws if the stored string is not an exact constant name.
            ESDK.OptInPresentationType type = ESDK.OptInPresentationType.valueOf(config.getDialogType());
            Logger.debug("ESDKPermissionHandler", "optInType " + type.toString());
            Logger.debug("ESDKPermissionHandler", "ServerControlled " + ESDK.OptInPresentationType.ServerControlled.toString());
            Logger.debug("ESDKPermissionHandler", "OD type " + config.getOdType());

            if (ESDK.OptInPresentationType.ServerControlled.equals(type)) {
                // For ServerControlled, the server value picks the form: 1 gives FullScreen, and 0
                // or any other value gives Dialog.
                switch (config.getOdType()) {
                    case 0:
                        type = ESDK.OptInPresentationType.Dialog;
                        break;
                    case 1:
                        type = ESDK.OptInPresentationType.FullScreen;
                        break;
                    default:
                        type = ESDK.OptInPresentationType.Dialog;
                }
            }
            // Stand alone optin
            if (standAloneOptIn) {
                showOptIn(activityContext, requestPermissionsOnce, devPermissions, type);
                // The stand-alone flag is one-shot. It is cleared after a single opt-in display,
                // so the next call goes through permission setup.
                standAloneOptIn = false;
            } else {
                handlePermissionsAndSetup(activityContext, requestPermissionsOnce, devPermissions, type, "ESDKPermissionHandler");
            }
        }
    }
    public static void onInitFailed() {
        if (activityContext == null) {
            sendCallback(new String[0], new int[0]);
        } else {
            devPermissions = ConfigProvider.getInstance(activityContext).getConfig().getExternalPermissions();
            // With no dev permissions there is nothing to request, so an empty callback still lets
            // the caller finish.
            if(devPermissions== null || devPermissions.isEmpty()){
                sendCallback(new String[0], new int[0]);
            } else {
                // Passing false leaves out the default permissions and the overlay entry, so only
                // the dev permissions are checked.
                handlePermissions2(activityContext, false);
            }
        }
   }

    public static void handlePermissionsAndSetup(Activity mActivity, boolean requestOnce, ArrayList<String> permissions, ESDK.OptInPresentationType optInType, String from) {
        Logger.debug("ESDKPermissionHandler", "handlePermissions() -added permissions version2... called from: " +from );
        if(mActivity!=null) {
            activityContext = mActivity;
            devPermissions = permissions;
            // From a non-root activity this returns without any callback, unless the call came
            // from search.
            if (mActivity != null && !mActivity.isTaskRoot() && !fromSearch) {
                Logger.warn("ESDKPermissionHandler", "Returning because !mActivity.isTaskRoot() && !fromSearch 1");
                return;
            }
            //make sure the optin activity hasn't already been shown
            boolean optInHasBeenShown = mActivity.getSharedPreferences("esdk", Context.MODE_PRIVATE).getBoolean("optInHasBeenShown", false);
            boolean serverNeedsOptIn = ConfigProvider.getInstance(mActivity).getConfig().isShowOptInDialog();
            Logger.debug("ESDKPermissionHandler", "handlePermissions()..optInHasBeenShown = " + optInHasBeenShown + ",      optInShouldShow = " + serverNeedsOptIn);

            // Disable optin dialog based on server setting
            if (!serverNeedsOptIn) {
                Logger.debug("ESDKPermissionHandler", "optIn set to not show from server");
                // When the server disables the opt-in, it is treated as already shown, so the flow
                // goes straight to permissions.
                optInSkipped = true;
                optInHasBeenShown = true;
            }
            Logger.debug("ESDKPermissionHandler", "handling Optin");
            if (!optInHasBeenShown && ConfigProvider.getInstance(mActivity).getConfig().isOptInAllowed()) {
                showOptIn(mActivity, requestOnce, permissions, optInType);


            } else if (Build.VERSION.SDK_INT >= 23 && !noPermissionHandling) {
                handlePermissions2(mActivity, true);
            } else {
                //we didn't do anything based on pre API23 so sending default callback
                Logger.debug("ESDKPermissionHandler", "API < 23 so skipping permissions but sending feedback for optin and to show that we're done");
                sendCallback(new String[0], new int[0]);
            }
        }
    }


    /**
     * Check to see if the app has ALL of the needed permissions EXCEPT SYSTEM_ALERT_WINDOW (overlay).
     * Returned the result but DOES NOT ask for any permissions.
     *
     * @param mActivity  The context of the app (Needed for checking permissions)
     * @return boolean which is true if the app has all needed permissions, or false if it doesn't have one or more permissions from the list.
     */
    public static boolean haveAllPermissionsExceptOverlay( @NonNull Activity mActivity) {

       ArrayList <String> permissionList = new ArrayList();

            // add default permissions
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
                permissionList.add(Manifest.permission.WRITE_CONTACTS);
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);


        // Only the three default permissions are checked; dev permissions and the overlay are not.
        for(String permission:permissionList){
            if (!PermissionInfo.isGranted(mActivity, permission)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Builds the permission list with the saved do-not-ask-again status, then either returns the
     * status through the callback or starts the permission check.
     *
     * @param mActivity               The current activity context
     * @param requestPermissionInActivity Whether the default permissions and the overlay permission are included
     */

    private static void handlePermissions2(Activity mActivity, boolean requestPermissionInActivity) {

        if (Build.VERSION.SDK_INT >= 23) {

            // This compares two different constants, so displayApp is always false. That false is
            // what startPermissionCheck receives as requestPermissionActivity.
            boolean displayApp = DisplayMode.StockAndroid == DisplayMode.FullScreen;
            Logger.debug("ESDKPermissionHandler", "Handling permissions");

        // Get the targetSdkVersion (important to know if we should skip permission for API < 23)
        int targetSdkVersion;
        try {
            PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
              targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug("ESDKPermissionHandler", "NameNotFoundException: " + e.getMessage());
            // -1 fails the >= 23 test below, so a failed package lookup ends in an empty callback
            // instead of a permission request.
            targetSdkVersion = -1;
        }
        if (targetSdkVersion >= 23) {

            Logger.debug("ESDKPermissionHandler", "targetSDK >= 23 so requesting/checking for permissions");
            boolean permissionStatusHasChanged = false;
                        String doNotAskAgainStatus;
            String newDoNotAskAgainStatus = "";
            // Get the saved do-not-ask-again status

                       doNotAskAgainStatus = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("permissionDeniedDoNotAskAgainStatus", "000");
            // Build the complete permission list
            ArrayList permissionList = new ArrayList();


                // add default permissions
                if(ConfigProvider.getInstance(mActivity).getConfig().isOptInAccepted()&&requestPermissionInActivity) {
                    permissionList.add(Manifest.permission.READ_PHONE_STATE);
                    permissionList.add(Manifest.permission.WRITE_CONTACTS);
                    permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            //add dev permissions
            if( devPermissions != null){
                    for(int i =0; i < devPermissions.size(); i++) {
                        // Duplicates of the defaults or of earlier dev permissions are skipped, so
                        // each permission has one status slot.
                        if (!permissionList.contains(devPermissions.get(i))){
                        permissionList.add(devPermissions.get(i));
                        // This pads the status so charAt in the loop below has one character per
                        // list entry. For example, the default "000" with three default
                        // permissions and one dev permission becomes "0000". Because positions are
                        // matched by index, the defaults must come before the dev permissions.
                        if(doNotAskAgainStatus.length() < permissionList.size()){
                            doNotAskAgainStatus+="0";
                        }
                    }
                }
             }

            //build askAgain permission list
            ArrayList askAgainPermissionList = (ArrayList)permissionList.clone();


            //figure out do not ask again for dev permissions
            for (int i = 0; i < permissionList.size();i++){
                // The saved status holds one character per entry of permissionList, by index: '0'
                // means granted or never denied, '1' means denied but may be asked again, and '2'
                // means never ask again. A '2' is always dropped from the ask-again list; it
                // becomes '0' once granted and stays '2' otherwise. Any unknown character becomes
                // '0' but stays in the ask-again list.
                if (doNotAskAgainStatus.charAt(i) == '2') {
                    if (PermissionInfo.isGranted(mActivity.getApplicationContext(), (String) permissionList.get(i))) {
                        newDoNotAskAgainStatus += "0"; //permission was granted
                    } else {
                        newDoNotAskAgainStatus += "2";
                    }
                    //never ask again is set
                    askAgainPermissionList.remove(permissionList.get(i));
                } else if (doNotAskAgainStatus.charAt(i) == '0') {
                    if (PermissionInfo.isGranted(mActivity.getApplicationContext(), (String) permissionList.get(i))) {
                        // Permission granted
                        askAgainPermissionList.remove(permissionList.get(i));
                        newDoNotAskAgainStatus += "0";
                    } else {
                        // Permission not granted
                        newDoNotAskAgainStatus += "1";
                    }
                } else if (doNotAskAgainStatus.charAt(i) == '1') {
                    if (PermissionInfo.isGranted(mActivity.getApplicationContext(), (String) permissionList.get(i))) {
                        askAgainPermissionList.remove(permissionList.get(i));
                        newDoNotAskAgainStatus += "0";
                    } else {
                        newDoNotAskAgainStatus += "1"; //permission still denied
                    }
                } else {
                    //unknown status, default to 0
                    newDoNotAskAgainStatus += "0";
                }
            }

            Logger.debug("ESDKPermissionHandler", "handlePermissons() permissionStatusHasChanged = " + permissionStatusHasChanged + ", newDoNotAskAgainStatus = " + newDoNotAskAgainStatus  +", askAgainPermissionList=" +askAgainPermissionList.toString());
            if (ConfigProvider.getInstance(mActivity).getConfig().isOptInAccepted()&& requestPermissionInActivity && (!fromSearch)) {
                // The overlay entry is a settings action string, not a runtime permission. It is
                // added after the ask-again list was cloned, so it is never in that list and never
                // goes through the status loop. Its status is padded with '0'.
                permissionList.add("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                if(newDoNotAskAgainStatus.length() < permissionList.size()){
                    newDoNotAskAgainStatus+="0";
                }
            }

                if(ConfigProvider.getInstance(mActivity).getConfig().shouldReturnPermissionStatus()){
                    //send back a callback with status
                    String[] permissionNames = new String[permissionList.size()];
                    int[] permissionValues = new int[permissionList.size()];
                    for (int i = 0; i < permissionList.size();i++){
                          permissionNames[i]=(String) permissionList.get(i);

                            try {
                              // Each status character becomes one int. A non-digit gives -1. If
                              // the status is shorter than the list, that slot gets -1 and the
                              // loop stops, so any later slots keep Java's default of 0. For
                              // example, five names with status "0120" give [0,1,2,0,-1].
                              permissionValues[i] = Integer.parseInt(newDoNotAskAgainStatus.substring(i,i+1));
                            } catch (NumberFormatException e){
                                permissionValues[i] = -1;
                         } catch (StringIndexOutOfBoundsException e) {
                              permissionValues[i] = -1;
                              break;
                            }

                         }

                    sendCallback(permissionNames, permissionValues);
                    // Returning here skips both startPermissionCheck and
                    // setAskedPermission, so a status-only request never opens the
                    // permission screen.
                    return;

                }


            //if nothing has been added, then we are done

            if(askAgainPermissionList.isEmpty() &&(
                    ConfigProvider.getInstance(mActivity).getConfig().isNotAskWicPermissionAgain() ||
                    !PermissionInfo.isGranted(mActivity, Manifest.permission.READ_PHONE_STATE) || Settings.canDrawOverlays(mActivity))) {
                Logger.debug("ESDKPermissionHandler", "sending a callback with no feedback on permissions");
                sendCallback(new String[0], new int[0]);
            } else{
                //one or more permissions are missing
                Logger.debug("ESDKPermissionHandler", "handlePermissions()  One or more permissions missing: permissionList.size() = " + permissionList.size() + ",      packageName = " + packageName + ",     askAgainPermissionList.size = "+ askAgainPermissionList.size());

                //Ask the user for each of the permissions in the permission list
                startPermissionCheck(mActivity, null, permissionList, packageName, displayApp, askAgainPermissionList);

                }

                    // This runs whether the permission screen was started or the empty callback
                    // was sent, but never on the status-only path.
                    if(ConfigProvider.getInstance(mActivity).getConfig().isShouldRequestPermissionsOnlyOnce()) {
                        ConfigProvider.getInstance(mActivity).getConfig().setAskedPermission();
                    }
            }
        else {
            //we didn't do anything based on pre API23 so sending default callback
            sendCallback(new String[0], new int[0]);
        }
    } else {
        //no runtime permissions before API23, so sending default callback
        sendCallback(new String[0], new int[0]);
    }

    }



    /**
     * Asks for each permission in the permission list.
     *
     * @param mContext                  This is the current activity context so we can save stuff to Preferences

     * @param customPermissionsList     This is a list of custom permissions so we can show a custom explanation/button text for each permission
     * @param permissionList            List of all the permissions to ask for (as strings)
     * @param packageName               App's package name so that we can have access to the permission explanations
     *
     */
    public static void startPermissionCheck(Activity mContext, ArrayList<PermissionInfo> customPermissionsList, ArrayList<String> permissionList, String packageName, boolean requestPermissionActivity, ArrayList<String> askAgainPermissionList) {

        //Create an intent to the Permission Activity
        Intent intent = new Intent(mContext, PermissionCheckActivity.class);

        intent.putExtra("requestPermissionActivity", requestPermissionActivity);
        intent.putExtra("callerPackageName", packageName);
        intent.putExtra("esdkPermissions", permissionList);
        intent.putExtra("customPermissions", customPermissionsList);
        intent.putExtra("askAgainPermissionList", askAgainPermissionList);
        intent.putExtra("fromSearch", fromSearch);

        //Make sure a permission check isn't already running
        if( mContext.getSharedPreferences("esdk", Context.MODE_PRIVATE).getBoolean("isPermissionCheckRunning", false) && !permissionsOnly){
            //In this case the permissions checks are already running
            Logger.warn("ESDKPermissionHandler", "Permission check already running and only one instance can be active at a time " );
        }else {
            //Start the activity
                    mContext.startActivity(intent);
            // This is set only when the activity is actually started, not when the launch is
            // skipped.
            ESDKEventsManager.permissionAlreadyRun = true;
                }


    }


    //send the permission names and status values to whichever callback was set
    public static void sendCallback(String[] permissionNames, int[] permissionValues) {
        Logger.debug("ESDKPermissionHandler", "returning Callback data to local app.   " +
                        "permissionNames = " + Arrays.toString(permissionNames) + ","  +
                        "      permissionStatus = " + Arrays.toString(permissionValues)
        );
        boolean optedIn = false;
        // If no config provider is available, optedIn is reported as false.
        if(ConfigProvider.getInstance(activityContext) != null) {
             optedIn = ConfigProvider.getInstance(activityContext).getConfig().isOptInAccepted();
        }
        // Return the values based on which callback was used. Null after each shot so the same listener can be used twice
      if(fullCallback != null) {
            //ESDK full callback was used
            fullCallback.onInitDone(optedIn,permissionNames, permissionValues);
            fullCallback = null;
        } else if( permissionCallback != null){
        //ESDK permission callback used
        permissionCallback.onInitDone(permissionNames, permissionValues);
        permissionCallback = null;
        } else if( baseCallback != null){
          //ESDK base callback used
            baseCallback.onInitDone();
            baseCallback = null;
        }else if( optinCallback  != null) {
            //ESDK optin callback used
            optinCallback.onInitDone(optedIn);
            optinCallback = null;
        } else {
            Logger.debug("ESDKPermissionHandler", "All callbacks are null. sending callback aborted");
        }


    }

    public static void requestPermissionsWithoutOverlay( Activity context, ESDK.ESDKPermissionCallback listener) {
            permissionCallback = listener;
        // Check for permissions
            handlePermissions2(context, true);

    }

    public static void showStandAloneOptin(Activity activity, boolean requestPermissionAll, ArrayList<String> permissions, ESDK.OptInPresentationType displayType){
        // only show if the optin has not been shown yet
        if (!(activity.getSharedPreferences( "esdk", Context.MODE_PRIVATE).getBoolean("optInHasBeenShown", false))) {
            standAloneOptIn = true;
            showOptIn(activity,requestPermissionAll, permissions, displayType);
        }

    }

    public static void showOptIn(Activity mActivity, boolean requestAllOnce, ArrayList<String> permissions, ESDK.OptInPresentationType displayType) {

        ClientConfig mConfig = ConfigProvider.getInstance(mActivity).getConfig();
        activityContext = mActivity;
        if (mActivity != null && !mActivity.isTaskRoot() && !fromSearch) {
            Logger.warn("ESDKPermissionHandler", "Returning because !mActivity.isTaskRoot() && !fromSearch 2");
            return;
        }
            // optInRequested is set before the timeout check, so it is true even when the opt-in
            // ends up not shown.
            optInRequested = true;
            long expTime = mConfig.getOdTimeout();
        Logger.info("ESDKPermissionHandler","OD timeout=" + expTime);
            // An opt-in timeout of 0 disables the expiry check. Otherwise the opt-in is not shown
            // while the timeout is at or after the current time, unless the current time is
            // unknown (-1). This early return sends no callback.
            if (expTime != 0) {
                // check for expiry time

                long currentTime = ViewUtils.getCurrentTime();
                Logger.info("ESDKPermissionHandler","OD Call time=" + currentTime);
                if ((ViewUtils.getCurrentTime() != -1) && (expTime >= currentTime)) {
                    return;
                }
            }

        requestPermissionsOnce = requestAllOnce;
        devPermissions = permissions;

        // OptInActivity reads the presentation from the stored dialog type.
        mConfig.setDialogType(displayType.toString());
        //Create an intent to the opt-in activity
        Intent intent = new Intent(mActivity, OptInActivity.class);
        //Start the activity

        mActivity.startActivity(intent);

    }

    protected static boolean getOptInDisplayed() {

        return optInDisplayed;
    }

    protected  static ESDK.OptInPresentationType getDialogType(OptInActivity optInActivity) {
        String displayTypeString = ConfigProvider.getInstance(optInActivity).getConfig().getDialogType();
        Logger.debug("ESDKPermissionHandler", "dialogType " + displayTypeString);

        // Any stored type that matches no known constant falls back to Dialog.
        if (displayTypeString.equals(ESDK.OptInPresentationType.FullScreen.toString())) {
            return ESDK.OptInPresentationType.FullScreen;
        } else if (displayTypeString.equals(ESDK.OptInPresentationType.Dialog.toString())) {
            return ESDK.OptInPresentationType.Dialog;
        } else if (displayTypeString.equals(ESDK.OptInPresentationType.ServerControlled.toString())) {
            return ESDK.OptInPresentationType.ServerControlled;
        }
        return ESDK.OptInPresentationType.Dialog;
    }


    protected static boolean updateRequestPermissionsOnce(OptInActivity optInActivity) {
        requestPermissionsOnce =  ConfigProvider.getInstance(optInActivity).getConfig().isShouldRequestPermissionsOnlyOnce();
        return requestPermissionsOnce;
    }

    protected static ArrayList getPermissionList(OptInActivity optInActivity) {
        return ConfigProvider.getInstance(optInActivity).getConfig().getExternalPermissions();
    }

    public static void setFromSearch(boolean from) {
        fromSearch = from;
    }

    public static Activity getActivityContext() {
        return activityContext;
    }

    public  static void initESDKFullCallback(Activity context, ArrayList<String> permissions , ESDK.ESDKFullCallback listener) {
        fullCallback = listener;
            initESDK(context, false, ESDK.OptInPresentationType.ServerControlled,  permissions);
    }

    public static void initESDKPermissionCallback(Activity context, ArrayList<String> permissions , ESDK.ESDKPermissionCallback listener) {
        permissionCallback = listener;
         initESDK(context, false, ESDK.OptInPresentationType.ServerControlled, permissions);
    }

    public static void initESDKBaseCallback(Activity context, ESDK.ESDKBaseCallback listener) {
        baseCallback = listener;
        initESDK(context, false, ESDK.OptInPresentationType.ServerControlled, null);
    }

    public static void initESDKNoPermissionHandling(Activity context, ESDK.ESDKOptinCallback listener) {
        optinCallback = listener;
        // This flag is never cleared in this class, so later setups in the same process also skip
        // permission requests.
        noPermissionHandling = true;
        initESDK(context, false, ESDK.OptInPresentationType.ServerControlled, null);
    }

    public static  void requestPermissions (Activity context,ArrayList<String> permissions, ESDK.ESDKPermissionCallback listener) {

        activityContext = context;
        devPermissions = permissions;
        permissionCallback = listener;
        // permissionsOnly stays true afterwards, so later permission checks also ignore the
        // already-running guard.
        permissionsOnly = true;
        // The list must be non-null and non-empty, because this log reads its first entry.
        Logger.debug("ESDKPermissionHandler", "requesting permissions alone:   devPermission#1 = " + devPermissions.get(0));

        // Passing false keeps the default permissions and the overlay out, so only the given list
        // is checked.
        handlePermissions2(activityContext, false);


    }

    public static boolean hasPermission(Activity context, String permission) {
        //Gets status of permission (true = Granted, false = not granted)
        return PermissionInfo.isGranted(context.getApplicationContext(), permission);

    }

}
