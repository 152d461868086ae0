/*
 * Shows a details dialog for one audio track. onCreate takes the path, title, album and artist
 * from the launching Intent, and closes at once when no path is given. It then reads the file's
 * header and tag with jaudiotagger. extractFileInfo fills artist, album and year, then calls
 * setDuration and setQuality, which both read the AudioHeader kept in ah, so ah must be set before
 * either runs. If reading the file throws, a toast is shown and the screen closes before setTheme
 * colours the fields with the current theme colour.
 */
package com.ixlefen.music_player01.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.util.io.FileUtil;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class DetailsActivity extends FragmentActivity{
    private static final String TAG = "DetailsActivity";

    private String trackPath;
    private String trackName;
    private String albumName;
    private String artistName;

    private TextView artist;
    private TextView album;
    private TextView year;
    private TextView fileSize;
    private TextView lenght;
    private TextView quality;
    private TextView close;

    private File trackFile;
    private RelativeLayout closeSec;
    private Track track;

    public static final String TRACK_PATH = "track_path";
    public static final String TRACK_NAME = "track_name";
    public static final String ALBUM_NAME = "ALBUM_NAME";
    public static final String ARTIST_NAME = "ARTIST_NAME";

    private AudioFile audioFile;
    private AudioHeader ah;
    private Tag tag;

    private Tag audioTag;

    /**
     * Draws a one-pixel black shadow under the text; it is only called on API 11 or newer, where
     * setLayerType exists.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setShadows(TextView view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setShadowLayer(1, 1, 1, Color.BLACK);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, since Android rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();

        trackPath = intent.getStringExtra(TRACK_PATH);
        trackName = intent.getStringExtra(TRACK_NAME);
        albumName = intent.getStringExtra(ALBUM_NAME);
        artistName = intent.getStringExtra(ARTIST_NAME);

        // Without a path there is no file to read, so the screen closes before any layout is set.
        if (trackPath == null) {
            finish();
            return;
        }

        trackFile = new File(trackPath);
        Log.d(TAG, trackPath);

        setContentView(R.layout.activity_info);
        // When no name is passed, the title keeps whatever the layout holds.
        if (trackName != null) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(trackName);
        }

        artist = (TextView)findViewById(R.id.artist);
        album = (TextView)findViewById(R.id.album);
        year = (TextView)findViewById(R.id.year);
        lenght = (TextView)findViewById(R.id.lenght);
        fileSize = (TextView)findViewById(R.id.fileSize);
        quality = (TextView)findViewById(R.id.quality);
        close = (TextView)findViewById(R.id.close);
        closeSec = (RelativeLayout)findViewById(R.id.closeSec);
        closeSec.setBackgroundColor(Settings.currentColorThemeInt);

        // setListeners sits inside the try, so the close button is wired only when the file
        // opened. audioFile and ah are assigned before extractFileInfo, which needs both.
        try {
            audioFile = AudioFileIO.read(trackFile);
            ah = audioFile.getAudioHeader();
            setListeners();
            extractFileInfo();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_cannot_read_audio_file, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setTheme();
    }

    private  void setTheme() {
        int color = Settings.currentColorThemeInt;

        artist.setTextColor(color);
        album.setTextColor(color);
        year.setTextColor(color);
        lenght.setTextColor(color);
        fileSize.setTextColor(color);
        quality.setTextColor(color);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setShadows(close);
        }
    }

    private void extractFileInfo(){
        tag = audioFile.getTag();

        // This local shadows the year TextView field, so the view is reached through this.year
        // below.
        String year = null;

        if (tag != null) {
            year = tag.getFirst(FieldKey.YEAR);
        }
        // Any name containing lowercase "unknown" shows as "---"; the match is case-sensitive, so
        // "Unknown" is displayed as is.
        if (!TextUtils.isEmpty(artistName) && !artistName.contains("unknown")) {
            artist.setText(artistName);
        }else {
            artist.setText("---");
        }
        if (!TextUtils.isEmpty(albumName) && !albumName.contains("unknown")) {
            album.setText(albumName);
        }else {
            album.setText("---");
        }
        try {
            // A year is shown only if strictly between 1000 and 9999: "1999" shows, while "500"
            // leaves the field as the layout had it. A non-number such as "1999-05-01" throws
            // NumberFormatException, which is caught and ignored, with the same result.
            if (!TextUtils.isEmpty(year)) {
                int iYear = Integer.valueOf(year);
                if (iYear > 1000 && iYear < 9999) {
                    this.year.setText(year);
                }
            }else {
                this.year.setText("---");
            }

        } catch (NumberFormatException e) {
        }
        setDuration();
        // Size and quality are filled only when the file exists; FileUtil turns the byte count
        // into a readable string.
        if (trackFile.exists()) {
            long size = trackFile.length();
            String tmpFs = FileUtil.humanReadableByteCount(size);
            this.fileSize.setText(tmpFs);
            setQuality();
        }
    }
    private void setDuration() {
        // The length is taken as seconds: 185 gives min 3 and sec 5, shown as "3:05". Zero or less
        // leaves the field unchanged.
        int tmpDuration = ah.getTrackLength();
        Log.d(TAG, "lenght " + tmpDuration);
        if (tmpDuration > 0) {
            int min = tmpDuration / 60;
            int sec = tmpDuration % 60;
            String tmpStr = ":" + (sec < 10 ? "0" + sec : sec);
            this.lenght.setText("" + min + tmpStr);
        }
    }
    private void setQuality() {
        String sFs = "";
        int fs = ah.getSampleRateAsNumber();
        if (fs > 0) {
            sFs = fs + " Hz";
        }
        String sKbps = ah.getBitRate();
        String sStereo = ah.getChannels();
        // "Joint Stereo" is shown as "Stereo", and other channel strings appear as given. For
        // example, bit rate "320", 44100 Hz and "Joint Stereo" give "320 kbps, 44100 Hz, Stereo".
        if (sStereo.equalsIgnoreCase("Joint Stereo")) {
            sStereo = ", Stereo";
        }else {
            sStereo = ", " + sStereo;
        }
        ah.getFormat();

        if (!TextUtils.isEmpty(sKbps)) {
            sKbps += " kbps, ";
        }
        final String sMsg = sKbps + sFs + sStereo;
        this.quality.setText(sMsg);
    }

    private void setListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
