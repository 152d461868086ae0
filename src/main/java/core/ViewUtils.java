package core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.CallerIdActivity;
import com.dalvevo.android.ui.views.SvgFontView;
import com.dalvevo.data.Search;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measuring and styling helpers for the views the SDK builds in code.
 */
public class ViewUtils {

    /** Request code of the phone permission request made from the after-call screen. */
    public static final int PHONE_PERMISSION_REQUEST = 68;

    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    public static int dpToPx(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Gives the view an id no other generated id uses (same scheme as View.generateViewId). */
    public static void assignId(View view) {
        for (;;) {
            int id = nextViewId.get();
            int next = id + 1;
            // ids above 0x00FFFFFF are reserved for aapt-generated ids
            if (next > 0x00FFFFFF) {
                next = 1;
            }
            if (nextViewId.compareAndSet(id, next)) {
                view.setId(id);
                return;
            }
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the status bar, the highest a window can be placed under it. */
    public static int getTopOffset(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : dpToPx(24, context);
    }

    /** The color with its alpha multiplied by factor (0..1). */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int adjustColor(int color, float factor) {
        return adjustAlpha(color, factor);
    }

    public static Drawable createPressedStateDrawable(int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    public static Drawable createDrawable(String pressedColor, String normalColor) {
        return createPressedStateDrawable(Color.parseColor(pressedColor), Color.parseColor(normalColor));
    }

    /** A ripple of rippleColor over normalColor; before Lollipop a pressed-state drawable. */
    public static Drawable createRipple(int rippleColor, int normalColor) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(normalColor), null);
        }
        return createPressedStateDrawable(rippleColor, normalColor);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Draws a touch ripple over the view, leaving its background as it is (API 23+, earlier
     * versions keep the view unchanged). bounded: the ripple stays within the view's bounds.
     */
    public static void applyRipple(Context context, View view, boolean bounded) {
        if (Build.VERSION.SDK_INT >= 23) {
            int color = adjustAlpha(XMLAttributes.getInstance(context).getPressedColor(), 0.5f);
            Drawable mask = bounded ? new ColorDrawable(Color.WHITE) : null;
            view.setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, mask));
        }
    }

    /** The platform's selectable-item background (the theme's touch feedback). */
    public static void applySelectableBackground(Context context, View view) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setBackground(a.getDrawable(0));
        a.recycle();
    }

    public static void styleButton(Button button, Drawable background) {
        setBackground(button, background);
        button.setPadding(dpToPx(12, button.getContext()), dpToPx(8, button.getContext()),
                dpToPx(12, button.getContext()), dpToPx(8, button.getContext()));
    }

    public static void styleButton(Context context, Button button) {
        styleButton(button, createPressedStateDrawable(XMLAttributes.getInstance(context).getPressedColor(),
                Color.TRANSPARENT));
    }

    /** Transparent background that shows the pressed color while touched. */
    public static void styleView(View view) {
        setBackground(view, createPressedStateDrawable(
                XMLAttributes.getInstance(view.getContext()).getPressedColor(), Color.TRANSPARENT));
    }

    public static void styleIcon(Context context, SvgFontView icon) {
        icon.setGravity(Gravity.CENTER);
        icon.setIncludeFontPadding(false);
    }

    /** Centers the icon glyph; clickable icons also get a borderless ripple. */
    public static void setIconStyle(Context context, SvgFontView icon, boolean clickable) {
        styleIcon(context, icon);
        if (clickable) {
            applyRipple(context, icon, false);
        }
    }

    public static String getAppName(Context context) {
        return XMLAttributes.getInstance(context).getAppName();
    }

    /** Title of the SDK's own screens: the host app's name. */
    public static String getTitle(Context context) {
        return getAppName(context);
    }

    /** Key of a number in the block list: the cleaned form CallerIdActivity stores. */
    public static String buildBlockKey(Context context, String number, Search search) {
        return CallerIdActivity.cleanPhoneNumber(context, number);
    }

    /** Current time in milliseconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Explains why the phone permission is needed; Continue asks for it again from the given
     * activity.
     */
    public static void showRationale(final Activity activity) {
        StringResources strings = StringResources.getInstance();
        new AlertDialog.Builder(activity)
                .setMessage(strings.permissionExplanation)
                .setPositiveButton(strings.continueLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton(strings.cancelLabel, null)
                .show();
    }
}
