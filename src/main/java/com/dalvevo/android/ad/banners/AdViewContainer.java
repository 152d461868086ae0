/*
 * A FrameLayout inflated from XML attributes that reports itself empty when it holds no child
 * views.
 */
package com.dalvevo.android.ad.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdViewContainer extends FrameLayout {

    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }
}
