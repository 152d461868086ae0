/*
 * Shows a full-screen translucent overlay with a spinner and searching text while a search runs
 * through SearchManager. Each search callback is passed on to the host's listener, and the
 * activity closes itself on success or failure. Both inputs come from intent extras: a boolean
 * "LOCAL_CONTACT" and a serializable "listener". All work happens in onCreate, in a fixed order:
 * start the search, build the layout, then stop and clean up the search if the local-contact flag
 * is set.
 */
package com.dalvevo.manual_search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.StringResources;
import core.SearchManager;
import core.Logger;

import com.dalvevo.android.ui.wic.dancing_dots.DotsTextView;

public class LoadingActivity extends Activity {

    private static final String TAG = LoadingActivity.class.getSimpleName();
    private boolean localContact;
    private final int timeout = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra reads as false, so by default the search is left running.
        localContact = intent.getBooleanExtra("LOCAL_CONTACT", false);
        // The host's listener of ESDK.search, if it gave one, hears every step too.
        final ESDKSearchProcessListener host = (ESDKSearchProcessListener) intent.getSerializableExtra("listener");

        // The search starts before any view exists, so its callbacks can arrive while the overlay
        // is still being built.
        SearchManager.getInstance(this).startSearch(new ESDKSearchProcessListener() {
            @Override
            public void onSearchSent() {
                Logger.debug(TAG, "onSearchSent");
                // Sending only notifies; the overlay stays up until success or failure.
                if (host != null) host.onSearchSent();
            }

            @Override
            public void onSearchSuccess() {
                Logger.debug(TAG, "onSearchSuccess");
                if (host != null) host.onSearchSuccess();
                // The host hears of success before the overlay closes.
                finish();
            }

            @Override
            public void onSearchFailed(String errorCode) {
                Logger.error(TAG, "onSearchFailed with " + errorCode);
                if (host != null) host.onSearchFailed(errorCode);
                // The exception is caught at once, so this only prints a stack trace carrying the
                // error code before the activity finishes.
                try {
                    throw new Exception("onSearchFailed with " + errorCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout frameLayout = new FrameLayout(this);
        // The colour has alpha 0x88 over black, so the screen behind shows through dimmed.
        frameLayout.setBackgroundColor(Color.parseColor("#88000000"));

        FrameLayout.LayoutParams innerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        innerLayoutParams.gravity = Gravity.CENTER;
        LinearLayout innerFrame = new LinearLayout(this);
        innerFrame.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These params are reused for the spinner, the dots and the text row, centering each one
        // horizontally in the vertical column.
        viewParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerFrame.addView(new ProgressBar(this), viewParams);

        LinearLayout subLayout = new LinearLayout(this);
        subLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView loading = new TextView(this);
        loading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // For example, "Searching..." becomes "Searching", and the separate dots view then
        // supplies the trailing dots.
        loading.setText(StringResources.getInstance().searchingText.replace("...",""));
        subLayout.addView(loading);

        TextView dots;
        // API level 11 and above get the animated dots; older versions show a fixed "..." instead.
        if(Build.VERSION.SDK_INT > 10){
            DotsTextView dotsNew = new DotsTextView(this);
            dotsNew.setPeriod(1000);
            dots = dotsNew;
        } else {
            dots = new TextView(this);
            dots.setText("...");
        }

        // The dots use the same 20sp size as the searching text, so both read as one line.
        dots.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        dots.setTextColor(Color.WHITE);
        dots.setLayoutParams(viewParams);
        subLayout.addView(dots);

        innerFrame.addView(subLayout, viewParams);

        frameLayout.addView(innerFrame, innerLayoutParams);
        setContentView(frameLayout, params);

        Logger.debug(TAG, "hasContactLocally=" + localContact);
        // With a local contact, the search started above is stopped and cleaned up right away.
        if(localContact){
            SearchManager.getInstance(this).stopSearch();
            SearchManager.getInstance(this).cleanUp();
        }
    }
}
