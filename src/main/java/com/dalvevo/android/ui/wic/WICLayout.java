package com.dalvevo.android.ui.wic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.ConfigProvider;
import core.Logger;
import core.MenuItem2;
import core.PermissionInfo;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.Dialogs.DialogHandler;
import com.dalvevo.android.ui.QuickActionView;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.permissions.PermissionCheckActivity;

import java.util.ArrayList;

/**
 * The window shown over other apps while a call rings: caller name, description and data source,
 * and the call actions SMS reply, mute, call-back reminder and hang up. The window sits at the top,
 * center or bottom (ClientConfig window location). An SMS reply without SEND_SMS permission goes
 * through PermissionCheckActivity, which hands the result back through handleSMS.
 */
public class WICLayout extends AbstractWIC {

    private static WICLayout instance;

    /** Result of the custom SMS dialog: the typed text, or cancel. */
    public interface CustomSmsCallback {
        void onSend(String message);

        void onCancel();
    }

    private final Context context;
    private final String phoneNumber;
    private View dialog;
    private String pendingSms;

    public static WICLayout getInstance() {
        return instance;
    }

    /** Shows the call window for the number, replacing one already shown. */
    public static void show(Context context, String phoneNumber) {
        if (instance != null) {
            instance.close();
        }
        WICLayout layout = new WICLayout(context.getApplicationContext(), phoneNumber);
        int location = ConfigProvider.getInstance(context).getConfig().getWindowLocation();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        params.gravity = location == 0 ? Gravity.TOP : location == 2 ? Gravity.BOTTOM : Gravity.CENTER;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
        instance = layout;
    }

    private WICLayout(Context context, String phoneNumber) {
        super(context);
        this.context = context;
        this.phoneNumber = phoneNumber;
        setupLayout(context);
    }

    /** Removes the window. */
    public void close() {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(this);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void setupLayout(Context context) {
        XMLAttributes xml = XMLAttributes.getInstance(context);
        // Opaque, light behind the text colours: the window covers whatever is behind it.
        setBackgroundColor(xml.getPrimaryColor());
        int padding = ViewUtils.dpToPx(10, context);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        LinearLayout callerRow = new LinearLayout(context);
        callerRow.setPadding(padding, padding, padding, padding);
        contactImageView = new ImageView(context);
        int imageSize = ViewUtils.dpToPx(48, context);
        callerRow.addView(contactImageView, new LinearLayout.LayoutParams(imageSize, imageSize));

        callerTextLayout = new LinearLayout(context);
        callerTextLayout.setOrientation(LinearLayout.VERTICAL);
        callerTextLayout.setPadding(padding, 0, 0, 0);
        callerNameTextEdit = createText(context, 18, xml.getTextColor());
        callerDescriptionTextEdit = createText(context, 14, xml.getTextColor());
        foundInTextView = createText(context, 12, xml.getCaptionColor());
        dataSourceTextView = createText(context, 12, xml.getCaptionColor());
        appNameTextView = createText(context, 12, xml.getCaptionColor());
        appNameTextView.setText(ViewUtils.getAppName(context));
        callerTextLayout.addView(callerNameTextEdit);
        callerTextLayout.addView(callerDescriptionTextEdit);
        callerTextLayout.addView(foundInTextView);
        callerTextLayout.addView(dataSourceTextView);
        callerTextLayout.addView(appNameTextView);
        callerRow.addView(callerTextLayout);
        content.addView(callerRow);

        ArrayList<MenuItem2> menu = new ArrayList<MenuItem2>();
        menu.add(new MenuItem2(QuickActionView.MENU_WIC_SMS, "SMS"));
        menu.add(new MenuItem2(QuickActionView.MENU_WIC_MUTE, "Mute"));
        menu.add(new MenuItem2(QuickActionView.MENU_WIC_REMINDER, "Reminder"));
        menu.add(new MenuItem2(QuickActionView.MENU_WIC_HANGUP, "Hang up"));
        content.addView(new QuickActionView(context, menu, null, new CallActions()));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setCallerName(phoneNumber);
    }

    private static TextView createText(Context context, int sp, int color) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(color);
        return text;
    }

