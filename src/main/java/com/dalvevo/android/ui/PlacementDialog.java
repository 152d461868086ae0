/*
 * Builds a placement picker dialog in code, where the user chooses top, center or bottom from
 * three clickable rows, each with a radio button. onCreate builds the whole view tree.
 * initializeView then reads the saved window location from the client config and checks the
 * matching button. Row taps go through onClick, which updates currentSelection and calls
 * setSwitches. The change button reports the index to the position listener, stores it, derives a
 * pixel Y position in saveWICPosition and dismisses. The API level picks either the material or
 * the framework radio-button trio, and setSwitches must repeat that same check.
 */
package com.dalvevo.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import core.StringResources;
import core.ViewUtils;
import core.ConfigProvider;

import com.dalvevo.android.ClientConfig;
import com.dalvevo.android.XMLAttributes;
import com.dalvevo.android.ui.Dialogs.DialogHandler;
import com.dalvevo.android.ui.views.radiobutton.RadioButtonMaterial;

import java.util.Arrays;

/**
 * The dialog is its own click listener, so one onClick serves the three rows and both buttons,
 * telling them apart by reference.
 */
public class PlacementDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = PlacementDialog.class.getSimpleName();

    public static final int SETTINGS_PLACEMENT_CENTER = 9002;
    public static final int SETTINGS_PLACEMENT_TOP = 9001;
    public static final int SETTINGS_PLACEMENT_BOTTOM = 9003;
    /**
     * Index used when the stored location is not one of 0, 1 or 2. Value 1 is the center row.
     */
    private static final int DEFAULT_PLACEMENT = 1;

    // Selection indices: 0 = top, 1 = center, 2 = bottom
    private static final Integer[] PLACEMENT_OPTIONS = {0, 1, 2};

    /**
     * Used for building every view, for dp conversions and for ConfigProvider lookups.
     */
    private Context context;

    private SettingsActivity.PositionListener positionListener;
    private Button cancelButton;
    private Button changeButton;

    private LinearLayout bottomItemLayout;
    private LinearLayout centerItemLayout;
    private LinearLayout topItemLayout;
    /**
     * Stays -1 only until onCreate calls initializeView, which always sets it to 0, 1 or 2. It
     * therefore holds a valid index before any click can reach onClick.
     */
    private int currentSelection = -1;

    /**
     * Only filled below API 21. On newer devices these stay null and the material trio is used
     * instead.
     */
    private RadioButton rButton1Old;
    private RadioButton rButton2Old;
    private RadioButton rButton3Old;

    /**
     * Only filled on API 21 and above, as chosen in getPlacementItemLayout.
     */
    private RadioButtonMaterial rButton1Mat;
    private RadioButtonMaterial rButton2Mat;
    private RadioButtonMaterial rButton3Mat;

    /**
     * Only keeps the references; no views exist until the framework calls onCreate.
     */
    public PlacementDialog(Context context, SettingsActivity.PositionListener positionListener) {
        super(context);
        this.context = context;
        this.positionListener = positionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);
        // The root and the header share the inactive color, so the header blends into the dialog
        // body.
        mainLayout.setBackgroundColor(XMLAttributes.getInstance(context).getInactiveColor());

        // Header
        TextView headerText = new TextView(context);
        headerText.setText(StringResources.getInstance().placementTitle);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getLogoSize());
        headerText.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
        // All four sides use getMarginLeft converted from dp to px and rounded up, e.g. 15 dp at
        // density 1.5 gives 22.5, then 23 px. With a null context the padding falls back to 0.
        headerText.setPadding(
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                        context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                        context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                        context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                        context.getResources().getDisplayMetrics())) : 0);
        headerText.setBackgroundColor(XMLAttributes.getInstance(context).getInactiveColor());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(headerText, params);

        // A divider separates the header from the options list.
        mainLayout.addView(getDivider(context));

        // Placement items layout
        ScrollView scrollView = new ScrollView(context);
        // The scroll view lets the three rows scroll when the window is too short to show them
        // all.
        RelativeLayout.LayoutParams scrollViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams innerLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The ids 9401, 9402 and 9403 must match the case labels in getPlacementItemLayout. Any
        // other id would build a row with no radio button, and setSwitches would then hit a null
        // field.
        topItemLayout = getPlacementItemLayout(context, StringResources.getInstance().placementTop, 9401);
        // Styling is applied to each row as a whole, which is also the view that receives the
        // click.
        ViewUtils.styleView(topItemLayout);
        innerLayout.addView(topItemLayout);
        innerLayout.addView(getDivider(context));

        centerItemLayout = getPlacementItemLayout(context, StringResources.getInstance().placementCenter, 9402);
        ViewUtils.styleView(centerItemLayout);
        innerLayout.addView(centerItemLayout);
        innerLayout.addView(getDivider(context));

        bottomItemLayout = getPlacementItemLayout(context, StringResources.getInstance().placementBottom, 9403);
        ViewUtils.styleView(bottomItemLayout);
        innerLayout.addView(bottomItemLayout);

        scrollView.addView(innerLayout, innerLayoutParams);

        mainLayout.addView(scrollView, scrollViewLayoutParams);

        // Buttons container
        LinearLayout bottomButtonLayout = DialogHandler.createButtonLayout(context);

        cancelButton = DialogHandler.createCancelButton(context);
        ViewUtils.styleView(cancelButton);
        cancelButton.setOnClickListener(this);
        bottomButtonLayout.addView(cancelButton);

        changeButton = DialogHandler.createButton(context, StringResources.getInstance().changeButtonText);
        ViewUtils.styleView(changeButton);
        changeButton.setOnClickListener(this);
        bottomButtonLayout.addView(changeButton);

        mainLayout.addView(bottomButtonLayout);

        // Android only accepts requestWindowFeature before content is set. Calling it after
        // setContentView throws, so it has to stay above that call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the dialog does not close it, so the choice is settled through the
        // cancel or change buttons.
        setCanceledOnTouchOutside(false);
        setContentView(mainLayout);
        // Must run after the rows are built, because setSwitches writes to the radio-button fields
        // that getPlacementItemLayout assigns.
        initializeView();
        // A transparent window background leaves mainLayout's own color as the only visible
        // backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // The width is the screen width minus 25 dp. For example, 1080 px at density 3 gives 1080
        // - 75 = 1005 px, leaving a small margin on each side.
        layoutParams.width = ViewUtils.getScreenWidth(context)
                - ViewUtils.dpToPx(25, context);
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Builds one horizontal row: a text filling the free width, then a radio button. The id both
     * tags the text and picks which radio-button field is created and stored.
     */
    private LinearLayout getPlacementItemLayout(Context context, String itemText, int id) {
        LinearLayout placementItemLayout = new LinearLayout(context);
        LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        placementItemLayout.setLayoutParams(itemLayoutParams);
        placementItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The row, not the radio button, is the click target, so onClick compares against the row
        // layouts.
        placementItemLayout.setOnClickListener(this);
        int itemPadding = ViewUtils.dpToPx(7, context);
        placementItemLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        placementItemLayout.setClickable(true);

        TextView placementText = new TextView(context);
        placementText.setId(id);
        placementText.setText(itemText);
        placementText.setTextColor(XMLAttributes.getInstance(context).getHoverColor());
        placementText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                XMLAttributes.getInstance(context).getSubtitleSize() + 2);

        // A width of 0 with weight 1 makes the text take all space the radio button leaves over,
        // pushing the button to the far end.
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParam.weight = 1.0f;
        // The padding order is left, top, right, bottom. The left and right sides use
        // getMarginLeft, while the top and bottom use getMarginRight.
        placementText.setPadding((context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginRight(),
                        context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginLeft(),
                        context.getResources().getDisplayMetrics())) : 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getMarginRight(),
                        context.getResources().getDisplayMetrics())) : 0);
        placementItemLayout.addView(placementText, textViewParam);

        LinearLayout.LayoutParams rbtnLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rbtnLayoutParam.gravity = Gravity.CENTER_VERTICAL;
        // This puts 10 dp, rounded up to whole pixels, on both sides of the radio button and no
        // vertical margin.
        rbtnLayoutParam.setMargins((context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics())) : 0, 0,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics())) : 0, 0);

        // The API level decides between RadioButtonMaterial and the framework RadioButton.
        // setSwitches must use the same threshold or it touches null fields.
        if (Build.VERSION.SDK_INT >= 21) {
            switch (id) {
                case 9401:
                    rButton1Mat = new RadioButtonMaterial(context);
                    rButton1Mat.setLayoutParams(rbtnLayoutParam);
                    // A non-clickable button does not take the tap, so the touch reaches the row's
                    // listener. The check state is then set only through setSwitches.
                    rButton1Mat.setClickable(false);
                    placementItemLayout.addView(rButton1Mat, rbtnLayoutParam);
                    break;
                case 9402:
                    rButton2Mat = new RadioButtonMaterial(context);
                    rButton2Mat.setLayoutParams(rbtnLayoutParam);
                    rButton2Mat.setClickable(false);
                    placementItemLayout.addView(rButton2Mat, rbtnLayoutParam);
                    break;
                case 9403:
                    rButton3Mat = new RadioButtonMaterial(context);
                    rButton3Mat.setLayoutParams(rbtnLayoutParam);
                    rButton3Mat.setClickable(false);
                    placementItemLayout.addView(rButton3Mat, rbtnLayoutParam);
                    break;
            }
        } else {
            switch (id) {
                case 9401:
                    rButton1Old = new RadioButton(context);
                    rButton1Old.setLayoutParams(rbtnLayoutParam);
                    rButton1Old.setClickable(false);
                    placementItemLayout.addView(rButton1Old, rbtnLayoutParam);
                    break;
                case 9402:
                    rButton2Old = new RadioButton(context);
                    rButton2Old.setLayoutParams(rbtnLayoutParam);
                    rButton2Old.setClickable(false);
                    placementItemLayout.addView(rButton2Old, rbtnLayoutParam);
                    break;
                case 9403:
                    rButton3Old = new RadioButton(context);
                    rButton3Old.setLayoutParams(rbtnLayoutParam);
                    rButton3Old.setClickable(false);
                    placementItemLayout.addView(rButton3Old, rbtnLayoutParam);
                    break;
            }
        }

        return placementItemLayout;
    }

    /**
     * The divider is 1 dp tall, rounded up so it stays at least 1 px on low densities. For
     * example, 0.75 px becomes 1.
     */
    private TextView getDivider(Context context) {
        TextView divider = new TextView(context);
        divider.setBackgroundColor(XMLAttributes.getInstance(context).getThumbColor());
        divider.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (context != null) ? (int) Math.ceil(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics())) : 0));
        return divider;
    }


    // Handles clicks on the placement items and the dialog buttons
    @Override
    public void onClick(View view) {
        // Row taps update the visible check marks and the pending index only. Nothing is saved
        // until the change button is pressed.
        if (view == topItemLayout) {
            setSwitches(0);
            currentSelection = 0;
        } else if (view == centerItemLayout) {
            setSwitches(1);
            currentSelection = 1;
        } else if (view == bottomItemLayout) {
            setSwitches(2);
            currentSelection = 2;
        } else if (view == changeButton) {
            // currentSelection is passed on as an index from 0 to 2. saveWICPosition is called
            // after the config write, and it reads the same index to compute the Y offset.
            positionListener.onPositionChanged(currentSelection);
            ConfigProvider.getInstance(context).getClientConfig().setWindowLocation(currentSelection);
            saveWICPosition();
            dismiss();
        } else if (view == cancelButton) {
            // Cancel discards any row taps made in this dialog, because nothing was written to the
            // config.
            dismiss();
        }
    }

    // Checks the radio button of the selected placement and unchecks the others
    private void setSwitches(int id) {
        // Each case sets all three buttons, so exactly one is checked afterwards. An id outside 0
        // to 2 leaves them unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            switch (id) {
                case 0:
                    rButton1Mat.setChecked(true);
                    rButton2Mat.setChecked(false);
                    rButton3Mat.setChecked(false);
                    break;
                case 1:
                    rButton1Mat.setChecked(false);
                    rButton2Mat.setChecked(true);
                    rButton3Mat.setChecked(false);
                    break;
                case 2:
                    rButton1Mat.setChecked(false);
                    rButton2Mat.setChecked(false);
                    rButton3Mat.setChecked(true);
                    break;
            }
        } else {
            switch (id) {
                case 0:
                    rButton1Old.setChecked(true);
                    rButton2Old.setChecked(false);
                    rButton3Old.setChecked(false);
                    break;
                case 1:
                    rButton1Old.setChecked(false);
                    rButton2Old.setChecked(true);
                    rButton3Old.setChecked(false);
                    break;
                case 2:
                    rButton1Old.setChecked(false);
                    rButton2Old.setChecked(false);
                    rButton3Old.setChecked(true);
                    break;
            }
        }
    }

    private void initializeView() {
        // Loads the saved location so that reopening the dialog shows the previous choice as
        // checked.
        int savedPlacementId = ConfigProvider.getInstance(context).getClientConfig().getWindowLocation();
        // The int is autoboxed and matched with equals against the Integer array. A stored value
        // such as -1 or 5 therefore falls back to DEFAULT_PLACEMENT, the center row.
        if (!Arrays.asList(PLACEMENT_OPTIONS).contains(savedPlacementId)) {
            currentSelection = DEFAULT_PLACEMENT;
        } else {
            currentSelection = savedPlacementId;
        }
        // After this call exactly one radio button is checked, even on first use with no valid
        // saved value.
        setSwitches(currentSelection);
    }

    /**
     * Turns the chosen index into a vertical pixel position stored in the client config. It also
     * records that this location came from this dialog and not from the window itself.
     */
    private void saveWICPosition() {
        Point size = new Point();
        // The full display height in pixels is the base for the center and bottom positions.
        getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        int height = size.y;
        // The bottom position is the display height minus 50 dp. For example, 1920 px at density 3
        // gives 1920 - 150 = 1770.
        int heightWithoutOffsets = height - ViewUtils.dpToPx(50, context);
        // A height of 220 dp is used to center the window. At density 3 it is 660 px, so the
        // center case gives 1920 / 2 - 660 / 2 = 960 - 330 = 630.
        int wicDialog = ViewUtils.dpToPx(220, context);
        ClientConfig clientConfig = ConfigProvider.getInstance(context).getClientConfig();
        // The flag is cleared before the Y value is written, so the stored position is marked as
        // set from this dialog.
        clientConfig.setWindowLastLocationSetFromWic(false);
        switch (currentSelection) {
            case 0:
                // Top does not use the display height; its offset comes straight from
                // ViewUtils.getTopOffset.
                clientConfig.setWicPositionY(ViewUtils.getTopOffset(context));
                break;
            case 1:
                clientConfig.setWicPositionY(height / 2 - wicDialog / 2);
                break;
            case 2:
                clientConfig.setWicPositionY(heightWithoutOffsets);
                break;
        }
    }
}
