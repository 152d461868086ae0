/*
 * Shows a consent prompt, either as a full-screen dialog or as a dialog built in code, then
 * records the user's accept or decline choice and hands off to
 * ESDKPermissionHandler.handlePermissionsAndSetup. onCreate reads the handler's state into static
 * fields, turns a ServerControlled type into a concrete one through the client config, and shows
 * the prompt only if the handler has not already displayed it. The button listeners write the
 * choice to shared preferences and the client config, call saveOptInChoice, forward the permission
 * list, report a stats event and finish the activity. onResume and onPause keep the config's
 * active flag in step with the foreground state, and onDestroy resets the handler's optInHandled
 * flag and dismisses whatever dialog is held.
 */
package com.dalvevo.permissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import core.StringResources;
import core.OptInTrigger;
import core.AnalyticsTracker;
import core.ViewUtils;
import core.ConfigProvider;
import core.StatsEvent;
import core.Logger;
import core.FullScreenOptInDialog;

import com.dalvevo.ESDK.OptInPresentationType;
import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.data.Setting;

import java.util.ArrayList;

public class OptInActivity extends Activity {

    /**
     * Static, so every instance reads the value stored by the latest onCreate; it stays false
     * until onCreate first runs.
     */
    private static boolean showOptIn = false;
    /**
     * List taken from the handler in onCreate and passed unchanged to the dialog and to
     * handlePermissionsAndSetup; null until onCreate runs.
     */
    private static ArrayList<String> permissionList = null;
    /**
     * Holds whichever dialog onCreate caused to be shown, so that onDestroy can dismiss it and the
     * back-key listener can check it through getDialog.
     */
    public Dialog dialog;
    /**
     * Static presentation type; onCreate replaces ServerControlled with Dialog or FullScreen
     * before it is used.
     */
    private static OptInPresentationType optInType;
    /**
     * Seeded from the handler's displayed flag; when that flag is already true, onCreate shows
     * nothing.
     */
    private boolean alreadyHandled = false;
    /**
     * Per-instance guard so that OPTIN_BACK_PRESSED is broadcast at most once, however many back
     * presses reach the dialog.
     */
    private boolean backPressed = false;

