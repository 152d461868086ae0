package com.dalvevo.android.ad;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the native-ad views. A subclass builds its child views in initViews() and fills them
 * from the network's ad object in populateAd(). clickZone says which part takes the ad click:
 * 1 the whole view, 2 the text wrapper, 3 the button.
 */
public abstract class AbstractNativeAd extends RelativeLayout {

    protected Context context;
    protected int clickZone;

    public AbstractNativeAd(Context context) {
        super(context);
        this.context = context;
    }

    public void setClickZone(int clickZone) {
        this.clickZone = clickZone;
    }

    public abstract void initViews();

    public abstract void populateAd(Object ad);
}
