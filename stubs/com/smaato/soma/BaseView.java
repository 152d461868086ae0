// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Container for a banner.
 */
public class BaseView extends FrameLayout {

    public BaseView(Context context) {
        super(context);
    }
}
