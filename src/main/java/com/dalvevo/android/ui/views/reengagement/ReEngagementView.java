/*
 * Builds a re-engagement row inside a LinearLayout from a ReEngagement and the Intent that opened
 * the screen. Construction runs init once. Banner types become one clickable image that stretches
 * to fill the row. The other types become a row holding a logo, the message text and a go-to-app
 * button. Clicking the image or the button starts the host app's launch activity, with the
 * engagement's prefix path as its data. It also records an event through sendTrackingInfo, which
 * reads the "search" and "missedCall" extras from the intent. The children are built only at
 * construction.
 */
package com.dalvevo.android.ui.views.reengagement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.StringResources;
import core.ConfigProvider;
import core.Logger;

import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.contact.ContactApi;
import com.dalvevo.android.db.dao.Bo;
import com.dalvevo.android.db.dao.EventModel;
import com.dalvevo.data.Item;
import com.dalvevo.data.ReEngagement;
import com.dalvevo.data.Search;

import java.util.Calendar;
import java.util.TimeZone;

public class ReEngagementView extends LinearLayout {

    private static final String TAG = ReEngagementView.class.getSimpleName();

    /**
     * Read twice: once in init to choose and fill the layout, and again at click time for the data
     * URI and the event id.
     */
    private ReEngagement reEngagement;

    private ImageView imageView;

    /**
     * Its extras are read only at click time. sendTrackingInfo dereferences it without a null
     * check, so it must be non-null by the time a click happens.
     */
    private Intent intent;

    private TextView textView;

    /**
     * The four padding values are set in init: 10 dp left and right for the two text types, and
     * zero on every side for the others.
     */
    private int paddingLeft;

    private int paddingTop;

    private int paddingRight;

    private int paddingBottom;

    private Button gotoAppBtn;

    private Context context;

    /**
     * 95 dp converted to pixels, or 0 when there is no context. It is the height of the row and of
     * the logo and text children.
     */
    private int height;

    /**
     * The fields are assigned before init because init reads reEngagement. A null reEngagement
     * leaves the view with no children.
     */
    public ReEngagementView(Context c, ReEngagement reEngagement, Intent i) {
        super(c);
        context = c;
        this.reEngagement = reEngagement;
        intent = i;
        init(c, null);
    }

    public ReEngagementView(Context c, AttributeSet attrs, ReEngagement reEngagement, Intent i) {
        super(c, attrs);
        context = c;
        intent = i;
        this.reEngagement = reEngagement;
        init(c, attrs);
    }

    /**
     * Only the field is replaced and init does not run again, so the children stay as they were
     * built. Click handlers and sendTrackingInfo read the field at click time and so use the new
     * object.
     */
    public void setReEngagement(ReEngagement reEngagement) {
        this.reEngagement = reEngagement;
    }

    private void init(final Context context, AttributeSet attrs) {

        if (reEngagement != null) {

            Logger.log(TAG, "Re-Engagement: " + reEngagement);

            // Rounded up with ceil: at density 2.625, 95 dp is 249.375 px, which gives 250 px.
            // Every dp conversion in this class rounds the same way and gives 0 when there is no
            // context.
            height = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, context.getResources().getDisplayMetrics())) : 0;

