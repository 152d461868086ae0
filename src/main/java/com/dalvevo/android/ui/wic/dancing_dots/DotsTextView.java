package com.dalvevo.android.ui.wic.dancing_dots;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows "", ".", "..", "..." in turn while it is on screen; one full round takes the period.
 */
public class DotsTextView extends TextView {

    private static final int STEPS = 4;
    private int period = 1000;
    private int step;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step = (step + 1) % STEPS;
            setText("...".substring(0, step));
            postDelayed(this, period / STEPS);
        }
    };

    public DotsTextView(Context context) {
        super(context);
        // Keeps the width of the full "..." so the text beside it does not move.
        setMinEms(2);
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
