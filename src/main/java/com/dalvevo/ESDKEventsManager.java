/*
 * Single shared instance that receives loading started, finished and error events, clears the
 * settings loading flag, and forwards each event to an optional host callback. On the first finish
 * in a process, a delay date decides whether opt-in and permission handling run or initialisation
 * is reported as failed.
 */
package com.dalvevo;

import android.content.Context;

import core.ConfigProvider;
import core.Logger;

import com.dalvevo.permissions.ESDKPermissionHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ESDKEventsManager {
    private final static String TAG = ESDKEventsManager.class.getSimpleName();
    /**
     * Created lazily by the first getInstance call; it is public, so it can also be assigned
     * directly.
     */
    public static ESDKEventsManager instance;

    /**
     * Set true by the first showOptinAndPermissions run and never reset in this class.
     */
    public static boolean permissionAlreadyRun = false;

    /**
     * Null until setESDKEventCallback is called; events arriving before then are only logged.
     */
    private ESDKEventCallback callback;

    public static ESDKEventsManager getInstance() {
        if(instance == null)
            instance = new ESDKEventsManager();

        return instance;
    }

    public interface ESDKEventCallback
    {
        public void onLoadingStarted();
        public void onLoadingError(String error);
        public void onLoadingFinished();
    }

    public void setESDKEventCallback(ESDKEventCallback esdkEventCallback)
    {
        callback = esdkEventCallback;
    }

    public void startLoadingSDK()
    {
        Logger.d(TAG, "Loading started... callback = " + callback);
        if(callback != null){
            callback.onLoadingStarted();
        }
    }

    public void finishedLoadingSDK(Context ctx)
    {
        Logger.d(TAG, "Loading finished... callback = " + callback);
        ConfigProvider.getInstance(ctx).getSettingsManager().setLoading(false);
        if(callback != null){
            callback.onLoadingFinished();
        }
        // Runs after the host callback, so the host hears that loading finished before opt-in
        // handling starts.
        showOptinAndPermissions(ctx);
    }

    public void onLoadingError(String errorString, Context ctx)
    {
        Logger.d(TAG, "Loading error... callback = " + callback);
        ConfigProvider.getInstance(ctx).getSettingsManager().setLoading(false);
        // Failure goes to the handler before the host callback; permissionAlreadyRun stays false,
        // so a later successful finish still runs opt-in handling.
        ESDKPermissionHandler.onInitFailed();
        if(callback != null){
            callback.onLoadingError(errorString);
        }
    }

    private void showOptinAndPermissions(Context context) {

        Date activationCallback = ConfigProvider.getInstance(context.getApplicationContext()).getSettingsManager().getDelay();

        Date date = new Date(activationCallback.getTime());
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Strictly after: with a delay of 10:00, a current time of 10:05 activates, while exactly
        // 10:00 does not and leads to onInitFailed.
        boolean isActivated = cal.getTime().after(date);

        Logger.d(TAG, "isActivated = " + isActivated + ",        permissionAllreadyRun = " + permissionAlreadyRun);
        // Opt-in and permissions are handled only once per process
        if(!permissionAlreadyRun) {

            if (isActivated) {
                ESDKPermissionHandler.handleOptInAndPermissions(TAG);
            } else {
                ESDKPermissionHandler.onInitFailed();
            }
            permissionAlreadyRun = true;
        }
    }
}
