/*
 * Draws a radio button with a RadioButtonDrawable built in code. Every constructor calls
 * applyStyle once the superclass is set up. toggle is overridden so that a click can check the
 * button but never uncheck it, so unchecking has to go through setChecked or
 * setCheckedImmediately. setCheckedImmediately changes the state with the drawable's animation
 * switched off.
 */
package com.dalvevo.android.ui.views.radiobutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import core.ViewUtils;
import core.RadioButtonDrawable;

public class RadioButtonMaterial extends CompoundButton {

    public RadioButtonMaterial(Context context) {
        super(context);
        applyStyle(context);
    }

    public RadioButtonMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    @TargetApi(21)
    public RadioButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context);
    }

    protected void applyStyle(Context context) {
        // The bounds are 24 dp square, with a 9 dp outer radius, a 5 dp inner dot and a 2 dp
        // stroke. At density 2.0 that is 48 px bounds, an 18 px ring radius, a 10 px dot and a 4
        // px stroke. Animation is disabled only while the drawable is attached.
        int size = ViewUtils.dpToPx(24, context);
        RadioButtonDrawable drawable = new RadioButtonDrawable.Builder(context)
                .setRadius(ViewUtils.dpToPx(9, context))
                .setInnerRadius(ViewUtils.dpToPx(5, context))
                .setWidth(size)
                .setHeight(size)
                .setStrokeWidth(ViewUtils.dpToPx(2, context))
                .build();
        drawable.setPreview(isInEditMode());
        drawable.setAnimationEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimationEnabled(true);
    }

    @Override
    public void toggle() {
        // Calls super only when the button is unchecked, so clicking a checked button leaves it
        // checked.
        if (!isChecked()) {
            super.toggle();
        }
    }

    /**
     * Does nothing below API 23 (M). There the checked state is left as it was.
     */
    public void setCheckedImmediately(boolean checked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getButtonDrawable() instanceof RadioButtonDrawable) {
                RadioButtonDrawable drawable = (RadioButtonDrawable) getButtonDrawable();
                drawable.setAnimationEnabled(false);
                setChecked(checked);
                drawable.setAnimationEnabled(true);
            } else {
                setChecked(checked);
            }
        }
    }

}
