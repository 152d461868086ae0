package core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Check box drawn in code: a square outline when unchecked, a filled square with a tick when
 * checked, black on a light fill and white on a dark one. With animation enabled a change of the
 * checked state fades in over 150 ms.
 */
public class CheckBoxDrawable extends CheckedStateDrawable {

    private final int color;
    private final int size;
    private final int strokeWidth;

    private CheckBoxDrawable(Builder builder) {
        super(builder.width, builder.height, builder.strokeWidth);
        color = builder.color;
        size = builder.size;
        strokeWidth = builder.strokeWidth;
    }

    @Override
    void draw(Canvas canvas, float checkedAmount) {
        float left = getBounds().exactCenterX() - size / 2f;
        float top = getBounds().exactCenterY() - size / 2f;
        RectF box = new RectF(left, top, left + size, top + size);
        float corner = strokeWidth;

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
        // The tick contrasts with the fill, which may be as light as the screen behind it.
        paint.setColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
        paint.setAlpha((int) (255 * checkedAmount));
        canvas.drawPath(tick, paint);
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
