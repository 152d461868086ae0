package core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Check box drawn in code: a square outline when unchecked, a filled square with a white tick
 * when checked. With animation enabled a change of the checked state fades in over 150 ms.
 */
public class CheckBoxDrawable extends Drawable {

    private static final long ANIMATION_MS = 150;
    private static final int UNCHECKED_COLOR = 0xFF757575;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int size;
    private final int width;
    private final int height;
    private final int strokeWidth;
    private boolean checked;
    private boolean preview;
    private boolean animationEnabled = true;
    private long animationStart;

    private CheckBoxDrawable(Builder builder) {
        color = builder.color;
        size = builder.size;
        width = builder.width;
        height = builder.height;
        strokeWidth = builder.strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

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
        if (nowChecked == checked) {
            return false;
        }
        checked = nowChecked;
        animationStart = animationEnabled && !preview ? SystemClock.uptimeMillis() : 0;
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        float progress = animationStart == 0 ? 1f
                : Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) ANIMATION_MS);
        float left = getBounds().exactCenterX() - size / 2f;
        float top = getBounds().exactCenterY() - size / 2f;
        RectF box = new RectF(left, top, left + size, top + size);
        float corner = strokeWidth;
        float checkedAmount = checked ? progress : 1f - progress;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(UNCHECKED_COLOR);
        paint.setAlpha((int) (255 * (1f - checkedAmount)));
        canvas.drawRoundRect(box, corner, corner, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha((int) (Color.alpha(color) * checkedAmount));
        canvas.drawRoundRect(box, corner, corner, paint);

        Path tick = new Path();
        tick.moveTo(left + size * 0.2f, top + size * 0.5f);
        tick.lineTo(left + size * 0.42f, top + size * 0.72f);
        tick.lineTo(left + size * 0.8f, top + size * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setAlpha((int) (255 * checkedAmount));
        canvas.drawPath(tick, paint);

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

    public static class Builder {
        private int color;
        private int size;
        private int width;
        private int height;
        private int strokeWidth;

        public Builder(Context context) {
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CheckBoxDrawable build() {
            return new CheckBoxDrawable(this);
        }
    }
}