    @Override
    public void setCallerName(String name) {
        callerName = name;
        callerNameTextEdit.setText(name != null ? splitStringEvery(name, maxNumbersOfCharsOnLine) : "");
    }

    @Override
    public void setCallerDescription(String description) {
        callerDescription = description;
        callerDescriptionTextEdit.setText(description != null ? splitStringEvery(description, maxNumbersOfCharsOnLine) : "");
    }

    @Override
    public void setDataSource(String dataSource, String dataSourceVersion) {
        this.dataSource = dataSource;
        dataSourceTextView.setText(dataSourceVersion != null ? dataSource + " " + dataSourceVersion : dataSource);
    }

    /**
     * Result of the SEND_SMS request started for a reply: 0 granted sends the waiting reply; -1
     * none, 1 denied and 2 denied forever drop it.
     */
    public void handleSMS(int smsStatus) {
        Logger.d(TAG, "handleSMS smsStatus=" + smsStatus);
        if (smsStatus == 0 && pendingSms != null) {
            sendSms(pendingSms);
        }
        pendingSms = null;
        closeDialog();
    }

    private void showDialog(View view) {
        closeDialog();
        dialog = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void closeDialog() {
        if (dialog != null) {
            removeView(dialog);
            dialog = null;
        }
    }

    /** Sends the reply, or asks for SEND_SMS first and keeps the reply until handleSMS. */
    private void sendSms(String message) {
        context.getSharedPreferences("esdk", Context.MODE_PRIVATE).edit().putString("lastSmsMessageSent", message).apply();
        if (!PermissionInfo.isGranted(context, "android.permission.SEND_SMS")) {
            pendingSms = message;
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("android.permission.SEND_SMS");
            Intent intent = new Intent(context, PermissionCheckActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("esdkPermissions", permissions);
            intent.putExtra("handleSms", true);
            context.startActivity(intent);
            return;
        }
        SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, null, null);
        closeDialog();
    }

    private class CallActions implements QuickActionView.QuickActionListener {

        @Override
        public void onSms() {
            showDialog(new DialogLayout(context, new DialogHandler.SMSCallback() {
                @Override
                public void onSendSms(String message) {
                    // "##$" is the custom-message row: the text is typed in the next dialog.
                    if ("##$".equals(message)) {
                        showDialog(new WICCustomSmsDialog(context, new CustomSmsCallback() {
                            @Override
                            public void onSend(String text) {
                                sendSms(text);
                            }

                            @Override
                            public void onCancel() {
                                closeDialog();
                            }
                        }));
                    } else {
                        sendSms(message);
                    }
                }

                @Override
                public void onCancel() {
                    closeDialog();
                }
            }));
        }

        @Override
        public void onWicMute() {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, 0);
        }

        /** The reminder opens the dialer with the number when it is due. */
        @Override
        public void onWicReminder() {
            showDialog(new DialogLayout(context, new DialogHandler.ReminderCallback() {
                @Override
                public void onReminderSet(long millis) {
                    Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                    dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pending = PendingIntent.getActivity(context, phoneNumber.hashCode(), dial,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                            .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pending);
                    closeDialog();
                }

                @Override
                public void onCancel() {
                    closeDialog();
                }
            }));
        }

        /** Ends the call where the app may (API 28+, ANSWER_PHONE_CALLS), and closes the window. */
        @Override
        public void onWicHangup() {
            if (Build.VERSION.SDK_INT >= 28 && PermissionInfo.isGranted(context, "android.permission.ANSWER_PHONE_CALLS")) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
            close();
        }

        /** Call, save, edit and block are not in the call window's menu. */
        @Override
        public void onCall() {
        }

        @Override
        public void onSave() {
        }

        @Override
        public void onEdit() {
        }

        @Override
        public void onBlock(SvgFontView view) {
        }
    }
}
