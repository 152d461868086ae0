/*
 * Shows a one-track options menu built from intent extras and sends each choice to another screen,
 * a service or a background task: add to playlist, details, share, delete, artist bio, lyrics, tag
 * editing and removal from a playlist. onCreate reads the extras and closes at once when no track
 * id is given. Otherwise it inflates the layout, hides sections based on the artist and playlist
 * extras, then calls setTheme and setListeners. Lookups and database writes run on plain threads,
 * and their results are posted back through handler or mHandler because only the UI thread may
 * touch views. Most actions call finish() right after starting their work, so the menu closes.
 */
package com.ixlefen.music_player01.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Playlists.Members;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.download.DownloadDeleteService;
import com.ixlefen.music_player01.loader.SqlRequest;
import com.ixlefen.music_player01.media.lastfm.LastFMApi;
import com.ixlefen.music_player01.media.lastfm.SongLyrics;
import com.ixlefen.music_player01.settings.Settings;

import java.io.File;

/**
 * Track options menu.
 */
public class MenuActivity extends Activity {


    /**
     * Switches the text view to a software layer, then adds a one-pixel black shadow offset right
     * and down; setLayerType needs API 11, so setTheme checks the SDK version before calling this.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setShadows(TextView v) {
        v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        v.setShadowLayer(1.0f, 1f, 1f, Color.BLACK);
    }
    // Logger
    protected static final String TAG = "DownloadItemActivity";

    /**
     * Passed to setResult when the close button is tapped; its value 0 is the same as
     * Activity.RESULT_CANCELED.
     */
    protected static final int REQUEST_A = 0;
    /**
     * Extra keys read in onCreate; TRACK_PATH, TRACK_NAME, ALBUM_NAME and ARTIST_NAME are reused
     * as keys when forwarding to DetailsActivity.
     */
    public static final String TRACK_ID = "track_id";
    public static final String TRACK_NAME = "track_name";
    public static final String TRACK_PATH = "track_path";
    public static final String ALBUM_NAME = "ALBUM_NAME";
    public static final String ALBUM_ID = "ALBUM_ID";
    public static final String ARTIST_NAME = "ARTIST_NAME";
    public static final String PLAYLIST_ID = "PLAYLIST_ID";
    // Handler
    private Handler handler = new Handler();
    private TextView title;
    private View wikiSep;
    private TextView details; // Details icon
    private TextView share; // Share icon
    private TextView delete; // Delete option
    private TextView favoriteSec;
    private TextView removeFavoriteSec;
    private View removeFavoriteSep;
    private View editSep;
    private TextView edit; // Edit option
    private RelativeLayout closeSec; // Close option
    private TextView close; // Close option
    private TextView bioSec; // Artist bio option
    private TextView lyricsSec; // Lyrics option
    private View bioSep;
    private View lyricsSep;
    private ImageView bioProgress;
    private ImageView lyricsProgress;
    private RotateAnimation rotateAnim;
    // Selected file data
    private File trackFile;
    /**
     * Copied from the intent extras and possibly null, except trackId, which onCreate requires; a
     * non-empty playlistId turns on the removal option and the playlist change notice after an
     * edit.
     */
    private String trackId, trackName, trackPath, albumName,
            albumId, artistName, playlistId;
    // Handler for thread
    private Handler mHandler;
    /**
     * Activity onCreate method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Deleting activity title bar
        // Intent data
        final Intent i = getIntent();
        trackId = i.getStringExtra(TRACK_ID);
        trackName = i.getStringExtra(TRACK_NAME);
        trackPath = i.getStringExtra(TRACK_PATH);
        albumName = i.getStringExtra(ALBUM_NAME);
        albumId = i.getStringExtra(ALBUM_ID);
        artistName = i.getStringExtra(ARTIST_NAME);
        playlistId = i.getStringExtra(PLAYLIST_ID);
        // With no track id there is nothing to act on, so the activity closes before any layout is
        // set and every view field stays null.
        if (trackId == null) {
            finish();
        } else {
            setContentView(R.layout.activity_menu); // Set our layout
            // Title bar
            title = (TextView)findViewById(R.id.title);
            title.setText(trackName);
            // Setting close button
            close = (TextView)findViewById(R.id.close);
            closeSec = (RelativeLayout)findViewById(R.id.closeSec);
            // The close bar takes the current theme color, the same value setTheme applies to the
            // option texts.
            closeSec.setBackgroundColor(Settings.currentColorThemeInt);
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    setResult(REQUEST_A);
                    finish();
                }
            });
            // Selected file data
            trackFile = new File(trackPath);

            wikiSep = findViewById(R.id.sep6);
            bioSec = (TextView)findViewById(R.id.bioSec);
            bioSep = findViewById(R.id.sep7);
            lyricsSec = (TextView)findViewById(R.id.lyricsSec);
            lyricsSep = findViewById(R.id.sep6);

            // The check is case-sensitive, so an artist such as "<unknown>" hides the bio and
            // lyrics sections while "Unknown" keeps them visible.
            if (artistName == null || artistName.contains("unknown")) {
                bioSec.setVisibility(View.GONE);
                bioSep.setVisibility(View.GONE);
                wikiSep.setVisibility(View.GONE);
                lyricsSec.setVisibility(View.GONE);
                lyricsSep.setVisibility(View.GONE);
            }
            // Share sec
            share = (TextView)findViewById(R.id.shareSec);
            // Share sec
            share = (TextView)findViewById(R.id.shareSec);
            // Delete sec
            delete = (TextView)findViewById(R.id.deleteSec);
            // Details sec
            details = (TextView)findViewById(R.id.detailsSec);
            // Easy edit sec
            edit = (TextView)findViewById(R.id.editSec);
            // Setting search animation
            rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.rotate);
            // Progress
            bioProgress = (ImageView)findViewById(R.id.bioProgress);
            lyricsProgress = (ImageView)findViewById(R.id.lyricsProgress);
            favoriteSec = (TextView)findViewById(R.id.favoriteSec);
            removeFavoriteSec = (TextView)findViewById(R.id.removeFavoriteSec);
            removeFavoriteSep = findViewById(R.id.sep20);
            editSep = findViewById(R.id.sep1);
            // Remove from playlist
            if (!TextUtils.isEmpty(playlistId)) {
                removeFavoriteSec.setVisibility(View.VISIBLE);
                removeFavoriteSep.setVisibility(View.VISIBLE);

                removeFavoriteSec.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The database removal runs on its own thread so the click returns at
                        // once; the outcome comes back through handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // playlistId must parse as a decimal number here, and the parsing
                                // happens on the worker thread.
                                final boolean result = SqlRequest.deleteTrackFromPlaylist(getApplicationContext(), trackId,
                                        Long.valueOf(playlistId));
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {
                                            removeFavoriteSec.setVisibility(View.GONE);
                                            removeFavoriteSep.setVisibility(View.GONE);
                                            Toast.makeText(getApplicationContext(), R.string.msg_track_was_removed_from_playlists, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getApplicationContext(), R.string.msg_cannot_remove_track_from_playlist, Toast.LENGTH_SHORT).show();
                                        }
                                        // The menu closes whether or not removal succeeded, so
                                        // hiding the row above is only briefly visible behind the
                                        // toast.
                                        finish();
                                    }
                                });
                            }
                        }).start();
                    }
                });
            }
            else {
                removeFavoriteSec.setVisibility(View.GONE);
                removeFavoriteSep.setVisibility(View.GONE);
            }
            // Both calls dereference the view fields found above, so they must stay after every
            // findViewById.
            setTheme();
            setListeners();
            // Setting handler
            mHandler = new Handler();
        }
    }

    /**
     * Sets color theme.
     */
    private void setTheme() {
        // Read from the static Settings field each time this runs, so the colors follow whatever
        // theme is current when the menu opens.
        final int color = Settings.currentColorThemeInt;
        details.setTextColor(color);
        share.setTextColor(color);
        delete.setTextColor(color);
        bioSec.setTextColor(color);
        lyricsSec.setTextColor(color);
        favoriteSec.setTextColor(color);
        removeFavoriteSec.setTextColor(color);
        edit.setTextColor(color);

        // Set shadow on the close button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setShadows(close);
        }
    }

    /**
     * Sets listeners.
     */
    private void setListeners() {
        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editMedia();
            }
        });
        favoriteSec.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final Intent intent = new Intent();

                // Only this single track's name and path are passed to AddToPlaylistActivity, and
                // the menu closes once it starts.
                intent.putExtra("track_names", trackName);
                intent.putExtra("track_paths", trackPath);
                intent.setClass(MenuActivity.this, AddToPlaylistActivity.class);
                startActivity(intent);
                finish();
            }
        });
        details.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forwards the track data to the details screen under the same keys this activity
                // reads, then closes the menu.
                Intent i = new Intent(MenuActivity.this, DetailsActivity.class);
                i.putExtra(TRACK_PATH, trackPath);
                i.putExtra(TRACK_NAME, trackName);
                i.putExtra(ALBUM_NAME, albumName);
                i.putExtra(ARTIST_NAME, artistName);
                startActivity(i);
                finish();
            }
        });
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks for confirmation here; the actual removal is started from the dialog's
                // positive button.
                showDialogRemove(R.string.dialog_remove_message);
            }
        });
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("audio/*");
                // The shared stream is a file URI built by prefixing the raw track path, so the
                // receiving app reads the file itself.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + trackPath));
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.msg_share_sound)));
            }
        });
        // Artist bio and lyrics search
        bioSec.setOnClickListener(bioListener);
        lyricsSec.setOnClickListener(lyricsListener);
    }

    /**
     * Clears its own click listener while a lookup runs so repeated taps cannot start parallel
     * requests, shows a spinning progress icon, and fetches the bio on a worker thread. The result
     * is posted through mHandler: an empty or null bio shows a toast, otherwise BioActivity opens
     * with the text and the menu closes.
     */
    final OnClickListener bioListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            bioProgress.setVisibility(View.VISIBLE);
            bioProgress.startAnimation(rotateAnim);
            bioSec.setOnClickListener(null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread; nothing here may touch views until the result is
                    // posted.
                    final String bio = LastFMApi.getArtistBio(artistName);
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            bioProgress.setVisibility(View.GONE);
                            bioProgress.clearAnimation();
                            // Re-attached before the result is checked, so a failed lookup can be
                            // retried with another tap.
                            bioSec.setOnClickListener(bioListener);
                            if (!TextUtils.isEmpty(bio)) {
                                startActivity(new Intent(MenuActivity.this, BioActivity.class)
                                    .putExtra("EXTRA_TEXT", bio)
                                        .putExtra("EXTRA_TRACK_NAME", artistName));
                                finish();
                            }
                            else {
                                Toast.makeText(MenuActivity.this, R.string.msg_nothing_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    // Lyrics
    final OnClickListener lyricsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Works like bioListener but searches by both artist and track name, and on success
            // opens DialogActivity with the lyrics, track name and artist name before closing the
            // menu.
            lyricsProgress.setVisibility(View.VISIBLE);
            lyricsProgress.startAnimation(rotateAnim);
            lyricsSec.setOnClickListener(null);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Searching for lyrics
                    final String lyrics = SongLyrics.getSongLyrics(artistName, trackName);
                    // Posting result to handler
                    mHandler.post( new Runnable() {

                        @Override
                        public void run() {
                            lyricsProgress.setVisibility(View.GONE);
                            lyricsProgress.clearAnimation();
                            // Restoring the listener first lets the user try again after a "not
                            // found" toast.
                            lyricsSec.setOnClickListener(lyricsListener);

                            if (TextUtils.isEmpty(lyrics)) {
                                Toast.makeText(MenuActivity.this, R.string.msg_lyrics_not_found, Toast.LENGTH_LONG).show();
                            }
                            else {
                                startActivity(new Intent(MenuActivity.this, DialogActivity.class).
                                        putExtra("EXTRA_TEXT", lyrics)
                                        .putExtra("EXTRA_TRACK_NAME", trackName)
                                        .putExtra("EXTRA_ARTIST_NAME", artistName));
                                finish();
                            }
                        }
                    });

                }
            }).start();
        }
    };
    /**
     * Shows confirmation remove dialog.
     * @param msgID message resource id.
     */
    private void showDialogRemove(final int msgID) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // The resource text and the track name are joined with no separator added, so any spacing
        // must come from the string resource.
        String msg = getResources().getString(msgID) + trackName;
        adb.setMessage(msg);
        adb.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Deletion is handed to DownloadDeleteService with the id, the path and a
                // media-store flag, and the menu closes without waiting for it to finish.
                final Intent i = new Intent(getApplicationContext(), DownloadDeleteService.class);
                i.putExtra("trackId", trackId);
                i.putExtra("trackPath", trackPath);
                i.putExtra("track_media_store", true);
                startService(i);
                finish();
            }
        });
        adb.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the menu open.
                dialog.dismiss();
            }
        });
        adb.show();
    }

    /**
     * Edit media info.
     */
    private void editMedia() {
        // Null names are replaced with "" so setText and setSelection get a real string and the
        // later equalsIgnoreCase comparisons have a non-null value to compare against.
        final String oldSong;
        final String oldArtist;
        final String oldAlbum;
        if (trackName == null) {
            oldSong = "";
        }
        else {
            oldSong = trackName;
        }
        if (artistName == null) {
            oldArtist = "";
        }
        else {
            oldArtist = artistName;
        }
        if (albumName == null) {
            oldAlbum = "";
        }
        else {
            oldAlbum = albumName;
        }
        final View layout = LayoutInflater.from(this).inflate(R.layout.dialog_edit_media, null);
        // Song title input
        final EditText inputTitle = (EditText)layout.findViewById(R.id.titleEdit);
        inputTitle.setText(oldSong);
        // Puts the cursor at the end of the existing text so the user can append or delete from
        // there.
        inputTitle.setSelection(oldSong.length());
        // Artist title input
        final EditText inputArtist = (EditText)layout.findViewById(R.id.artistEdit);
        inputArtist.setText(oldArtist);
        inputArtist.setSelection(oldArtist.length());
        // Album title input
        final EditText inputAlbum = (EditText)layout.findViewById(R.id.albumEdit);
        inputAlbum.setText(oldAlbum);
        inputAlbum.setSelection(oldAlbum.length());

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.dialog_upload_edit_song);
        alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The media store update runs on a worker thread, which reads the edited text from
                // the dialog fields when it starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String song = inputTitle.getText().toString().trim();
                        final String artist = inputArtist.getText().toString().trim();
                        final String album = inputAlbum.getText().toString().trim();
                        final String id = trackId;
                        // Saving data
                        // trackId
                        Uri trackUri = ContentUris
                                .withAppendedId(
                                        android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                        Integer.valueOf(id));
                        // ContentValues
                        ContentValues values = new ContentValues(1);
                        // Comparison ignores case, so renaming "song" to "Song" writes nothing,
                        // while "song" to "Song 2" writes the new title.
                        if (!song.equalsIgnoreCase(oldSong)) {
                            values.put(AudioColumns.TITLE, song);
                        }
                        if (!artist.equalsIgnoreCase(oldArtist)) {
                            values.put(AudioColumns.ARTIST, artist);
                        }
                        if (!album.equalsIgnoreCase(oldAlbum)) {
                            values.put(AudioColumns.ALBUM, album);
                        }
                        final ContentResolver cr = MenuActivity.this.getContentResolver();
                        // An edit that changes nothing leaves no values, which update refuses.
                        if (values.size() > 0) {
                            cr.update(trackUri, values, null, null);
                        }
                        // Tells observers of this playlist's members URI that the content changed,
                        // so views registered on it can reload the edited tags.
                        if (!TextUtils.isEmpty(playlistId)) {
                            final Uri eventUri = Members.getContentUri("external", Long.valueOf(playlistId));
                            cr.notifyChange(eventUri, null);
                        }
                    }
                }).start();
                // Runs right after the thread starts, so the menu closes before the update has
                // finished.
                finish();
            }
        });
        alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling leaves the tags unchanged and keeps the menu open.
                dialog.cancel();
            }
        });
        alert.setView(layout);
        alert.show();
    }
}
