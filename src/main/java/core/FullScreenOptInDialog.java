/*
 * Builds a white full-screen layout in code, with the opt-in message filling the space above a row
 * of two buttons, decline then accept. Both buttons call choose, which records the decision in
 * preferences, in ClientConfig and through OptInActivity.saveOptInChoice. choose then hands
 * control to ESDKPermissionHandler with the requestOnce flag and permissions kept from the
 * constructor. A cancel goes through the listener set in the constructor instead and stores no
 * choice.
 */
package core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevo.ESDK.OptInPresentationType;
import com.dalvevo.analytics.ESDKStatsReceiver;
import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.ui.SettingsActivity;
import com.dalvevo.permissions.ESDKPermissionHandler;
import com.dalvevo.permissions.OptInActivity;

import java.util.ArrayList;

/**
 * Full-screen form of the opt-in. Its buttons do what the buttons of
 * OptInActivity.showOptInDialog do: record that the opt-in was shown, store the choice, let the
 * permission handler go on, report the choice and close OptInActivity. Back closes OptInActivity
 * with an empty callback, as back on the opt-in dialog does.
 */
public class FullScreenOptInDialog extends Dialog {

    private final OptInActivity activity;
    private final boolean requestOnce;
    private final ArrayList<String> permissions;

    public FullScreenOptInDialog(OptInActivity activity, boolean requestOnce, ArrayList<String> permissions) {
        // A light full-screen theme with no title bar, so the layout covers the whole screen.
        super(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.requestOnce = requestOnce;
        this.permissions = permissions;
        StringResources strings = StringResources.getInstance();
        int padding = ViewUtils.dpToPx(20, activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(activity);
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        message.setText(String.format(strings.optInMessageFormat, ViewUtils.getAppName(activity)));
        // Zero height with weight 1 gives the message all the height the button row leaves.
        layout.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(activity);
        // Equal weights on zero widths split the row in half, with decline on the left.
        buttons.addView(createButton(strings.optInDeclineButton, false), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(createButton(strings.optInAcceptButton, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        layout.addView(buttons);
        setContentView(layout);

        // Runs when the dialog is cancelled, for example by back; unlike choose, it writes no
        // preference and sets no ClientConfig flag.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                FullScreenOptInDialog.this.activity.finish();
                ESDKStatsReceiver.broadcastOptinClick(FullScreenOptInDialog.this.activity, StatsEvent.OPTIN_BACK_PRESSED);
                ESDKPermissionHandler.sendCallback(new String[] {}, new int[] {});
            }
        });
    }

    private Button createButton(String text, final boolean accept) {
        Button button = new Button(activity);
        button.setText(text.toUpperCase());
        button.setTextColor(Color.parseColor("#009688"));
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(accept);
            }
        });
        return button;
    }

    private void choose(boolean accept) {
        AnalyticsTracker.trackEvent(activity, accept ? "optin_google_yes" : "optin_google_no");
        // commit writes synchronously, so the shown flag is stored before the permission handler
        // below runs.
        activity.getSharedPreferences("esdk", Context.MODE_PRIVATE).edit()
                .putBoolean("optInHasBeenShown", true)
                .commit();
        dismiss();

        ClientConfig config = ConfigProvider.getInstance(activity).getClientConfig();
        // Both flags come from one value, so exactly one of accepted and rejected ends up true.
        config.setOptInAccepted(accept);
        config.setOptInRejected(!accept);
        activity.saveOptInChoice(accept);
        // Hands the flow to the permission handler's own activity, with the requestOnce flag and
        // permissions given to the constructor.
        ESDKPermissionHandler.handlePermissionsAndSetup(ESDKPermissionHandler.getActivityContext(),
                requestOnce, permissions, OptInPresentationType.Dialog, "FullScreenOptInDialog");

        Activity handlerActivity = ESDKPermissionHandler.getActivityContext();
        boolean fromSettings = handlerActivity instanceof SettingsActivity;
        // A decline started from the settings screen also closes that screen; an accept leaves it
        // open.
        if (fromSettings && !accept) {
            handlerActivity.finish();
        }
        // Picks one of four events: an accept while the handler's activity is a SettingsActivity
        // gives OPTIN_ACCEPTED_IN_SETTINGS, and a decline from anywhere else gives OPTIN_DECLINED.
        String event = accept
                ? (fromSettings ? StatsEvent.OPTIN_ACCEPTED_IN_SETTINGS : StatsEvent.OPTIN_ACCEPTED)
                : (fromSettings ? StatsEvent.OPTIN_DECLINED_IN_SETTINGS : StatsEvent.OPTIN_DECLINED);
        ESDKStatsReceiver.broadcastOptinClick(activity, event);
        // OptInActivity is finished last, after the handler and the stats broadcast have used it.
        activity.finish();
    }
}
