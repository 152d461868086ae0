/*
 * Shows an icon as text drawn in the typeface supplied by ConfigProvider, so each glyph of that
 * font acts as an icon. Every constructor runs init, and the String constructor then sets the text
 * through setIcon. Size and colour are plain TextView text settings.
 */
package com.dalvevo.android.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import core.ConfigProvider;

@SuppressLint("AppCompatCustomView")
public class SvgFontView extends TextView {

    private int fontType;

    private int fontName;

    private int defaultDimension = 0;

    // Font type
    private int TYPE_BOLD = 1;

    private int TYPE_ITALIC = 2;

    // Font name
    private int FONT_ARIAL = 1;

    private int FONT_OPEN_SANS = 2;

    private boolean drawAsCircle = false;

    public SvgFontView(Context context) {
        super(context);
        init(null, 0);
    }

    public SvgFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SvgFontView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public SvgFontView(Context context, String svgUnicode) {
        super(context);
        init(null, 0);
        setIcon(svgUnicode);
    }

    /**
     * Initialize the view.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Runs after the superclass constructor, so the 30 dp default replaces any textSize given
        // in XML attributes; only a later setSize call changes it.
        setTypeface(ConfigProvider.getInstance(getContext()).getTypeface());
        setSize(30);
    }

    /**
     * The string is shown unchanged, so the glyph drawn is whatever the typeface maps those
     * characters to.
     */
    public void setIcon(String svgUnicode) {
        setText(svgUnicode);
    }

    /**
     * The size is in density-independent pixels: setSize(30) gives 30 dp text, which is 90 px on a
     * screen of density 3.0.
     */
    public void setSize(int dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public void setColor(int color) {
        setTextColor(color);
    }

    public void setDrawAsCircle(boolean drawAsCircle) {
        this.drawAsCircle = drawAsCircle;
    }
}
