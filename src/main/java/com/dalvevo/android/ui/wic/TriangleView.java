/*
 * Custom view that fills an anti-aliased triangle with its base along the top edge and its apex at
 * the bottom centre, in a colour that setColorCode can replace.
 */
package com.dalvevo.android.ui.wic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangleView(Context context) {
        super(context);
    }


    /**
     * ARGB value; the default is fully opaque green.
     */
    public int color = 0xFF00FF00;

    /**
     * Only stores the value; the view is not invalidated, so the new colour shows on the next
     * draw.
     */
    public void setColorCode(int colorCode){
        this.color = colorCode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer halving: a width of 101 gives centerx 50, so the right corner lands at x 100.
        int centerx = getWidth()/2;
        int centery = getHeight()/2;

        // downward-pointing triangle filling the view
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(centerx, centery*2);
        path.lineTo(centerx*2, 0);
        path.lineTo(0, 0);
        path.close();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }
}
