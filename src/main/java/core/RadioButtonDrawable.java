package core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.dalvevo.android.XMLAttributes;

/**
 * Radio button drawn in code: a ring, with an inner dot when checked, in the SDK's spinner colour
 * (grey when unchecked). With animation enabled the dot grows or shrinks over 150 ms.
 */
public class RadioButtonDrawable extends Drawable {

    private static final long ANIMATION_MS = 150;
    private static final int UNCHECKED_COLOR = 0xFF757575;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private final int innerRadius;
    private final int width;
    private final int height;
    private boolean checked;
    private boolean preview;
    private boolean animationEnabled = true;
    private long animationStart;

    private RadioButtonDrawable(Builder builder) {
        color = builder.color;
        radius = builder.radius;
        innerRadius = builder.innerRadius;
        width = builder.width;
        height = builder.height;
        paint.setStrokeWidth(builder.strokeWidth);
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
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        float checkedAmount = checked ? progress : 1f - progress;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(checked ? color : UNCHECKED_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);

        if (checkedAmount > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, innerRadius * checkedAmount, paint);
        }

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
        private final int color;
        private int radius;
        private int innerRadius;
        private int width;
        private int height;
        private int strokeWidth;

        public Builder(Context context) {
            color = XMLAttributes.getInstance(context).getSpinnerColor();
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setInnerRadius(int innerRadius) {
            this.innerRadius = innerRadius;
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

        public RadioButtonDrawable build() {
            return new RadioButtonDrawable(this);
        }
    }
}
