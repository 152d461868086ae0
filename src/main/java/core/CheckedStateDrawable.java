/*
 * Subclasses draw one frame for a given checked amount, and this base class turns state changes
 * into that amount. onStateChange watches for state_checked, stores the new state and stamps the
 * start time. draw then works out the progress since that time and hands the subclass the amount
 * toward the current state. It keeps invalidating itself until the 150 ms are over.
 */
package core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * What the SDK's check box and radio button drawables share: they follow the view's checked state
 * and, with animation enabled, move between unchecked and checked over 150 ms.
 */
abstract class CheckedStateDrawable extends Drawable {

    private static final long ANIMATION_MS = 150;
    static final int UNCHECKED_COLOR = 0xFF757575;

    /**
     * Shared with the subclasses, which set style, colour and alpha before each shape they draw.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    boolean checked;
    private boolean preview;
    private boolean animationEnabled = true;
    private long animationStart;

    CheckedStateDrawable(int width, int height, int strokeWidth) {
        this.width = width;
        this.height = height;
        paint.setStrokeWidth(strokeWidth);
    }

    /** Draws the state; checkedAmount goes from 0 (unchecked) to 1 (checked). */
    abstract void draw(Canvas canvas, float checkedAmount);

    /** In a layout editor nothing is animated. */
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowChecked = false;
        for (int s : state) {
            if (s == android.R.attr.state_checked) {
                nowChecked = true;
            }
        }
        // Returning false tells the Drawable that nothing changed, so there is no redraw and no
        // restart of the animation.
        if (nowChecked == checked) {
            return false;
        }
        checked = nowChecked;
        // A start of 0 means no animation, so draw shows the final state at once.
        animationStart = animationEnabled && !preview ? SystemClock.uptimeMillis() : 0;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // For example, 75 ms after a change to checked, progress is 0.5 and the subclass gets 0.5.
        // After a change to unchecked it also gets 1 - 0.5 = 0.5.
        float progress = animationStart == 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_MS);
        draw(canvas, checked ? progress : 1f - progress);
        if (progress < 1f) {
            invalidateSelf();
        } else {
            animationStart = 0;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
