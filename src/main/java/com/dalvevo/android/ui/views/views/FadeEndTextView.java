package com.dalvevo.android.ui.views.views;

import android.content.Context;
import android.widget.TextView;

/**
 * Single-line text that fades out at its end instead of being cut off or ellipsized.
 */
public class FadeEndTextView extends TextView {

    public FadeEndTextView(Context context) {
        super(context);
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength((int) (24 * context.getResources().getDisplayMetrics().density));
    }

    /** Only the end of the text fades. */
    @Override
    protected float getLeftFadingEdgeStrength() {
        return 0f;
    }
}
