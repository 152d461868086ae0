/*
 * Shows a web page in an embedded WebView, loading the URL from the EXTRA_URL extra, or the
 * default page in lastaFmUrl when the extra is missing or empty. A progress bar is visible while
 * each page loads. The back key steps through WebView history before closing with RESULT_OK.
 */
package com.ixlefen.music_player01.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.settings.Settings;

public class LastFmActivity extends Activity {
    public static final String EXTRA_URL = "EXTRA_URL";
    private String lastaFmUrl = "http://www.last.fm/home";

    private WebView mWebView;
    private ProgressBar progress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen on while this page is open when the setting turns sleep mode off.
        if(Settings.isSleepModeOff){
            final Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);

        if (TextUtils.isEmpty(url)) {
            url = lastaFmUrl;
        }
        setContentView(R.layout.activity_lastfm);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is on; a wide viewport with initial scale 1 opens pages zoomed out to their
        // full width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        mWebView.setInitialScale(1);

        progress = (ProgressBar) findViewById(R.id.progress);

        mWebView.setWebViewClient(new WebViewClient() {

            // The bar hides when a page finishes and shows when any navigation starts, including
            // followed links.
            @Override public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        mWebView.loadUrl(url);
    }

    @Override public void onBackPressed() {
        // With no history left, the launching Intent is returned unchanged as the result data.
        if (!mWebView.canGoBack()) {
            Intent intent = getIntent();
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mWebView.goBack();
        }
    }
}
