package com.dalvevo.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.Logger;
import core.StringResources;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;

/**
 * Dialog pieces of the SDK screens, built in code.
 */
public class Dialogs {

    public static class DialogHandler {

        private static final String TAG = "DialogHandler";
        private static final String BLOCK_QUESTION = "Block calls from %s?";
        private static final String BLOCK_BUTTON = "Block";

        /** Result of the reminder dialog: the delay in ms, or cancel. */
        public interface ReminderCallback {
            void onReminderSet(long millis);

            void onCancel();
        }

        /** Result of the SMS dialog: the chosen text ("##$" = write a custom message), or cancel. */
        public interface SMSCallback {
            void onSendSms(String message);

            void onCancel();
        }

        /** Told when the user confirms blocking the number. */
        public interface BlockCallback {
            void onBlock();
        }

        /**
         * Asks whether to block the caller shown as name. overOtherApps shows the dialog as an
         * overlay window (from the call window) instead of over an activity.
         */
        public static void showBlockDialog(Context context, String name, final BlockCallback callback,
                                           String contactKey, boolean overOtherApps) {
            Logger.d(TAG, "showBlockDialog name=" + name + ", contactKey=" + contactKey);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(String.format(BLOCK_QUESTION, name))
                    .setNegativeButton(StringResources.getInstance().cancelText, null)
                    .setPositiveButton(BLOCK_BUTTON, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            callback.onBlock();
                        }
                    })
                    .create();
            if (overOtherApps && dialog.getWindow() != null) {
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE);
            }
            dialog.show();
        }

        public static TextView createTitleView(Context context, String title) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
            int padding = ViewUtils.dpToPx(16, context);
            titleView.setPadding(padding, padding, padding, padding / 2);
            return titleView;
        }

        /** A right-aligned row for the dialog buttons. */
        public static LinearLayout createButtonLayout(Context context) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(50, context)));
            return layout;
        }

        public static Button createCancelButton(Context context) {
            return createButton(context, StringResources.getInstance().cancelText);
        }

        /** A flat text button that takes an equal share of the button row. */
        public static Button createButton(Context context, String text) {
            Button button = new Button(context);
            button.setText(text);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            return button;
        }
    }
}
