/*
 * Draws with the paint and checked state kept by CheckedStateDrawable. Each draw strokes a ring at
 * radius and, while checkedAmount is above zero, fills a centre dot of innerRadius scaled by that
 * amount. Sizes are set only through the nested Builder.
 */
package core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.dalvevo.android.XMLAttributes;

/**
 * Radio button drawn in code: a ring, with an inner dot when checked, in the SDK's spinner colour
 * (grey when unchecked). With animation enabled the dot grows or shrinks over 150 ms.
 */
public class RadioButtonDrawable extends CheckedStateDrawable {

    private final int color;
    private final int radius;
    private final int innerRadius;

    private RadioButtonDrawable(Builder builder) {
        super(builder.width, builder.height, builder.strokeWidth);
        color = builder.color;
        radius = builder.radius;
        innerRadius = builder.innerRadius;
    }

    @Override
    void draw(Canvas canvas, float checkedAmount) {
        // Centring on the bounds keeps both circles centred whatever size the bounds get.
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();

        paint.setStyle(Paint.Style.STROKE);
        // The ring turns grey when unchecked, but the dot always uses the spinner colour.
        paint.setColor(checked ? color : UNCHECKED_COLOR);
        canvas.drawCircle(cx, cy, radius, paint);

        // checkedAmount scales the dot: innerRadius 6 at 0.5 draws radius 3, and at 0 no dot is
        // drawn.
        if (checkedAmount > 0f) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, innerRadius * checkedAmount, paint);
        }
    }

    public static class Builder {
        private final int color;
        private int radius;
        private int innerRadius;
        private int width;
        private int height;
        private int strokeWidth;

        /**
         * The colour is read once here; any size left unset stays 0.
         */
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
