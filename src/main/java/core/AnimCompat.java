package core;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * View property animation through nineoldandroids. supported is true where views have native
 * property animation, so the callers can animate instead of setting the value at once.
 */
public class AnimCompat {

    public static final boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

    public static ViewPropertyAnimator animate(View view) {
        return ViewPropertyAnimator.animate(view);
    }
}
