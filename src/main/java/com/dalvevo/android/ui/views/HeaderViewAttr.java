package com.dalvevo.android.ui.views;

import android.graphics.Typeface;

/**
 * Text look of the header title and its save button: a Typeface style and a size in sp.
 */
public class HeaderViewAttr {

    private final int textStyle = Typeface.BOLD;
    private final float textSize = 18f;

    public int getTextStyle() {
        return textStyle;
    }

    public float getTextSize() {
        return textSize;
    }
}
