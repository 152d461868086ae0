package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import core.ViewUtils;

/**
 * One row of the call-window dialogs: a round marker (id 2002), a radio button (id 2000) and the
 * text (id 2001). SMS rows act on the tap itself, so they show no radio button. The row, not the
 * radio button, takes the clicks.
 */
public class WICListItemView extends LinearLayout {

    public WICListItemView(Context context, boolean isSms) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = ViewUtils.dpToPx(12, context);
        setPadding(padding, padding, padding, padding);

        View header = new View(context);
        header.setId(2002);
        int headerSize = ViewUtils.dpToPx(10, context);
        LayoutParams headerParams = new LayoutParams(headerSize, headerSize);
        headerParams.rightMargin = padding;
        header.setVisibility(GONE);
        addView(header, headerParams);

        RadioButton radioButton = new RadioButton(context);
        radioButton.setId(2000);
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        radioButton.setVisibility(isSms ? GONE : VISIBLE);
        addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setId(2001);
        textView.setTextSize(16);
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
