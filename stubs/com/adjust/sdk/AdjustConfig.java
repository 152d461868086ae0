// Local stand-in for the Adjust SDK, not vendor code: written from the project's callers.
package com.adjust.sdk;

import android.content.Context;

/**
 * App token and environment for Adjust.onCreate.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