            if (reEngagement.getType() == ReEngagement.EngagementType.DYNAMIC_TEXT || reEngagement.getType() == ReEngagement.EngagementType.STATIC_TEXT) {
                paddingLeft = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0;
                paddingTop = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics())) : 0;
                paddingRight = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0;
                paddingBottom = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics())) : 0;
            } else {
                paddingLeft = 0;
                paddingTop = 0;
                paddingRight = 0;
                paddingBottom = 0;
            }

            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            setBackgroundColor(Color.TRANSPARENT);

            // For the non-banner types this is replaced by MATCH_PARENT height further down.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));


            if (Boolean.valueOf(false)) {
                imageView.setContentDescription("Developer Image");
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setClickable(true);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PackageManager packageManager = getContext().getPackageManager();
                        try {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(getContext().getPackageName());
                            if (launchIntent == null) {
                                throw new PackageManager.NameNotFoundException(); // no activity can handle this intent
                            }
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            launchIntent.setData(Uri.parse(reEngagement.getPrefixPath()));
                            getContext().startActivity(launchIntent);

                            sendTrackingInfo();
                        } catch (PackageManager.NameNotFoundException e) {
                            // unhandled exception
                        }
                    }
                });

                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            // getBitmapBytes must be non-null here, because its length is read directly. If the
            // bytes cannot be decoded, decodeByteArray returns null and the image stays empty.
            // FIT_XY stretches the image to the row without keeping its aspect ratio.
            if (reEngagement.getType() == ReEngagement.EngagementType.DYNAMIC_BANNER || reEngagement.getType() == ReEngagement.EngagementType.STATIC_BANNER) {
                byte[] bitmapBytes;
                imageView = new ImageView(context);

                bitmapBytes = reEngagement.getBitmapBytes();
                Bitmap bmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                imageView.setImageBitmap(bmp);

                Logger.log(TAG, "ReEngagement bmp length: " + bitmapBytes.length);

                imageView.setContentDescription("Developer Image");
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setClickable(true);
                // The event is recorded only after startActivity returns. If the app has no launch
                // intent, the thrown NameNotFoundException is caught, nothing starts and no event
                // is recorded.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        PackageManager packageManager = getContext().getPackageManager();
                        try {
                            Intent launchIntent = packageManager.getLaunchIntentForPackage(getContext().getPackageName());

                            if (launchIntent == null) {
                                throw new PackageManager.NameNotFoundException(); // no activity can handle this intent
                            }
                            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            // The prefix path travels as the intent's data, so the launched
                            // activity reads it through getData().
                            launchIntent.setData(Uri.parse(reEngagement.getPrefixPath()));
                            getContext().startActivity(launchIntent);

                            sendTrackingInfo();
                        } catch (PackageManager.NameNotFoundException e) {
                            // unhandled exception
                        }
                    }
                });

                addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                // The row takes its parent's height, while the logo and text children keep the 95
                // dp height and the button keeps 40 dp.
                setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                setBackgroundColor(Color.TRANSPARENT);

                // Set only when a user logo name is configured but no drawable resource has that
                // name.
                Boolean useDefaultBitmap = false;

                imageView = new ImageView(context);
                byte[] bitmapBytes;
                // The logo comes from the first source available: the engagement's own bitmap,
                // then the named drawable resource, then the logo bytes from XMLAttributes.
                if (this.reEngagement.hasBitmap()) {
                    bitmapBytes = reEngagement.getBitmapBytes();
                    Bitmap bmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    imageView.setImageBitmap(bmp);

                } else if (XMLAttributes.getInstance(context).hasUserLogo()) {
                    // getIdentifier returns 0 when no drawable of that name exists in the app
                    // package.
                    int id = getResources().getIdentifier(XMLAttributes.getInstance(context).getUserLogo(),
                            "drawable", getContext().getPackageName());
                    if (id != 0){
                        imageView.setImageResource(id);
                    }else{
                        useDefaultBitmap = true;
                    }
                } else {
                    bitmapBytes = XMLAttributes.getInstance(context).getLogoBytes();
                    Bitmap bmp = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                    imageView.setImageBitmap(bmp);
                }

                imageView.setContentDescription("Developer Image");
                imageView.setPadding(0, 0, context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics())) : 0, 0);

                // A zero width lets the weights split the space. The button has a fixed width, so
                // it is sized first. For example, a 360 dp row minus 20 dp of padding minus the 90
                // dp button leaves 250 dp: about 83 dp for the logo and 167 dp for the text.
                LayoutParams layoutParamsImageView = new LayoutParams(0, height);
                layoutParamsImageView.weight = 1;

                imageView.setClickable(false);

                // useDefaultBitmap is only set when hasBitmap() is false, so the logo is left out
                // exactly when the named drawable is missing. The text then takes all of the
                // remaining width.
                if(this.reEngagement.hasBitmap() || !useDefaultBitmap) {
                    addView(imageView, layoutParamsImageView);
                }

                textView = new TextView(context);

                textView.setText(reEngagement.getMessage());
                textView.setPadding(0, 0, context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics())) : 0, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                textView.setTextColor(XMLAttributes.getInstance(context).getTitleColor());
                textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                LayoutParams layoutParamsTextView = new LayoutParams(0, height);
                layoutParamsTextView.weight = 2;

                addView(textView, layoutParamsTextView);

                // attrs are passed on, so the XML attributes given to this view also style the
                // button.
                gotoAppBtn = createGoToAppButton(context, attrs);

                gotoAppBtn.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0,
                        context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0,
                        context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0,
                        context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0);

                LayoutParams layoutParamsGotoAppBtn = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                layoutParamsGotoAppBtn.weight = 1;

                // The button is a fixed 90 by 40 dp, which does not depend on the weights of the
                // other children.
                LayoutParams layoutParamsGv = new LayoutParams(getContext() != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getContext().getResources().getDisplayMetrics())) : 0, getContext() != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics())) : 0);

                addView(gotoAppBtn, layoutParamsGv);
            }
        }
    }

    private Button createGoToAppButton(Context context, AttributeSet attrs) {
        Button gotoAppBtn = new Button(context, attrs);

        gotoAppBtn.setText("Go to app");
        gotoAppBtn.setContentDescription("Go to app button");
        gotoAppBtn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        gotoAppBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context).getTitleSize());
        // This runs after the literal label, so the text shown is goToAppLabel from
        // StringResources.
        gotoAppBtn.setText(StringResources.getInstance().goToAppLabel);
        gotoAppBtn.setGravity(Gravity.CENTER);

        gotoAppBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager packageManager = getContext().getPackageManager();
                try {
                    // Here tracking runs before the launch intent is looked up, so an event is
                    // recorded even when no launch intent exists. The image click works the other
                    // way round.
                    sendTrackingInfo();

                    Intent launchIntent = packageManager.getLaunchIntentForPackage(getContext().getPackageName());

                    if (launchIntent == null) {
                        throw new PackageManager.NameNotFoundException(); // no activity can handle this intent
                    }
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setData(Uri.parse(reEngagement.getPrefixPath()));
                    getContext().startActivity(launchIntent);


                } catch (PackageManager.NameNotFoundException e) {
                    // unhandled exception
                }
            }
        });

        return gotoAppBtn;
    }

    /**
     * The pressed state is added first because StateListDrawable uses the first state set that
     * matches. A pressed, enabled button matches both sets, so the reverse order would never show
     * the pressed gradient. Both gradients have a 1 dp border in borderColor.
     */
    private StateListDrawable createButtonBg(Context context, int[] colors, int[] pressedColors, int borderColor, float cornerRadius) {
        GradientDrawable enabledGD = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        enabledGD.setShape(GradientDrawable.RECTANGLE);
        enabledGD.setStroke(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) : 0, borderColor);
        enabledGD.setCornerRadius(cornerRadius);

        GradientDrawable pressedGD = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, pressedColors);
        pressedGD.setShape(GradientDrawable.RECTANGLE);
        pressedGD.setStroke(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) : 0, borderColor);
        pressedGD.setCornerRadius(cornerRadius);

        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedGD);
        sld.addState(new int[]{android.R.attr.state_enabled}, enabledGD);

        return sld;
    }

    /**
     * Reads the first item of the "search" extra, and the "missedCall" extra with a default of
     * false. A missed call is recorded on the MISSED screen, anything else on COMPLETED.
     */
    private void sendTrackingInfo() {

        Item item = Search.getFirstItem((Search) intent.getSerializableExtra("search"));

        boolean missedCall = intent.getBooleanExtra("missedCall", false);

        // Only the first phone of the first item is used. Without an item or a phone, no event is
        // stored.
        String phoneNumberString = item != null && item.getPhones() != null && item.getPhones().size() > 0
                ? item.getPhones().get(0).getNumber() : null;

        // isAknown is true only when that number matches an existing contact.
        boolean isAknown = phoneNumberString != null && ContactApi.getApi().getContactByPhone(getContext(), phoneNumberString) != null;

        boolean isBusiness = item != null && item.isBusiness();

        boolean isIncoming = ConfigProvider.getInstance(
                context.getApplicationContext()).getPreferences().isIncoming();

        // DATE_FORMAT is a static formatter shared across the class. Its zone is set to UTC on
        // every call before formatting, so the stored time is UTC whatever the device's time zone.
        EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateUTC = EventModel.DATE_FORMAT.format(Calendar.getInstance().getTime());

        if(phoneNumberString != null) {

            Bo.getInstance(context.getApplicationContext())
                    .insertEvent(new EventModel((missedCall) ? EventModel.Screen.MISSED : EventModel.Screen.COMPLETED,
                            isBusiness, isIncoming, isAknown, EventModel.Action.REENGAGE, dateUTC,
                            reEngagement.getId(), ""));
        }
    }
}
