/*
 * Draws a check box with a CheckBoxDrawable built in code rather than taken from a theme. Every
 * constructor calls applyStyle once the superclass is set up; it sizes the drawable from dp values
 * and colours it with the spinner colour from XMLAttributes. setCheckedImmediately changes the
 * checked state with the drawable's animation switched off, so the new state shows without a
 * transition.
 */
package com.dalvevo.android.ui.views.checkbox;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import core.CheckBoxDrawable;
import core.ViewUtils;

import com.dalvevo.android.XMLAttributes;

public class CheckBoxMaterial extends CompoundButton {

    public CheckBoxMaterial(Context context) {
        super(context);
        applyStyle(context);
    }

    public CheckBoxMaterial(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public CheckBoxMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }

    @TargetApi(21)
    public CheckBoxMaterial(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyStyle(context);
    }

    /**
     * The box is 16 dp and its bounds are twice that, so at density 2.0 the box is 32 px inside a
     * 64 by 64 px area with a 4 px stroke. Animation is off while the drawable is attached, so any
     * state it takes on then is drawn without animating, and it is turned back on for later
     * toggles.
     */
    protected void applyStyle(Context context) {
        int size = ViewUtils.dpToPx(16, context);
        CheckBoxDrawable drawable = new CheckBoxDrawable.Builder(context)
                .setColor(XMLAttributes.getInstance(context).getSpinnerColor())
                .setSize(size)
                .setWidth(size * 2)
                .setHeight(size * 2)
                .setStrokeWidth(ViewUtils.dpToPx(2, context))
                .build();
        // Tells the drawable whether it is being drawn in a layout editor rather than a running
        // app.
        drawable.setPreview(isInEditMode());
        drawable.setAnimationEnabled(false);
        setButtonDrawable(drawable);
        drawable.setAnimationEnabled(true);
    }

    /**
     * Does nothing below API 23, where getButtonDrawable does not exist, so the checked state does
     * not change there. If another drawable type has replaced the button drawable, the state is
     * set with that drawable's own behaviour.
     */
    public void setCheckedImmediately(boolean checked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getButtonDrawable() instanceof CheckBoxDrawable) {
                CheckBoxDrawable drawable = (CheckBoxDrawable) getButtonDrawable();
                drawable.setAnimationEnabled(false);
                setChecked(checked);
                drawable.setAnimationEnabled(true);
            } else {
                setChecked(checked);
            }
        }
    }

}
