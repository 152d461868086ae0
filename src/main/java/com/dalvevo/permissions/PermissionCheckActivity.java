/*
 * Runs a permission request flow as an Android activity, in one of three modes chosen by intent
 * extras. The first is a full-screen list where tapping a row that is not granted requests that
 * one permission. The second is a batch mode that asks for all missing runtime permissions at once
 * and then may offer the draw-over-other-apps setting. The third is an SMS mode started from the
 * WIC layout. onCreate builds the lists, and the result callbacks update the missing list, a
 * per-position status string and two parallel name/status arrays. Every exit path ends in
 * finishActivity, which sends one callback plus the collected stats events.
 */
package com.dalvevo.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import core.OptInTrigger;
import core.AnalyticsTracker;
import core.PermissionInfo;
import core.ConfigProvider;
import core.StatsEvent;
import core.Logger;
import core.RationaleDialog;
import core.OverlayDialog;
import core.StringResources;

import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.android.ui.wic.WICLayout;
import com.dalvevo.data.Setting;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionCheckActivity extends Activity {


    /**
     * Request code of the latest request: 57 plus the tapped row, 57 for the batch prompt, or 57
     * plus the missing count minus one for overlay settings. The result handlers accept only a
     * matching code and subtract 57 to get a position back. It is static, so every instance shares
     * it.
     */
    private static int pendingRequestCode = 0;


    private LinearLayout rootLayout;
    private LinearLayout listContainer;
    private LinearLayout buttonLayout;
    private Button continueButton;
    private Button cancelButton;

    private PermissionListAdapter adapter;

    private static boolean useDialog = false;

    /**
     * Rows shown in activity mode: the requested names turned into PermissionInfo objects,
     * followed by any custom entries. It is indexed by row position, which is also the
     * request-code offset.
     */
    private ArrayList<PermissionInfo> permissionDisplayList;

    private RationaleDialog rationaleDialog;
    private OverlayDialog overlayDialog;
    private boolean fromSearch;

    private PermissionInfo permissionHelper = new PermissionInfo();
    private ArrayList<String> statsEvents;
    /**
     * Requested names that were not granted at start. In activity mode an entry is removed once
     * its result arrives, whatever the outcome.
     */
    private ArrayList<String> permissionsNeedInteraction = new ArrayList<String>();
    /**
     * Names from the intent. Their order fixes the digit positions of the status string, and in
     * the SMS flow the first entry is the one checked.
     */
    ArrayList<String> requestedPermissions;

    /**
     * Permissions still missing. Its size decides when the continue button appears and how the
     * batch and overlay flows end.
     */
    ArrayList<String> permissionsMissingList = new ArrayList<>();

    /**
     * Keeps onStop from ending the flow while the system overlay screen is in front; it is cleared
     * again in onActivityResult.
     */
    private boolean launchingOverlaySettings = false;

    private boolean requestUsingActivity;
    /**
     * Guarantees a single callback per instance, since finishActivity is reached from buttons,
     * result handlers, onStop and onDestroy.
     */
    private boolean callbackSent = false;

    /**
     * Parallel callback arrays, one slot per missing permission at start. Slots are filled by
     * updatePermissionStatus, and the last slot is used for the overlay result.
     */
    private String[] permissionNames;
    private int[] permissionStatus;

    /**
     * Grant state of each permissionsNeedInteraction entry at start, index-aligned with it, used
     * by finishActivity to detect later changes.
     */
    private ArrayList<Boolean> initialStatusList;


    /**
     * One digit per requested position: 0 granted, 1 denied with a rationale still allowed, 2
     * denied with no rationale.
     */
    private String permissionStatusString;
    private ArrayList<PermissionInfo> customPermissions;

    private boolean handleSms = false;
    private boolean finishImmediately = false;
    /**
     * Outcome of the SMS prompt, using the same 0/1/2 codes; it stays -1 until a SEND_SMS result
     * arrives.
     */
    private int smsStatus = -1;
    /**
     * Ensures the WIC layout is given the SMS outcome only once, even though finishActivity can
     * run several times.
     */
    private boolean wicClosed = false;
    private static PermissionCheckActivity instance;

    /**
     * Reads the mode flags and lists from the intent, then does one of three things: finishes at
     * once, builds the list screen, or starts the batch flow.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statsEvents = new ArrayList<String>();

        instance = this;
        requestUsingActivity = getIntent().getBooleanExtra("requestPermissionActivity", false);
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        Logger.log("PermissionCheckActivity","onCreate() requestUsingActivity = " + requestUsingActivity);
        requestedPermissions = (ArrayList<String>) getIntent().getSerializableExtra("esdkPermissions");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to three zeros. updatePermissionStatus rewrites single digits in place, and
        // saveStatusAndFinish stores the string back under the same key.
        permissionStatusString = sharedPreferences.getString("permissionDeniedDoNotAskAgainStatus", "000");

        ArrayList<String> askAgainList = (ArrayList<String>) getIntent().getSerializableExtra("askAgainPermissionList");
        customPermissions = (ArrayList<PermissionInfo>) getIntent().getSerializableExtra("customPermissions");


        // If the permissionActivity was started from the WICLayout when handling the SMS aftercall event.
        // Read before initPermissionLists, which must not finish the SMS flow.
        handleSms = getIntent().getBooleanExtra("handleSms", false);
        // requestUsingActivity must already be set here, because initPermissionLists creates the
        // list adapter only in activity mode. The list view and showContinueButton below rely on
        // that adapter.
        initPermissionLists(requestedPermissions, customPermissions);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        if(handleSms) {
            Logger.log("PermissionCheckActivity", "PermissionCheckActivity started from WIC sms functionality");
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean smsPermissionDeniedDoNotAskAgain = defaultPreferences.getBoolean("smsPermissionDeniedDoNotAskAgain", false);
            // When the SMS permission was denied for good before and is still not granted, it is
            // dropped from requestedPermissions. remove(0) returns the removed name, which is then
            // taken out of the interaction list too, so it is not asked for again. An already
            // granted SMS permission finishes the screen without any UI.
            if(smsPermissionDeniedDoNotAskAgain && !PermissionInfo.isGranted(this, requestedPermissions.get(0))) {
                Logger.log("PermissionCheckActivity", "may not ask for sms permission again. Using the 10 second delay of aftercall to grant time to send the sms manually");
                permissionsNeedInteraction.remove(requestedPermissions.remove(0));
            } else {
                if(PermissionInfo.isGranted(this, requestedPermissions.get(0))) {
                    // finish() is used here rather than finishActivity. onDestroy still calls
                    // finishActivity, which in the SMS flow then hands smsStatus, still -1 here,
                    // to the WIC layout.
                    finishImmediately = true;
                }
            }
        }

        if(finishImmediately) {
            finish();
        } else {

            if (requestUsingActivity) {
                // Activity mode builds the whole screen in code: an explanation text and a
                // ListView in a scroll view, above a horizontal row holding the cancel and
                // continue buttons.
                rootLayout = new LinearLayout(this);
                LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.setLayoutParams(rootLayoutParams);
                rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

                LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        1);


                ScrollView scrollView = new ScrollView(this);

                LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0,
                        2
                );
                // Converts 20 dp to pixels and rounds up. At a density of 2.0 this gives 40 px; at
                // 1.5 it gives 30 px.
                scrollViewParams.topMargin = (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())));
                scrollViewParams.bottomMargin = (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())));

                scrollView.setFillViewport(true);
                scrollView.setLayoutParams(scrollViewParams);
                scrollView.setPadding(0, 0, 0, 0);

                listContainer = new LinearLayout(this);
                listContainer.setOrientation(LinearLayout.VERTICAL);
                buttonLayout = new LinearLayout(this);
                buttonLayout.setVerticalGravity(Gravity.BOTTOM);
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.parseColor("#000000"));
                textView.setText(StringResources.getInstance().permissionExplanation);

                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                textView.setPadding(
                        (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                        0,
                        (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                        (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))));
                textView.setLayoutParams(textViewParams);

                listContainer.addView(textView);

                ListView listView = new ListView(this);
                // The adapter comes from initPermissionLists. Each row it builds starts a request
                // for a single permission when tapped.
                listView.setAdapter(adapter);

                listContainer.addView(listView);

                cancelButton = new Button(this);
                cancelButton.setText(StringResources.getInstance().cancelLabel);
                cancelButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                cancelButton.setTextColor(Color.parseColor("#FFFFFF"));
                cancelButton.setBackgroundColor(Color.parseColor("#A4A4A4"));
                cancelButton.setClickable(true);
                cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishWithoutSaving();
                    }
                });



                buttonLayout.addView(cancelButton);

                continueButton = new Button(this);
                continueButton.setText(StringResources.getInstance().continueLabel);
                continueButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                continueButton.setTextColor(Color.parseColor("#FFFFFF"));
                continueButton.setBackgroundColor(Color.parseColor("#EEEEEE"));
                continueButton.setClickable(true);
                continueButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                // Continue starts hidden. It appears only through showContinueButton once nothing
                // is missing, which may already be true at this point.
                continueButton.setVisibility(View.GONE);
                if (permissionsMissingList.size() == 0) {
                    showContinueButton();
                }
                continueButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Continue stores the status string only when nothing is missing.
                        // Otherwise it ends the flow like cancel, and the callback is still sent
                        // through finishActivity.
                        if (permissionsMissingList.size() == 0) {
                            saveStatusAndFinish();
                        } else {
                            finishWithoutSaving();
                        }
                    }
                });

                buttonLayout.addView(continueButton);

                scrollView.addView(listContainer);
                rootLayout.addView(scrollView, listViewParams);
                rootLayout.addView(buttonLayout);

                setContentView(rootLayout);
            } else {
                // Batch mode with no ask-again list only offers the overlay dialog. Otherwise the
                // runtime permissions needing interaction are requested.
                if (askAgainList == null || askAgainList.isEmpty()) {
                    requestOverlayPermission();
                } else {
                    // When useDialog is set, the rationale dialog is shown first, or dismissed if
                    // one already exists. Otherwise the system prompt is requested directly.
                    if (useDialog) {
                        if (rationaleDialog == null) {
                            rationaleDialog = new RationaleDialog(this);
                            rationaleDialog.show();
                        } else {
                            rationaleDialog.dismiss();
                        }
                    } else {
                        requestRuntimePermissions();
                    }
                }
            }
        }

    }



    /**
     * Method that converts permissions to permissionInfo objects and sets permissionList and permissionsMissingList.
     */
    private void initPermissionLists(ArrayList<String> requestedPermissions, ArrayList<PermissionInfo> customPermissions) {
        // Custom entries are appended after the requested ones, so row positions past the
        // requested count belong to custom permissions.
        permissionDisplayList= permissionHelper.buildPermissionList(this, requestedPermissions);

        if (customPermissions != null && customPermissions.size() != 0) {
            for (int it = 0; it < customPermissions.size(); it++) {
                permissionDisplayList.add(customPermissions.get(it));
            }
        }

        if(requestUsingActivity) {
            adapter = new PermissionListAdapter(this, permissionDisplayList);
        }

        // If the helper returns null, finishActivity sends a callback with empty arrays, because
        // permissionNames has not been allocated yet at this point.
        permissionsNeedInteraction = permissionHelper.getNotGrantedPermissions(this, requestedPermissions);
        if(permissionsNeedInteraction == null) {
            finishActivity();
        }
        Logger.log("PermissionCheckActivity","permissionsNeedUserInteractionList: " + permissionsNeedInteraction);
        // Records the starting grant state per interaction entry. finishActivity compares against
        // it to report a permission whose state changed without a result handler filling its slot.
        initialStatusList = new ArrayList<>();
        for(int it = 0; it < permissionsNeedInteraction.size(); it++) {
            initialStatusList.add(it, PermissionInfo.isGranted(this, permissionsNeedInteraction.get(it)));
        }
        Logger.log("PermissionCheckActivity","initialStatusList: " + initialStatusList);


        // A copy, so an entry that has been asked for but is still not granted stays missing.
        permissionsMissingList = new ArrayList<>(permissionsNeedInteraction);
        // Slots stay null and 0 until a result fills them. finishActivity skips null slots unless
        // the grant state has changed since start.
        permissionNames = new String[permissionsMissingList.size()];
        permissionStatus = new int[permissionsMissingList.size()];
        Logger.log("PermissionCheckActivity"," permissionsMissingList size: " + permissionsMissingList.size() );


        // Nothing missing ends the screen before any UI is built, except in the SMS flow, where
        // onCreate makes that decision itself.
        if (permissionsMissingList.size() == 0 && !handleSms) {
            finishActivity();
        }

    }


    /**
     * Handles the return from the system overlay screen or from a row request that opened an
     * activity. launchingOverlaySettings is cleared first, so a later onStop ends the flow again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        launchingOverlaySettings = false;
        Logger.log("PermissionCheckActivity","onActivityResult.     requestcode = " + requestCode
                + ",       resultcode = "  + resultCode);
        if(requestUsingActivity) {

            // Activity mode: the code minus 57 gives the tapped row, so code 59 means row 2. The
            // row's permission leaves the interaction list in any case, but leaves the missing
            // list only when overlays are now allowed.
            if (requestCode == pendingRequestCode) {
                if (Build.VERSION.SDK_INT >= 23) {
                    int selected_pos = pendingRequestCode - 57;
                    permissionsNeedInteraction.remove(permissionDisplayList.get(selected_pos).getPermission());
                    if (!Settings.canDrawOverlays(this)) {
                        Logger.log("PermissionCheckActivity", "Overlay permission denied");
                    } else {
                        Logger.log("PermissionCheckActivity", "Overlay permission granted");
                        permissionDisplayList.get(selected_pos).markGranted();
                        adapter.notifyDataSetChanged();
                        permissionsMissingList.remove(permissionDisplayList.get(selected_pos).getPermission());
                        if (permissionsMissingList.size() == 0) {
                            showContinueButton();
                            // With nothing missing, the cancel button is removed, so only continue
                            // remains, and continue then stores the status.
                            buttonLayout.removeView(cancelButton);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if (permissionsMissingList.size() == 0) {
                        showContinueButton();
                    }
                }
            }
            // Request code 168 is answered by broadcasting the INITSDK action to this package with
            // logging enabled.
            if (Build.VERSION.SDK_INT >= 23 && requestCode == 168) {
                Logger.log("PermissionCheckActivity", " ********Getting feedback from user settings: ");
                Intent i  = new Intent();
                i.setAction("com.dalvevo.android.intent.INITSDK");
                i.setPackage(getPackageName());
                i.putExtra("EnableLogging", true);
                sendBroadcast(i);
            }
        } else {
            if (requestCode == pendingRequestCode) {
                Logger.log("PermissionCheckActivity","feedback from overlay permission");
                if (Build.VERSION.SDK_INT >= 23) {
                    // startOverlaySettings set the code to 57 plus the missing size minus one, so
                    // selected_pos is the last missing index. For example, two missing entries
                    // give code 58 and position 1.
                    int selected_pos = pendingRequestCode - 57;

                    // The callback arrays were sized from this list, so with nothing missing there
                    // is no slot to write the overlay result into, and the screen only finishes.
                    if(permissionsMissingList.size() == 0) {
                        finishActivity();
                        return;
                    }

                    Logger.log("PermissionCheckActivity","permissionNames.length() = " + permissionNames.length );
                    // The overlay result always takes the last callback slot.
                    permissionNames[permissionNames.length- 1] = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
                    if (!Settings.canDrawOverlays(this)) {
                        AnalyticsTracker.trackEvent(this, "permission_overlay_no");
                        permissionStatus[permissionNames.length- 1] = 1;
                        Logger.log("PermissionCheckActivity", "Overlay permission denied");
                        // A denial is kept in the client config, which the batch flow checks
                        // before offering the overlay again. The callback is then sent at once.
                        ConfigProvider.getInstance(this).getClientConfig().setWicPermissionDeniedBefore();
                        finishActivity();
                    } else {
                        AnalyticsTracker.trackEvent(this, "permission_overlay_yes");
                        permissionStatus[permissionNames.length - 1] = 0;
                        Logger.log("PermissionCheckActivity", "Overlay permission granted");
                        if(permissionsMissingList != null && permissionsMissingList.size() > selected_pos && selected_pos >= 0) {
                            permissionsMissingList.remove(selected_pos);
                        }
                        Logger.log("PermissionCheckActivity","overlay.feedback.     permissionsMissingList.size() = " + permissionsMissingList.size());
                        triggerPermissionCheck();

                    }
                    // Runs after either outcome to store the status string. After a denial,
                    // finishActivity has already run, and callbackSent stops a second callback.
                    saveStatusAndFinish();
                }

            }
        }
        // Cleared after every activity result, in both modes.
        ESDKPermissionHandler.optInHandled = false;
    }

    /**
     * In activity mode a single permission was requested, so only grantResults[0] is read. In
     * batch mode every result is walked: analytics events and stats are recorded, the status
     * string is stored, and the flow either finishes or moves on to the overlay request. An empty
     * result array returns without changing anything.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Logger.log("PermissionCheckActivity","onRequestPermissionResult.  requestCode = " + requestCode
                        + ",         permissions = " + Arrays.toString(permissions)
                        + ",        grantResults = " + Arrays.toString(grantResults));
        Logger.log("PermissionCheckActivity"," permissionMissingList.size() " + permissionsMissingList.size());

        if (requestCode == pendingRequestCode && requestUsingActivity) {
            int selected_pos = pendingRequestCode - 57;
            Logger.log("PermissionCheckActivity"," onRequestPermissionResult. activity request ");
            // Grant marks the row and fills the callback slot at the row position. Denial records
            // 1 when a rationale may still be shown and 2 otherwise.
            permissionsNeedInteraction.remove(permissionDisplayList.get(selected_pos).getPermission());
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionDisplayList.get(selected_pos).markGranted();
                adapter.notifyDataSetChanged();
                permissionsMissingList.remove(permissionDisplayList.get(selected_pos).getPermission());
                updatePermissionStatus(permissionDisplayList.get(selected_pos).getPermission(), 0, selected_pos);
                if (permissionsMissingList.size() == 0) {
                    showContinueButton();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // The overlay entry is not a runtime permission, so a denial for it records no
                // status here.
                if(!permissionDisplayList.get(selected_pos).getPermission().equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionDisplayList.get(selected_pos).getPermission())) {
                        updatePermissionStatus(permissionDisplayList.get(selected_pos).getPermission(), 1, selected_pos);
                        Logger.log("PermissionCheckActivity", " Permission denied: " + permissionDisplayList.get(selected_pos).getPermission());
                    } else {
                        Logger.log("PermissionCheckActivity", " Permission denied, do not ask again: " + permissionDisplayList.get(selected_pos).getPermission());
                        updatePermissionStatus(permissionDisplayList.get(selected_pos).getPermission(), 2, selected_pos);
                    }
                }

            }
            if (permissionsMissingList.size() == 0) {
                showContinueButton();
                buttonLayout.removeView(cancelButton);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == pendingRequestCode) {
            Logger.log("PermissionCheckActivity","feedback from regular permission request:    permissionsMissingList.size() = " + permissionsMissingList.size());


            // permission array length excluding request status for overlay permission which is handled differently.
            int permOffset = 0;
            // When overlays are not yet allowed and the overlay name was requested, the last
            // result is left out of the loop. For example, four results with permOffset 1 walk
            // indexes 0 to 2.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                if(requestedPermissions.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    permOffset = 1;
                }
            }


            int removedCount = 0;
            for (int it = 0; it < grantResults.length - permOffset; it++) {
                // Maps result index it onto the shrinking missing list, because each removal
                // shifts later entries left by one. With code 57 and results granted, denied,
                // granted, the removals hit index 0, then nothing, then index 1.
                int removeOffset = pendingRequestCode - 57 + it - removedCount;
                Logger.log("PermissionCheckActivity","permission: " + grantResults[it]);
                if (grantResults[it] == PackageManager.PERMISSION_GRANTED) {
                    // Grant analytics events go out only for phone state, contacts and coarse
                    // location. SEND_SMS instead stores its status and records stats.
                    switch (permissions[it]) {
                        case Manifest.permission.READ_PHONE_STATE:
                            Logger.log("PermissionCheckActivity", "reporting yes to phone state event to Fabric");
                            AnalyticsTracker.trackEvent(this, "permission_phone_yes");
                            break;
                        case Manifest.permission.WRITE_CONTACTS:
                            Logger.log("PermissionCheckActivity", "reporting yes to contacts event to Fabric");
                            AnalyticsTracker.trackEvent(this, "permission_contacts_yes");
                            break;
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            Logger.log("PermissionCheckActivity", "reporting yes to location event to Fabric");
                            AnalyticsTracker.trackEvent(this, "permission_location_yes");
                            break;
                        case Manifest.permission.SEND_SMS:
                            Logger.log("PermissionCheckActivity", "SEND_SMS permission granted by user. setting boolean to indicate, that we may send sms");
                            // Kept in the esdk preferences file with the same 0/1/2 meaning as
                            // smsStatus.
                            getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putInt("smsPermissionStatus", 0).apply();
                            smsStatus = 0;
                            recordPermissionStats(permissions[it], 0);
                            // In the SMS flow a granted SMS permission ends the screen at once.
                            // Returning here skips saving the status string and the
                            // triggerPermissionCheck call below. Otherwise the other results go on.
                            if (handleSms) {
                                finish();
                                return;
                            }
                            break;
                        default:
                            Logger.log("PermissionCheckActivity", " Stats not sent for unknown permission -perm granted");
                            break;
                    }
                    Logger.log("PermissionCheckActivity", "removing permission: " + permissions[it] +   " from missing permissions list,     permissionsMissing.size() = " + permissionsMissingList.size());
                    // The bound check skips the removal when fewer entries remain than expected,
                    // and the callback slot for this result then stays empty.
                    if(permissionsMissingList.size() > removeOffset) {
                        permissionsMissingList.remove(removeOffset);
                        removedCount++;
                        updatePermissionStatus(permissions[it], 0, it);
                    }
                } else if (grantResults[it] == PackageManager.PERMISSION_DENIED) {

                    if (!permissions[it].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                        switch (permissions[it]) {
                            case Manifest.permission.READ_PHONE_STATE:
                                AnalyticsTracker.trackEvent(this, "permission_phone_no");
                                break;
                            case Manifest.permission.WRITE_CONTACTS:
                                AnalyticsTracker.trackEvent(this, "permission_contacts_no");
                                break;
                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                AnalyticsTracker.trackEvent(this, "permission_location_no");
                                break;
                            case Manifest.permission.SEND_SMS:
                                Logger.log("PermissionCheckActivity", "SEND_SMS permission rejected by user.");
                                // Denied while a rationale is still allowed gives 1; denied with
                                // no rationale, logged as do-not-ask-again, gives 2.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it])) {
                                    smsStatus = 1;
                                    recordPermissionStats(permissions[it], 1);
                                } else {
                                    smsStatus = 2;
                                    recordPermissionStats(permissions[it], 2);
                                }
                                getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putInt("smsPermissionStatus", smsStatus).apply();
                                break;
                            default:
                                Logger.log("PermissionCheckActivity", "Stats not sent for unknown permission -perm not granted");
                                break;
                        }

                        // In the SMS flow, denials are not written to the status string or to the
                        // callback slots; the outcome travels through smsStatus instead.
                        if (!handleSms) {
                            Logger.log("PermissionCheckActivity", "permissionDisplayList.get(selectedItemPosition).getPermission() = " + permissionDisplayList.get(removeOffset).getPermission());
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[it])) {
                                updatePermissionStatus(permissions[it], 1, it);
                                Logger.log("PermissionCheckActivity", " Permission denied: " + permissionDisplayList.get(removeOffset).getPermission());
                            } else {
                                updatePermissionStatus(permissions[it], 2, it);
                                Logger.log("PermissionCheckActivity", " Permission denied, do not ask again: " + permissionDisplayList.get(removeOffset).getPermission());
                            }
                        }
                    }
                }
            }
            // Stored with apply on every batch result; saveStatusAndFinish below writes the same
            // value again with commit.
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();

            Logger.log("PermissionCheckActivity", "permissionsMissingList.size() = " + permissionsMissingList.size());
            // If phone state is still missing, or the screen was started from search, the flow
            // ends here without offering the overlay.
            if (permissionsMissingList.contains(Manifest.permission.READ_PHONE_STATE) || fromSearch) {
                for(String perm : permissionsMissingList) {
                    Logger.logWarning("PermissionCheckActivity", "Permission denied after request: " + perm);
                }
                Logger.log("PermissionCheckActivity","permissionNames.length1 = " + permissionNames.length );
                // The overlay will not be requested on this path, so its reserved last slot, held
                // back from the results above (permOffset), is dropped from the callback arrays.
                permissionNames = Arrays.copyOfRange(permissionNames, 0, permissionNames.length-permOffset);
                permissionStatus = Arrays.copyOfRange(permissionStatus, 0, permissionStatus.length-permOffset);
                Logger.log("PermissionCheckActivity","permissionNames.length2 = " + permissionNames.length );

                saveStatusAndFinish();
            } else {
                // Otherwise the overlay dialog is offered only on API 23 or later, when overlays
                // are not yet allowed and the client config has neither the do-not-ask-again flag
                // nor the denied-before flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fromSearch) { //continue to overlay permission request if running on M+
                    if (!Settings.canDrawOverlays(this) && !ConfigProvider.getInstance(this).getClientConfig().isNotAskWicPermissionAgain() && !ConfigProvider.getInstance(this).getClientConfig().isWicPermissionDeniedBefore()) {
                        Logger.log("PermissionCheckActivity", "triggering overlay permission");
                        requestOverlayPermission();
                    } else {
                        saveStatusAndFinish();
                    }
                } else { // all permissions granted.
                    Logger.log("PermissionCheckActivity", "all permissions granted");
                    saveStatusAndFinish();
                }
            }
        }

        // Runs even after saveStatusAndFinish, because finish() does not stop this method. The SMS
        // flow skips the settings update and the opt-in trigger.
        if(!handleSms) {
            triggerPermissionCheck();
            ESDKPermissionHandler.optInHandled = false;
        }
    }

    /**
     * Turns the missing list into a Setting of ten flags and stores it in the client config with
     * an incremented update count. It then fires the opt-in trigger and refreshes a
     * SettingsActivity if that is the handler's context. The flags depend only on whether phone
     * state, contacts, coarse location and the overlay entry are missing.
     */
    private void triggerPermissionCheck() {
        ClientConfig cc = ConfigProvider.getInstance(this).getClientConfig();
        boolean readPhoneState = true, overlay = false;
        boolean location, locationAlways, locationWhenInUse, readPhoneNumbers, writeExternalStorage, coarseLocation, sendSMS, writeContacts;
        // With phone state granted, coarse location follows its own entry, and a missing contacts
        // entry clears the location, SMS, contacts and phone-state flags together. A missing
        // overlay entry leaves overlay false and clears readPhoneState. For example, only the
        // overlay missing gives readPhoneState false and overlay false, with every other flag
        // true.
        if(!permissionsMissingList.contains(Manifest.permission.READ_PHONE_STATE)) {
            coarseLocation = !permissionsMissingList.contains(Manifest.permission.ACCESS_COARSE_LOCATION);
            if(permissionsMissingList.contains(Manifest.permission.WRITE_CONTACTS)) {
                location = false;
                sendSMS = false;
                writeContacts = false;
                readPhoneState = false;
            } else {
                location = true;
                sendSMS = true;
                writeContacts = true;
                readPhoneState = true;
            }
            if(permissionsMissingList.contains(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                locationAlways = true;
                writeExternalStorage = true;
                locationWhenInUse = true;
                readPhoneNumbers = true;
                readPhoneState = false;
            } else {
                locationAlways = true;
                writeExternalStorage = true;
                overlay = true;
                locationWhenInUse = true;
                readPhoneNumbers = true;
            }
        } else {
            // With phone state missing, a fixed set applies: overlay, location, coarse location,
            // SMS and contacts are true, and readPhoneState keeps its initial true.
            coarseLocation = true;
            locationAlways = false;
            location = true;
            writeExternalStorage = false;
            sendSMS = true;
            readPhoneNumbers = false;
            writeContacts = true;
            locationWhenInUse = false;
            overlay = true;
        }

        cc.setSettings(new Setting(overlay, readPhoneState, locationWhenInUse, writeContacts, readPhoneNumbers, sendSMS ,writeExternalStorage, location, locationAlways, coarseLocation));
        // Goes up by one on every call, for example from 3 to 4, whether or not any flag changed.
        cc.setSettingUpdateCount(cc.getSettingUpdateCount() +1);

        new OptInTrigger().trigger(this, "PermissionCheckActivity");
        Logger.log("PermissionCheckActivity","TRIGGER FROM PERMISSIONCHECK ACTIVITY");


        if(ESDKPermissionHandler.getActivityContext() instanceof SettingsActivity) {
            ((SettingsActivity) ESDKPermissionHandler.getActivityContext()).refreshView();
        }
    }

    /**
     * Method for updating permission status and permission status preferences
     *
     * @param permission the permission who's status has changed
     * @param status indicates the new status for the permission
     * @param selectedItemPosition indicates the list item for the current permission
     */
    private void updatePermissionStatus(String permission, int status, int selectedItemPosition) {
        // The digit position is the permission's index in requestedPermissions. Example: phone
        // state, contacts and location are requested with status 000, and contacts is denied with
        // a rationale; the prefix 0, the status 1 and the tail 0 give 010. Positions at or past
        // the string length leave the string and the stats unchanged.
        if(requestedPermissions != null && requestedPermissions.contains(permission)) {
            int permissionPosition = requestedPermissions.indexOf(permission);
            if(permissionPosition < permissionStatusString.length()) {
                String tempString = permissionStatusString.substring(0, permissionPosition) + status;
                // The tail is appended only when the changed digit is not the last one; for the
                // last position, prefix plus status already fill the string.
                if(permissionPosition < permissionStatusString.length() -1) {
                    tempString += permissionStatusString.substring(permissionPosition +1);
                }
                Logger.logWarning("PermissionCheckActivity","updatePermissionStatusString: "
                        + "    tempString = " + tempString
                        + ",    permission = " + permission
                        + ",      status = " + status);
                permissionStatusString = tempString;
                recordPermissionStats(permission, status);
            }
            // The callback slot uses the caller's index instead: the row position in activity mode
            // and the result index in batch mode.
            if (selectedItemPosition < permissionNames.length) {
                permissionNames[selectedItemPosition] = permission;
                permissionStatus[selectedItemPosition] = status;
            }
        }
    }

    /**
     * Queues a stats event name for each status 0, 1 or 2 of a known permission; any other value
     * adds nothing. finishActivity broadcasts the queue once and then clears it.
     */
    private void recordPermissionStats(String permission, int status) {
        Object contextObject= ESDKPermissionHandler.getActivityContext();
        // Requests made while the handler's context is a SettingsActivity get the settings
        // variants. SMS has no settings variant and is recorded only outside one.
        if(contextObject instanceof SettingsActivity) {
            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.SETTINGS_PHONE_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.SETTINGS_PHONE_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.SETTINGS_PHONE_DENIED_FOREVER);
                }
            } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.SETTINGS_CONTACTS_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.SETTINGS_CONTACTS_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.SETTINGS_CONTACTS_DENIED_FOREVER);
                }
            } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.SETTINGS_LOCATION_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.SETTINGS_LOCATION_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.SETTINGS_LOCATION_DENIED_FOREVER);
                }
            }
        } else {
            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.PHONE_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.PHONE_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.PHONE_DENIED_FOREVER);
                }
            } else if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.CONTACTS_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.CONTACTS_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.CONTACTS_DENIED_FOREVER);
                }
            } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.LOCATION_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.LOCATION_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.LOCATION_DENIED_FOREVER);
                }
            } else if (permission.equals(Manifest.permission.SEND_SMS)) {
                if (status == 0) {
                    statsEvents.add(StatsEvent.SMS_GRANTED);
                } else if (status == 1) {
                    statsEvents.add(StatsEvent.SMS_DENIED);
                } else if (status == 2) {
                    statsEvents.add(StatsEvent.SMS_DENIED_FOREVER);
                }
            }
        }
    }

    /**
     * Enables and shows continue, then refreshes the list so the rows redraw with their current
     * status.
     */
    private void showContinueButton() {
        continueButton.setEnabled(true);
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setBackgroundColor(Color.parseColor("#96CF5D"));
        adapter.notifyDataSetChanged();
    }

    /**
     * commit writes synchronously, so the string is stored before the callback is sent and the
     * screen finishes.
     */
    public void saveStatusAndFinish() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sharedPreferences.edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).commit();

        finishActivity();
    }
    
    /**
     * Ends the flow without storing the status string, although batch results may already have
     * stored it with apply.
     */
    public void finishWithoutSaving() {
        Logger.log("PermissionCheckActivity", "Finishing activity");
        finishActivity();
    }
    
    /**
     * This method finishes the permission activity and sends a callback with the results of the permission request.
     */
    private void finishActivity() {

        Logger.log("PermissionCheckActivity","finishActivity permissionNames = " + Arrays.toString(permissionNames)
                + ",       permissionStatus = " + Arrays.toString(permissionStatus));
        // In the SMS flow the WIC layout gets smsStatus once, guarded by wicClosed, and only this
        // branch calls finish.
        if(handleSms) {
            if(!wicClosed) {
                Logger.log("PermissionCheckActivity", "Closing permissionCheckActivity and starting Aftercall after sending a sms reply");
                WICLayout instance = WICLayout.getInstance();
                if(instance != null) {
                    instance.handleSMS(smsStatus);
                }
                wicClosed = true;
                finish();
            }
        } else {
            // Other flows send exactly one callback per instance and clear the running flag in the
            // esdk preferences file.
            if(!callbackSent) {
                getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putBoolean("isPermissionCheckRunning", false).commit();
                if (permissionNames != null) {
                    ArrayList<Integer> validPosition = new ArrayList<>();
                    for (int it = 0; it < permissionNames.length; it++) {
                        Logger.log("PermissionCheckActivity", "adding permission: " + permissionNames[it] + " to callback");

                        // A slot counts when a result filled it, or when it is empty but the grant
                        // state differs from the start. Such a slot takes its name from
                        // permissionsNeedInteraction and gets 0 if granted now, else 1. Example:
                        // names are null and contacts, and phone state was denied at start but is
                        // granted now; slot 0 becomes phone state with 0.
                        if (permissionNames[it] != null) {
                            validPosition.add(it);
                        } else if (initialStatusList != null && it < initialStatusList.size() && it < permissionsNeedInteraction.size()) {
                            if (initialStatusList.get(it) != PermissionInfo.isGranted(getApplicationContext(), permissionsNeedInteraction.get(it))) {
                                validPosition.add(it);
                                permissionNames[it] = permissionsNeedInteraction.get(it);

                                if (PermissionInfo.isGranted(this, permissionsNeedInteraction.get(it))) {
                                    permissionStatus[it] = 0;
                                } else {
                                    permissionStatus[it] = 1;
                                }
                            }

                        }
                    }

                    Logger.log("PermissionCheckActivity", "finishActivity altered permissionNames = " + Arrays.toString(permissionNames) + ",    altered permissionStatus = " + Arrays.toString(permissionStatus));


                    // Counted slots are copied in their original order into compact arrays. With
                    // none, or when permissionNames was never allocated, empty arrays are sent.
                    String[] finishedPermissionNames = new String[validPosition.size()];
                    int[] finishedPermissionStatus = new int[validPosition.size()];
                    if (!validPosition.isEmpty()) {
                        for (int it = 0; it < validPosition.size(); it++) {
                            finishedPermissionNames[it] = permissionNames[validPosition.get(it)];
                            finishedPermissionStatus[it] = permissionStatus[validPosition.get(it)];
                        }
                        ESDKPermissionHandler.sendCallback(finishedPermissionNames, finishedPermissionStatus);
                    } else {
                        ESDKPermissionHandler.sendCallback(new String[0], new int[0]);
                    }
                } else {
                    ESDKPermissionHandler.sendCallback(new String[0], new int[0]);
                }
                // Queued stats events are broadcast together and then cleared, so they cannot be
                // sent twice.
                if(!statsEvents.isEmpty()) {
                    ESDKStatsReceiver.broadcastPermissionClicks(this, statsEvents);
                    statsEvents.clear();
                }
                callbackSent = true;
            }
        }
        // The SMS flow finishes only inside its own branch above.
        if(!handleSms) {
            finish();
        }
    }

    /**
     * Back stores the status string only when nothing needs interaction and nothing is missing; in
     * either case the callback is sent.
     */
    @Override
    public void onBackPressed() {
        ESDKPermissionHandler.optInHandled = false;
        if (permissionsNeedInteraction.size() == 0 && permissionsMissingList.size() == 0) {
            saveStatusAndFinish();
        } else {
            finishWithoutSaving();
        }
    }



    /**
     * Leaving the foreground ends the flow and sends the callback. The exceptions are while the
     * overlay settings screen is opening, whose result must come back here, and the SMS flow.
     */
    @Override
    protected void onStop() {
        Logger.log("PermissionCheckActivity","finishActivity onStop()");
        getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putBoolean("isPermissionCheckRunning", false).commit();
        if(!launchingOverlaySettings && !handleSms) {
            Logger.log("PermissionCheckActivity", "Finishing PermissionCheckActivity from onStop()");
            finishActivity();
        }
        super.onStop();
    }

    /**
     * Marks the check as running; onStop, onDestroy and finishActivity clear the flag.
     */
    @Override
    protected void onStart() {
        Logger.log("PermissionCheckActivity", "onStart()");
        getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putBoolean("isPermissionCheckRunning", true).commit();
        super.onStart();
    }

    /**
     * The first call creates the dialog and shows it only on API 23 or later when overlays are not
     * yet allowed; otherwise it finishes. A later call dismisses that dialog instead.
     */
    private void requestOverlayPermission() {
        if (overlayDialog == null) {
            overlayDialog = new OverlayDialog(this);
            Logger.log("PermissionCheckActivity","requesting overlay permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                overlayDialog.show();
            } else {
                finishActivity();
            }
        } else {
            overlayDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for every interaction entry in one system prompt with code 57, so the batch handler's
     * position arithmetic starts at zero. An empty list requests nothing.
     */
    public void requestRuntimePermissions() {
        for (final String perm : permissionsNeedInteraction) {
            Logger.log("PermissionCheckActivity", "Perm: " + perm);
        }
        if (!permissionsNeedInteraction.isEmpty()) {
            pendingRequestCode = 57;
            ActivityCompat.requestPermissions(this,
                    permissionsNeedInteraction.toArray(new String[permissionsNeedInteraction.size()]),
                    pendingRequestCode);
        }
    }

    /**
     * Opens the system draw-over-other-apps screen for this package, and its result returns in
     * onActivityResult. The code points at the last missing entry; for example, three missing give
     * 59. When the client config says not to ask again, or no activity handles the intent, the
     * flow ends at once.
     */
    public void startOverlaySettings() {
        boolean isDisabled = ConfigProvider.getInstance(this).getClientConfig().isNotAskWicPermissionAgain();
        if (!isDisabled) {
            try {
                // Set before starting, so the onStop that follows while the settings screen covers
                // this one does not end the flow.
                launchingOverlaySettings = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));

                pendingRequestCode = permissionsMissingList.size() -1 + 57;
                startActivityForResult(intent, pendingRequestCode);
            } catch (ActivityNotFoundException e) {
                launchingOverlaySettings = false;
                finishActivity();
            }
        } else {
            finishActivity();
        }
    }


    /**
     * Calls finishActivity so the callback or the SMS handoff happens even if no other path did;
     * the callbackSent and wicClosed guards make a repeated call send nothing. Open dialogs are
     * then dismissed.
     */
    @Override
    public void onDestroy() {
        Logger.log("PermissionCheckActivity","Saving shared preferences at onDestroy()");
        getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putBoolean("isPermissionCheckRunning", false).commit();
        finishActivity();
        if(overlayDialog != null && overlayDialog.isShowing()){
            overlayDialog.dismiss();
        }
        if(rationaleDialog != null && rationaleDialog.isShowing()){
            rationaleDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds every row in code from the shared display list, not from the -1 resource ids given to
     * the superclass. Row positions double as request-code offsets.
     */
    class PermissionListAdapter extends ArrayAdapter<PermissionInfo> {
        private Activity activity;
        private int currentPosition;
        private ArrayList<PermissionInfo> permissionList;

        public PermissionListAdapter(Activity activity, ArrayList<PermissionInfo> permissionList) {
            super(activity, -1, -1, permissionList);
            this.activity = activity;
            this.permissionList = permissionList;
        }

        /**
         * Builds a new row on each call and ignores convertView. The row has a divider, the
         * display name, the status text, a 30 dp image slot, and a translucent background that
         * differs between present and absent permissions.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            currentPosition = position;

            final LinearLayout layout = new LinearLayout(PermissionCheckActivity.this);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);

            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView textView = new TextView(PermissionCheckActivity.this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            textView.setTextColor(Color.parseColor("#000000"));
            textView.setText("Permission " + getItem(position).getDisplayName());

            textView.setPadding(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                    0,
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            addDivider(layout);
            layout.addView(textView);

            final LinearLayout layoutItem = new LinearLayout(PermissionCheckActivity.this);
            layoutItem.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            layoutItem.setOrientation(LinearLayout.HORIZONTAL);

            TextView textView1 = new TextView(PermissionCheckActivity.this);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView1.setTextColor(Color.parseColor("#000000"));
            textView1.setText(getItem(position).getStatusText(getPermissionIsPresent(position)));
            textView1.setPadding(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                    0,
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()))));
            textView1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            layoutItem.addView(textView1);

            ImageView imageView = new ImageView(PermissionCheckActivity.this);
            if(getPermissionIsPresent(position)) {
                layout.setBackgroundColor(Color.parseColor("#2242F739"));
            } else {
                layout.setBackgroundColor(Color.parseColor("#22F62626"));
            }

            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()))),
                    0
            );

            imageViewParams.setMargins(
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()))),
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())))
            );

            imageView.setLayoutParams(imageViewParams);

            layoutItem.addView(imageView);
            // Only rows whose permission is absent react to taps. A tap stores 57 plus the
            // position as the pending code, for example 60 for row 3, so the result handlers can
            // find the row.
            if(!getPermissionIsPresent(position)) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pendingRequestCode = position + 57;
                        Logger.logDebug("PermissionCheckActivity", " changing status of position: " + position);
                        permissionList.get(position).requestPermission(activity, permissionList.get(position).getPermission(), pendingRequestCode);
                    }
                });
            }
            layout.addView(layoutItem);
            return layout;
        }

        /**
         * Reads presence from the item; the result handlers call markGranted on the item before
         * refreshing the list.
         */
        private boolean getPermissionIsPresent(int position) {
            return getItem(position).isPresent();
        }

        /**
         * Adds a full-width strip one dp high. It is added before the name, so it sits at the top
         * of the row.
         */
        private TextView addDivider(LinearLayout layout) {
            TextView textView = new TextView(PermissionCheckActivity.this);
            textView.setBackgroundColor(0x9A323232);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()))));
            params.gravity = Gravity.BOTTOM;
            layout.addView(textView, params);
            return textView;
        }
    }
}