    @Override
    protected void onResume() {
        super.onResume();
        ConfigProvider.getInstance(this).getClientConfig().setOptInActivityActive(true);
        // This check runs on every resume, not only the first. When the config says no dialog, the
        // stored permissions are forwarded with the Dialog type and the activity finishes without
        // waiting for a choice.
        if(!ConfigProvider.getInstance(this).getClientConfig().isShowOptInDialog()) {
            ESDKPermissionHandler.handlePermissionsAndSetup(ESDKPermissionHandler.getActivityContext(),
                    showOptIn, permissionList, OptInPresentationType.Dialog, "OptInActivity");
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigProvider.getInstance(this).getClientConfig().setOptInActivityActive(false);
    }

    /**
     * Prepares the OptIn and shows it in the configured presentation type.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four handler values are read before anything is decided, because the later branches
        // and both button listeners use them.
        alreadyHandled = ESDKPermissionHandler.getOptInDisplayed();
        optInType = ESDKPermissionHandler.getDialogType(this);
        // The boolean result is stored as showOptIn and passed on unchanged to whichever dialog is
        // shown and to the permission handoff.
        showOptIn = ESDKPermissionHandler.updateRequestPermissionsOnce(this);
        permissionList = ESDKPermissionHandler.getPermissionList(this);
        Logger.log("OptInActivity", "optInType " + optInType);

        // If the handler reports that the opt-in was already displayed, no dialog is built here.
        if(!alreadyHandled) {
            alreadyHandled = true;

            // A server-controlled type is resolved from getOdType: 0 gives Dialog, 1 gives
            // FullScreen, and any other value, for example 2, falls back to Dialog. The static
            // field is overwritten, so later reads see the concrete type.
            if(optInType.equals(OptInPresentationType.ServerControlled)) {
                switch (ConfigProvider.getInstance(OptInActivity.this).getClientConfig().getOdType()) {
                case 0:
                    optInType = OptInPresentationType.Dialog;
                    break;
                case 1:
                    optInType = OptInPresentationType.FullScreen;
                    break;
                default:
                    optInType = OptInPresentationType.Dialog;
                    break;
                }
            }

            // FullScreenOptInDialog is stored in the dialog field directly, while the Dialog
            // branch stores its own dialog inside showOptInDialog. Any other type shows nothing.
            if (optInType.equals(OptInPresentationType.FullScreen)) {
                dialog = new FullScreenOptInDialog(this, showOptIn, permissionList);
                dialog.show();
            } else if(optInType.equals(OptInPresentationType.Dialog)) {
                showOptInDialog(this, showOptIn, permissionList);
            }
        }
    }

    /**
     * Builds a vertical wrapper that holds a row with an icon beside a scrolling message, then a
     * right-aligned row with decline and accept buttons. It then wires the button and back-key
     * listeners, stores the dialog in the field and sizes the window to the screen before showing
     * it.
     */
    public void showOptInDialog(final OptInActivity activity, final boolean showOptIn,
            final ArrayList permissionList) {
        final Dialog optinDialog = new Dialog(activity);
        LinearLayout innerwrapper = new LinearLayout(activity);
        LinearLayout.LayoutParams innerwrapperparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        innerwrapper.setOrientation(LinearLayout.VERTICAL);
        innerwrapper.setLayoutParams(innerwrapperparams);
        innerwrapper.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Density-independent sizes are turned into pixels by rounding applyDimension up. For
        // example, 10dp at density 1.5 gives 15px, and 5dp gives 7.5, which ceil rounds to 8px.
        innerwrapper.setPadding((int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity
                        .getResources().getDisplayMetrics()))), (int) Math.abs(Math.ceil(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity
                        .getResources().getDisplayMetrics()))));

        // inner PARENT layout holds an ICON and combines it with InnerContainerLayout
        LinearLayout innerparent = new LinearLayout(activity);
        innerparent.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams innerparentparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // inner FIRST layout to hold ICON
        LinearLayout innerfirst = new LinearLayout(activity);
        LinearLayout.LayoutParams innerfirstparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        innerfirstparams.gravity = Gravity.CENTER;

        // finish first layout
        SvgFontView icon = new SvgFontView(activity, "\ue929");
        icon.setSize(50);
        icon.setClickable(true);
        icon.setColor(Color.parseColor("#009688"));
        icon.setLayoutParams(innerfirstparams);
        // Adds 8dp of left padding to the icon.
        icon.setPadding(
                activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity
                        .getResources().getDisplayMetrics())) : 0, 0, 0, 0);
        ViewUtils.styleIcon(activity, icon);
        innerfirst.addView(icon);
        innerfirst.setOrientation(LinearLayout.HORIZONTAL);
        // These params, with their MATCH_PARENT height, apply to the icon's container inside
        // innerparent, while innerfirstparams centres the icon itself inside that container.
        LinearLayout.LayoutParams innerfirstlayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // finish ongoing inner parent layout
        // inner second layout
        LinearLayout innersecond = new LinearLayout(activity);
        innersecond.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams innersecondlayoutparams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // scroll container and parameters
        LinearLayout.LayoutParams scrollcontainerparams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        ScrollView scrollcontainer = new ScrollView(activity);
        LinearLayout.LayoutParams svConfig = new LinearLayout.LayoutParams
                (ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.MATCH_PARENT);
        // fillViewport stretches the message layout to the viewport height when the text is
        // shorter than it. The padding is 15dp on the left, top and right sides and none at the
        // bottom.
        scrollcontainer.setFillViewport(true);
        scrollcontainer.setLayoutParams(svConfig);
        scrollcontainer.setPadding((int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                activity.getResources().getDisplayMetrics()))),
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity
                        .getResources().getDisplayMetrics()))), (int) Math.abs(Math.ceil(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()))), 0);

        // scroll layout and text view
        LinearLayout scrolllayout = new LinearLayout(activity);
        scrolllayout.setOrientation(LinearLayout.VERTICAL);
        TextView bodyTextView = new TextView(activity);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        bodyTextView.setTextColor(Color.parseColor("#000000"));

        SpannableStringBuilder str = null;
        // the application name is shown in bold inside the opt-in message
        String appName = ViewUtils.getAppName(activity);
        Logger.log("OptInActivity", "appName aquired from XMLAttributes: " + appName);
        // The app name is put into the format string. For example, the format "Allow %s access"
        // with the name "Foo" gives "Allow Foo access".
        String optInMessage = String.format(StringResources.getInstance().optInMessageFormat, appName);
        // Both offsets stay at 0 when the name is not found in the message. Otherwise indexOf
        // takes the first occurrence: in "Allow Foo access", i is 6 and j is 6 + 3 = 9, so only
        // "Foo" is made bold.
        int i = 0;
        int j = 0;
        if(optInMessage.contains(appName)) {
            i = optInMessage.indexOf(appName);
            j = appName.length() + i;

        }
        str = new SpannableStringBuilder(optInMessage);
        if(i >= 0 && j >= 0) {
            // The span is exclusive at both ends, so text inserted at either edge is not
            // bolded.
            str.setSpan(new StyleSpan(Typeface.BOLD), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        bodyTextView.setText(str);
        LinearLayout.LayoutParams bodyTextViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10dp bottom margin separates the message from the button row below.
        bodyTextViewParams.bottomMargin = (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics())));
        bodyTextView.setLayoutParams(bodyTextViewParams);
        scrolllayout.addView(bodyTextView);
        scrollcontainer.addView(scrolllayout);
        // scroll container end

        innersecond.addView(scrollcontainer, scrollcontainerparams);
        innerparent.addView(innerfirst, innerfirstlayoutparams);
        innerparent.addView(innersecond, innersecondlayoutparams);
        innerwrapper.addView(innerparent, innerparentparams);

        // button row: spacer and button container
        LinearLayout horizontalcontainer = new LinearLayout(activity);
        horizontalcontainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams horizontalcontainerparams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the button row 5dp away from the right edge.
        horizontalcontainerparams.setMargins(0, 0,
                (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity
                        .getResources().getDisplayMetrics()))), 0);

        // part 1
        LinearLayout spacer = new LinearLayout(activity);
        spacer.setOrientation(LinearLayout.HORIZONTAL);
        // With zero width and weight 10, the spacer takes all the width left over in the row. The
        // button group, with weight 0 and wrap-content width, is pushed to the right edge.
        LinearLayout.LayoutParams spacerparams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                10f);
        // part 2
        LinearLayout innerlastsecond = new LinearLayout(activity);
        innerlastsecond.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams innerlastsecondparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
        // buttons of part 2
          final Button noButton = new Button(activity);
          noButton.setText(StringResources.getInstance().optInDeclineButton.toUpperCase());
          noButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
          noButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
          noButton.setTextColor(Color.parseColor("#009688"));
          noButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
          noButton.setClickable(true);
          // Both buttons use weight 1 inside the wrap-content group, so they split the group's
          // width between them.
          LinearLayout.LayoutParams NoButtonParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
          noButton.setLayoutParams(NoButtonParams);
          noButton.setPadding(0, 0, (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                  getResources().getDisplayMetrics()))), (int) Math.abs(Math.ceil(TypedValue.applyDimension(
                          TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()))));
          // Final copies let the anonymous listeners below capture the method arguments.
          final Context fActivity = activity;
          final ArrayList fPermissionList = permissionList;
          final boolean fShowOptIn = showOptIn;
          // On decline, the listener records analytics and the shown preference, marks the config
          // as rejected, and calls saveOptInChoice(false), which also runs handleOptOut. It then
          // dismisses the dialog, forwards the permissions and finishes. Unlike accept, the
          // handoff and stats run even if the dialog is no longer showing.
          noButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  AnalyticsTracker.trackEvent((Activity)fActivity, "optin_google_no");

                  // commit writes synchronously, so the shown flag is stored before the config and
                  // handoff steps that follow.
                  if((Activity)fActivity != null) {
                      ((Activity)fActivity).getSharedPreferences("esdk", Context.MODE_PRIVATE).edit()
                              .putBoolean("optInHasBeenShown", true)
                              .commit();
                  }

                  ConfigProvider.getInstance((Activity)fActivity).getClientConfig().setOptInAccepted(false);
                  ConfigProvider.getInstance((Activity)fActivity).getClientConfig().setOptInRejected(true);
                  saveOptInChoice(false);
                  if(optinDialog != null && optinDialog.isShowing()) {
                      optinDialog.dismiss();
                      if((Activity)fActivity instanceof SettingsActivity) {
                          Logger.log("OptInActivity", "1 on optin rejection, killing SettingsActivity");
                          ((Activity)fActivity).finish();
                      }
                  }

                  ESDKPermissionHandler.handlePermissionsAndSetup(ESDKPermissionHandler.getActivityContext(),
                          fShowOptIn, fPermissionList, OptInPresentationType.Dialog, "OptInActivity");
                  Logger.log("OptInActivity", "2 on optin rejection, killing dialog");
                  finish();
                  Logger.log("OptInActivity", "3 on optin rejection, killing SettingsActivity");
                  // The handler's SettingsActivity is finished before the declined-in-settings
                  // event is broadcast. Any other handler activity gets the plain declined event.
                  if(ESDKPermissionHandler.getActivityContext() instanceof SettingsActivity) {
                      ESDKPermissionHandler.getActivityContext().finish();
                      ESDKStatsReceiver.broadcastOptinClick((Activity)fActivity, StatsEvent.OPTIN_DECLINED_IN_SETTINGS);
                  } else {
                      ESDKStatsReceiver.broadcastOptinClick((Activity)fActivity, StatsEvent.OPTIN_DECLINED);
                  }
              }
          });
          innerlastsecond.addView(noButton);
          Button yesButton = new Button(activity);
          yesButton.setText(StringResources.getInstance().optInAcceptButton.toUpperCase());
          yesButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
          yesButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
          yesButton.setTextColor(Color.parseColor("#009688"));
          yesButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
          yesButton.setClickable(true);
          LinearLayout.LayoutParams yesButtonParams = new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
          yesButton.setLayoutParams(yesButtonParams);
          yesButton.setPadding((int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                  getResources().getDisplayMetrics()))), 0,
                  (int) Math.abs(Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                          .getDisplayMetrics()))), (int) Math.abs(Math.ceil(TypedValue.applyDimension(
                                  TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()))));

          // On accept, only the analytics call and the preference write run unconditionally.
          // Everything else is guarded by the dialog still showing, so a second tap after
          // dismissal does nothing more.
          yesButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  AnalyticsTracker.trackEvent((Activity)fActivity, "optin_google_yes");

                  if((Activity)fActivity != null) {
                      ((Activity)fActivity).getSharedPreferences("esdk", Context.MODE_PRIVATE).edit()
                              .putBoolean("optInHasBeenShown", true)
                              .commit();
                  }

                  if(optinDialog != null && optinDialog.isShowing()) {

                      Logger.log("OptInActivity","acceptButton. onClick():");
                      optinDialog.dismiss();

                      // The accepted and rejected flags are set before saveOptInChoice(true) runs
                      // its trigger and before the permissions are forwarded.
                      ConfigProvider.getInstance((Activity)fActivity).getClientConfig().setOptInAccepted(true);
                      ConfigProvider.getInstance((Activity)fActivity).getClientConfig().setOptInRejected(false);

                      saveOptInChoice(true);
                      ESDKPermissionHandler.handlePermissionsAndSetup(ESDKPermissionHandler.getActivityContext(),
                              fShowOptIn, fPermissionList, OptInPresentationType.Dialog, "OptInActivity");

                      // The event is chosen by whether the handler's activity is SettingsActivity.
                      // That activity is not finished here, unlike in the decline path.
                      if(ESDKPermissionHandler.getActivityContext() instanceof SettingsActivity) {
                          ESDKStatsReceiver.broadcastOptinClick((Activity) fActivity, StatsEvent.OPTIN_ACCEPTED_IN_SETTINGS);
                      } else {
                          ESDKStatsReceiver.broadcastOptinClick((Activity) fActivity, StatsEvent.OPTIN_ACCEPTED);
                      }
                      finish();
                  }
              }
          });
          innerlastsecond.addView(yesButton);
          // add button row parts
          horizontalcontainer.addView(spacer, spacerparams);
          horizontalcontainer.addView(innerlastsecond, innerlastsecondparams);

        innerwrapper.addView(horizontalcontainer, horizontalcontainerparams);

        // Two equal white colours make the gradient a solid white fill. mutate gives this drawable
        // its own state before the corner radii are changed.
        GradientDrawable shape = new GradientDrawable(Orientation.TOP_BOTTOM, (new int[] {
                Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF") }));

        shape.mutate();
        // Each of the four corners takes an x and y radius, which gives the eight equal values of
        // 5dp each. For example, at density 3.0 each value is 15px.
        int radius = activity != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                activity.getResources().getDisplayMetrics())) : 0;
        shape.setCornerRadii(new float[] { radius, radius, radius, radius, radius, radius, radius, radius });

        // Replaces the plain white background colour set earlier with the rounded shape.
        innerwrapper.setBackgroundDrawable(shape);

        // requestWindowFeature has to run before setContentView, because the window rejects
        // feature requests once content has been added.
        optinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        optinDialog.setContentView(innerwrapper);

        // Touches outside the dialog do not cancel it, so the only ways out are the two buttons
        // and the back key.
        optinDialog.setCanceledOnTouchOutside(false);

        // The listener returns true for every key, so the dialog never handles keys itself. On
        // back, once its key is released, it finishes this activity and sends an empty permission
        // callback. It also either closes SettingsActivity, when that is the handler's activity and
        // the dialog is showing, or reports the back press.
        optinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    finish();
                    // getDialog returns the field assigned below, before show is called, so during
                    // a key event it refers to this same dialog.
                    if(ESDKPermissionHandler.getActivityContext() instanceof SettingsActivity
                            && getDialog() != null && getDialog().isShowing()) {
                        ESDKPermissionHandler.getActivityContext().finish();
                    } else {
                        // user pressed back on the optIn dialog, report it only once
                        if(!backPressed) {
                            ESDKStatsReceiver.broadcastOptinClick((Activity)fActivity, StatsEvent.OPTIN_BACK_PRESSED);
                            backPressed = true;
                        }
                    }
                    // The callback gets empty permission and result arrays on every back release,
                    // whichever branch ran above.
                    ESDKPermissionHandler.sendCallback(new String[] {}, new int[] {});
                }
                return true;
            }
        });
        // Assigned before the dialog is shown, so that the key listener and onDestroy can reach
        // it.
        this.dialog = optinDialog;

        // set the width of the device for proper layout
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The diagonal is worked out from the pixel counts and dpi. For example, 1080x1920 at
        // 400dpi gives 2.7 by 4.8 inches, a diagonal of about 5.51, so the dialog spans the full
        // width. 1600x2560 at 320dpi gives 5 by 8 inches, a diagonal of about 9.43, so the dialog
        // is 960px wide.
        float yInches = (dm.heightPixels / dm.ydpi);
        float xInches = (dm.widthPixels / dm.xdpi);
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        Logger.log("OptInActivity","optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
        if (diagonalInches >= 6.5) {
            // 6.5inch device or bigger
            optinDialog.getWindow().setLayout((int) (dm.widthPixels * .6), LayoutParams.WRAP_CONTENT);
            // show is skipped when the activity is already finishing.
            if(activity != null && !activity.isFinishing()) {
                optinDialog.show();
            }
        } else {
            // smaller device
            optinDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if(activity != null && !activity.isFinishing()) {
                optinDialog.show();
            }
        }

    }

    /**
     * Returns the currently held opt-in dialog.
     */
    public Dialog getDialog() {
        // Null when onCreate showed nothing because the opt-in was already handled or the type
        // matched no branch.
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Clears the handler's static optInHandled flag on every destroy, whichever way the
        // activity ended, and dismisses any held dialog so that it does not outlive the activity.
        ESDKPermissionHandler.optInHandled = false;
        if(dialog != null){
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Persists the user's choice and triggers the opt-in update.
     *
     * @param optInChoice - was Opt-In enabled (false = user rejects Opt-In, true = user accepts Opt-In)
     */
    public void saveOptInChoice(boolean optInChoice) {
        // All ten Setting flags take the same value. The update count is raised by one, for
        // example from 3 to 4, before the trigger runs. If the handler's activity is
        // SettingsActivity it is told to refresh, and only a decline goes on to handleOptOut.
        ClientConfig clientConfig = ConfigProvider.getInstance(this).getClientConfig();
        clientConfig.setSettings(new Setting(optInChoice, optInChoice, optInChoice, optInChoice, optInChoice,
                                                            optInChoice, optInChoice, optInChoice, optInChoice, optInChoice));

        clientConfig.setSettingUpdateCount(clientConfig.getSettingUpdateCount() + 1);
        OptInTrigger optInTrigger = new OptInTrigger();
        optInTrigger.trigger(this, "OptInActivity");
        Logger.log("OptInActivity", "TRIGGER FROM OPTIN ACTIVITY");
        if(ESDKPermissionHandler.getActivityContext() instanceof SettingsActivity) {
            ((SettingsActivity) ESDKPermissionHandler.getActivityContext()).refreshSettings();
        }
        if(!optInChoice) {
            ConfigProvider.getInstance(this).handleOptOut();
        }
    }
}
