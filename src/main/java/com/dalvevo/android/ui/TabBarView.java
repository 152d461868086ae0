/*
 * Draws a two-tab selector bar in which each tab is a RelativeLayout holding a centered bold label
 * and an indicator strip along its bottom. Each constructor runs init, which builds both tabs,
 * paints the initial state through updateTabs and attaches the click handlers. The single flag
 * isTab1Active is the shared state: a click flips it only when the inactive tab is tapped. Then
 * updateTabs recolors the labels and swaps the indicators, and only after that is the optional
 * callback told which tab was chosen.
 */
package com.dalvevo.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.StringResources;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;

public class TabBarView extends LinearLayout {
    /**
     * Starts true, so tab 1 shows as active right after init; only the two click handlers change
     * it.
     */
    private boolean isTab1Active = true;
    private View tab1Indicator;
    private View tab2Indicator;
    private TextView tab1TextView, tab2TextView;
    private OnTabBarClickCallback callback;

    public interface OnTabBarClickCallback {
        void onTab1Selected();
        void onTab2Selected();
    }

    public TabBarView(Context context) {
        super(context);

        init(context);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * The three-argument LinearLayout constructor dates from API 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabBarView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, so this one must only be
     * used on such devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabBarView(Context context, AttributeSet attrs,
                      int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
    }

    /**
     * Each tab gets weight 1 with zero width, so the two tabs always split the bar's width in
     * half.
     */
    private void init(Context context) {
        // Bar height is item height minus 2 plus border width, in dp; for example, 48 and 2 give
        // 48 dp.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(XMLAttributes.getInstance(context).getItemHeight()
                        - 2
                        + XMLAttributes.getInstance(context).getBorderWidth(), context)));
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(XMLAttributes.getInstance(context).getMaskColor());

        RelativeLayout tab1Layout = new RelativeLayout(context);
        LinearLayout.LayoutParams tab1Params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        tab1Params.weight = 1;
        tab1Layout.setLayoutParams(tab1Params);
        tab1Layout.setClickable(true);
        ViewUtils.applySelectableBackground(context, tab1Layout);

        tab1TextView = new TextView(context);
        RelativeLayout.LayoutParams tab1TextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // RelativeLayout.TRUE enables the rule.
        tab1TextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab1TextView.setLayoutParams(tab1TextParams);
        tab1TextView.setGravity(Gravity.CENTER);
        tab1TextView.setTypeface(null, Typeface.BOLD);
        tab1TextView.setText(StringResources.getInstance().tab1Text);
        // The label size in dip is taken from the getLabelPadding value.
        tab1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getLabelPadding());
        tab1Layout.addView(tab1TextView);

        tab1Indicator = new View(context);
        // The indicator is border-width dp tall and pinned to the bottom; its visibility, not its
        // color, marks the active tab.
        RelativeLayout.LayoutParams tab1IndicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getBorderWidth(), context));
        tab1IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab1Indicator.setLayoutParams(tab1IndicatorParams);
        tab1Indicator.setBackgroundColor(XMLAttributes.getInstance(context).getTransparentColor());
        tab1Layout.addView(tab1Indicator);

        RelativeLayout tab2Layout = new RelativeLayout(context);
        LinearLayout.LayoutParams tab2Params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        tab2Params.weight = 1;
        tab2Layout.setLayoutParams(tab2Params);
        tab2Layout.setClickable(true);
        ViewUtils.applySelectableBackground(context, tab2Layout);

        tab2TextView = new TextView(context);
        RelativeLayout.LayoutParams tab2TextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tab2TextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab2TextView.setLayoutParams(tab2TextParams);
        tab2TextView.setGravity(Gravity.CENTER);
        tab2TextView.setText(StringResources.getInstance().tab2Text);
        tab2TextView.setTypeface(null, Typeface.BOLD);
        tab2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, XMLAttributes.getInstance(context).getLabelPadding());
        tab2Layout.addView(tab2TextView);

        tab2Indicator = new View(context);
        RelativeLayout.LayoutParams tab2IndicatorParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(XMLAttributes.getInstance(context).getBorderWidth(), context));
        tab2IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab2Indicator.setLayoutParams(tab2IndicatorParams);
        tab2Indicator.setBackgroundColor(XMLAttributes.getInstance(context).getTransparentColor());
        tab2Layout.addView(tab2Indicator);

        addView(tab1Layout);
        addView(tab2Layout);

        // Painted before the listeners are attached, so the initial state shows without any click.
        updateTabs(context);

        tab1Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing and fires no callback; the
                // callback always runs after the repaint.
                if (!isTab1Active) {
                    isTab1Active = true;
                    updateTabs(context);

                    if (callback != null) {
                        callback.onTab1Selected();
                    }
                }
            }
        });
        tab2Layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTab1Active) {
                    isTab1Active = false;
                    updateTabs(context);

                    if (callback != null) {
                        callback.onTab2Selected();
                    }
                }
            }
        });

        ViewUtils.applyRipple(context, tab1Layout, true);
        ViewUtils.applyRipple(context, tab2Layout, true);
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's space, so the tab contents don't shift
     * when the selection changes.
     */
    private void updateTabs(Context context) {
        if (isTab1Active) {
            tab1TextView.setTextColor(XMLAttributes.getInstance(context).getGradientColor());
            tab2TextView.setTextColor(XMLAttributes.getInstance(context).getTintColor());
            tab1Indicator.setVisibility(View.VISIBLE);
            tab2Indicator.setVisibility(View.INVISIBLE);
        } else {
            tab1TextView.setTextColor(XMLAttributes.getInstance(context).getTintColor());
            tab2TextView.setTextColor(XMLAttributes.getInstance(context).getGradientColor());
            tab1Indicator.setVisibility(View.INVISIBLE);
            tab2Indicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null is allowed: clicks then still switch and repaint the tabs, just without notifying
     * anyone.
     */
    public void setOnTabBarClickCallback(OnTabBarClickCallback callback) {
        this.callback = callback;
    }
}
