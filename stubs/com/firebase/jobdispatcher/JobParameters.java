// Local stand-in for Firebase JobDispatcher, not vendor code: written from the project's callers.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * What a running job was scheduled with: its tag and extras.
 */
public final class JobParameters {

    private final String tag;
    private final Bundle extras;

    JobParameters(String tag, Bundle extras) {
        this.tag = tag;
        this.extras = extras;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
