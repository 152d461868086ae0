/*
 * Shows a block of text from the EXTRA_TEXT extra, titled with a cleaned track name, with close,
 * share and save buttons. Share sends the text through a chooser. It prefers any text copied to
 * the clipboard while the dialog is open; ClipBoardText listens for clipboard changes and holds
 * that text. Save writes the text in UTF-16 on a background thread to a file in the lyrics folder
 * named from the artist and cleaned title. The writer thread posts its result back through
 * mHandler. The clipboard listener is registered at the end of onCreate on API 11+ and removed in
 * onDestroy.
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class DialogActivity extends FragmentActivity {
    private static final String TAG = "DialogActivity";

    public static final String EXTRA_TEXT = "EXTRA_TEXT";
    public static final String EXTRA_TRACK_NAME = "EXTRA_TRACK_NAME";
    public static final String EXTRA_ARTIST_NAME = "EXTRA_ARTIST_NAME";

    private TextView txt;
    private String text;
    private TextView titleTxt;
    private String trackName;
    private String artistName;
    private TextView close;
    private ImageView share;

    private ImageView save;

    private Handler mHandler;

    private RelativeLayout closeSec;

    private RotateAnimation rotateAnim;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setShadows(TextView... texts) {
        for (TextView view : texts) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view.setShadowLayer(1, 1, 1, Color.BLACK);
        }
    }

    /**
     * The bracket pattern is greedy, so it removes from the first "(" to the last ")". "Song -
     * Live (Remix)" becomes "Song   Live", and "A (x) B (y)" becomes "A".
     */
    private String cleanUpTitle(String text) {
        String newText = text.replaceAll("\\(.*\\)", "");
        newText = newText.replaceAll("-", " ");
        newText = newText.trim();
        return newText;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_dialog);

        Intent intent = getIntent();
        this.text = intent.getStringExtra(EXTRA_TEXT);
        this.trackName = intent.getStringExtra(EXTRA_TRACK_NAME);
        this.artistName = intent.getStringExtra(EXTRA_ARTIST_NAME);
        // With nothing to show, a toast is raised and the screen closes before any view is bound.
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.msg_nothing_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Loaded once and reused to spin the save icon while a write runs.
        rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate);

        txt = (TextView) findViewById(R.id.descApp);
        titleTxt = (TextView) findViewById(R.id.title);
        txt.setText(text);
        if (trackName != null ) {
            // trackName is overwritten with its cleaned form before cleanFilename reads it, so the
            // saved file name uses the cleaned title.
            trackName = cleanUpTitle(trackName);
            titleTxt.setText(trackName);
        }
        closeSec = (RelativeLayout)findViewById(R.id.closeSec);
        closeSec.setBackgroundColor(Settings.currentColorThemeInt);
        close = (TextView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        share = (ImageView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String _text = text;
                // clipBoard is read at click time, so it is set once initClipText has run. Copied
                // non-empty text replaces the dialog text, and the clipboard is then cleared so
                // the same clip is not shared twice.
                if (clipBoard != null) {
                    String tmp = clipBoard.clipText();
                    if (!TextUtils.isEmpty(tmp)) {
                        _text = tmp;
                        clipBoard.resetText();
                    }
                }
                Log.i(TAG, _text);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, _text);
                startActivity(Intent.createChooser(sharingIntent,""));
            }
        });
        save = (ImageView) findViewById(R.id.save);
        // This one path decides both whether saving is offered and where the writer thread puts
        // the file.
        final File fileName = new File(Settings.currentLyricsFolder, cleanFilename()).getAbsoluteFile();
        if (fileName.exists()) {
            save.setImageResource(R.drawable.r_check_on);
            save.setOnClickListener(null);
        } else {
            // Created on the UI thread, so runnables posted from the writer thread update the save
            // icon on the UI thread.
            mHandler = new Handler();

            save.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    final String _text = text;
                    save.setImageResource(R.drawable.ic_rest_white);
                    save.startAnimation(rotateAnim);
                    // Disabled so a second tap cannot start another write while one runs; it is
                    // re-enabled only on failure.
                    save.setClickable(false);

                    new Thread(new Runnable() {
                        @Override public void run() {
                            BufferedWriter writer = null;
                            try {
                                // The result of mkdirs is not checked. If the folder is missing,
                                // FileOutputStream throws and the catch restores the button.
                                fileName.getParentFile().mkdirs();
                                writer = new BufferedWriter(new OutputStreamWriter(
                                        new FileOutputStream(fileName),"utf-16"));
                                writer.write(_text);
                                // Written out before the check mark shows, so a full disk fails here.
                                writer.flush();

                                mHandler.post(new Runnable() {
                                    @Override public void run() {
                                        save.clearAnimation();
                                        save.setImageResource(R.drawable.r_check_on);
                                    }
                                });
                            } catch (Exception e) {
                                mHandler.post(new Runnable() {
                                    @Override public void run() {
                                        save.clearAnimation();
                                        save.setClickable(true);
                                        save.setImageResource(R.drawable.r_download_white);
                                        Toast.makeText(DialogActivity.this, R.string.msg_cannot_save_file, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }finally {
                                // Errors on close are swallowed because the text was already
                                // flushed.
                                try {
                                    if (writer != null) {
                                        writer.close();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }).start();
                }
            });
        }
        // The clipboard listener and the shadow need API 11, so older devices share only the
        // dialog text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initClipText();
            setShadows(close);
        }
    }
    /**
     * Unescapes XML entities in title and artist, strips the characters < > : " / \ | ? * and
     * turns underscores into spaces. It then joins the parts as artist_title.txt, so "AC/DC" and
     * "Back_In Black" give "ACDC_Back In Black.txt".
     */
    private String cleanFilename() {
        String regex = "<>:\"/\\|?*";
        String tmp = StringEscapeUtils.unescapeXml(trackName);
        for (int i = 0; i < regex.length(); i++) {
            tmp = StringUtils.replace(tmp, String.valueOf(regex.charAt(i)), "");
        }
        if (!TextUtils.isEmpty(tmp)) {
            tmp = tmp.replaceAll("_", " ");
        }

        String tmpArtist = StringEscapeUtils.unescapeXml(artistName);
        for (int i = 0; i < regex.length(); i++) {
            tmpArtist = StringUtils.replace(tmpArtist, String.valueOf(regex.charAt(i)), "");
        }
        if (!TextUtils.isEmpty(tmpArtist)) {
            tmpArtist = tmpArtist.replaceAll("_", " ");
        }
        tmpArtist += "_" + tmp + ".txt";

        return tmpArtist;
    }
    private ClipBoardText clipBoard;
    private ClipboardManager manager;

    private boolean isBio;

    /**
     * Keeps the listener in clipBoard so the share button can read it and onDestroy can unregister
     * it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) private void initClipText() {
        manager =((ClipboardManager)getSystemService(CLIPBOARD_SERVICE));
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

    /**
     * Caches the text of the primary clip's first item each time the clipboard changes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)class ClipBoardText implements ClipboardManager.OnPrimaryClipChangedListener {
        private String clipText;
        private ClipboardManager manager;

        public  ClipBoardText(ClipboardManager mgr) {
            this.manager = mgr;
        }

        /**
         * Stays null until a clip with text is copied after the listener is registered.
         */
        public String clipText() {
            return clipText;
        }

        public void resetText() {
            // Replacing the clip with an empty plain-text clip also fires onPrimaryClipChanged,
            // which yields "". Share treats that as empty, so the dialog's own text is used next
            // time.
            ClipData clipData = ClipData.newPlainText("", "");
            manager.setPrimaryClip(clipData);
            clipText = null;
        }

        @Override public void onPrimaryClipChanged() {
            ClipData clipData = manager.getPrimaryClip();
            // clips without text (images, URIs) leave no text to share
            if (clipData == null || clipData.getItemCount() == 0) {
                clipText = null;
                return;
            }
            // Only the first item is read; any further items in a clip are ignored.
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence itemText = item.getText();
            clipText = itemText == null ? null : itemText.toString();
        }
    }
}
