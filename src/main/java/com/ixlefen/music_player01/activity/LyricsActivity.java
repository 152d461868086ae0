/*
 * Shows text passed in the intent, titled with a cleaned-up track name, and lets the user share it
 * through the system chooser. An empty or missing text closes the screen at once with a toast. On
 * Honeycomb and later, a clipboard listener records the text of each new primary clip. The share
 * button sends that copied piece if there is one and then clears the clipboard; otherwise it sends
 * the whole text. The listener is removed in onDestroy.
 */
package com.ixlefen.music_player01.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.settings.Settings;

public class LyricsActivity extends FragmentActivity {

    private static final String TAG = "DialogActivity";

    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_TRACK_NAME = "EXTRA_TRACK_NAME";

    private boolean isBio;
    private Handler mHandler;
    private String text;
    private String trackName;
    private RotateAnimation rotateAnim;


    private RelativeLayout closeSec;
    private TextView titleTxt;
    private TextView txt;
    private TextView close;
    private ImageView share;

    private ClipboardManager manager;
    private ClipBoardText clipBoard;

    /**
     * Removes everything from the first '(' to the last ')', because the match is greedy, then
     * turns hyphens into spaces and trims the ends. For example, "A (x) B (y)" becomes "A", and
     * "Song (Live) - Mix" becomes "Song    Mix" with its inner spaces kept.
     */
    private String cleanUpTitle(String title) {
        title = title.replaceAll("\\(.*\\)","");
        title = title.replaceAll("-"," ");
        title = title.trim();
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lyrics);

        // Both extras come from the caller. If the track name is absent, the title view keeps its
        // layout text.
        text = getIntent().getStringExtra(EXTRA_TEXT);
        trackName = getIntent().getStringExtra(EXTRA_TRACK_NAME);

        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.msg_nothing_found, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate);
            txt = (TextView) findViewById(R.id.descApp);
            titleTxt = (TextView) findViewById(R.id.title);
            txt.setText(text);
            if (trackName != null){
                trackName = cleanUpTitle(trackName);
                titleTxt.setText(trackName);
            }
            closeSec = (RelativeLayout) findViewById(R.id.closeSec);
            // Colors the close bar with the theme color held in Settings.
            closeSec.setBackgroundColor(Settings.currentColorThemeInt);
            close = (TextView) findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            share = (ImageView) findViewById(R.id.share);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to the whole text; a non-empty copied piece overrides it.
                    String txt = text;
                    if (clipBoard!=null){
                        String clipTxt = clipBoard.clipText();
                        if (!TextUtils.isEmpty(clipTxt)){
                            txt = clipTxt;
                            // Clearing after use means the next share sends the whole text again,
                            // unless the user copies something new.
                            clipBoard.resetText();
                        }
                    }
                    Log.i(TAG, txt);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, txt);
                    startActivity(Intent.createChooser(intent,""));
                }
            });

            // The clipboard listener and setLayerType need API 11. On older devices clipBoard
            // stays null, and sharing always sends the whole text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                initClipText();
                setShadows(close);
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setShadows(TextView... txt) {
        for (TextView t : txt) {
            t.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            t.setShadowLayer(1, 1, 1, Color.BLACK);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initClipText(){
        manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener is kept in clipBoard so the share button can read it and onDestroy can
        // remove it.
        manager.addPrimaryClipChangedListener(clipBoard = new ClipBoardText(manager));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The system clipboard would keep the listener, and this screen with it.
        if (clipBoard != null) {
            manager.removePrimaryClipChangedListener(clipBoard);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class ClipBoardText implements ClipboardManager.OnPrimaryClipChangedListener {

        private ClipboardManager manager;
        /**
         * Text of the latest primary clip seen since the listener was added, or null.
         */
        private String clipText;

        public ClipBoardText(ClipboardManager manager){
            this.manager = manager;
        }

        public String clipText(){
            return clipText;
        }

        public void resetText(){
            // Replaces the system clip with an empty plain-text clip. TextUtils.isEmpty treats
            // that empty text like null, so it does not count as a copied piece.
            ClipData clip = ClipData.newPlainText("", "");
            manager.setPrimaryClip(clip);
            clipText = null;
        }


        @Override
        public void onPrimaryClipChanged() {
            // Clips holding only a URI or intent carry no text
            ClipData primary = manager.getPrimaryClip();
            CharSequence copied = primary != null && primary.getItemCount() > 0 ? primary.getItemAt(0).getText() : null;
            clipText = copied != null ? copied.toString() : null;
        }
    }
}
