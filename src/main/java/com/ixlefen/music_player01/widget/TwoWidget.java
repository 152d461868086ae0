/*
 * Provides a home-screen widget on layout two_widget that shows the current track, the artist and
 * a cached cover, with previous, play/pause and next buttons. onUpdate reads state from the
 * running PlayerService, and if the engine has no playlist it restores a saved one and opens it in
 * the engine. updateWidget builds the RemoteViews in one of three states and pushes the result to
 * every instance of this provider. updateWidget is static and can be called from outside the
 * provider, but it does nothing while sEnabled is false.
 */
package com.ixlefen.music_player01.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.media.player.PlayerEngine;
import com.ixlefen.music_player01.media.player.PlayerService;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.util.cache.CachUtil;

public class TwoWidget extends AppWidgetProvider {
    private static final String TAG = "FourWhiteWidget";
    public static String SWITCH_WIDGET_UPDATE = "MainActivity.Switch";


    /**
     * Whether any instance of this widget is placed; it gates updateWidget. It is static, so it
     * lasts only as long as the process.
     */
    private static boolean sEnabled;

    @Override
    public void onEnabled(Context context) {
        sEnabled = true;
    }

    @Override
    public void onDisabled(Context context) {
        sEnabled = false;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        // When this is null the defaults stay in place: playlistIsNull is true, there is no track
        // and playback is off, so the widget shows the no-songs state.
        PlayerService service = PlayerService.get(context);

        boolean playlistIsNull = true;
        Track track = null;
        boolean isPlaying = false;
        if (service != null) {
            PlayerEngine engine = service.getPlayerEngine();
            isPlaying = engine.isPlaying();

            Playlist pls = engine.getPlaylist();
            if (pls != null) {
                playlistIsNull = false;
            } else {
                // A restored playlist is also opened in the engine, so the widget buttons act on
                // it.
                pls = App.restorePlaylist(context);
                if (pls != null) {
                    playlistIsNull = false;
                    engine.openPlaylist(pls);
                }

                Log.i(TAG, "restorePlaylist " + (pls == null));
            }

            // If no track is selected, track stays null and updateWidget shows the buttons without
            // any track text.
            if (pls != null) {
                track = pls.getSelectedTrack();
            }
        }

        // An update proves that an instance exists, so updates are enabled even if onEnabled did
        // not run in this process.
        sEnabled = true;
        updateWidget(context, appWidgetManager, playlistIsNull, track, service, isPlaying);
    }

    /**
     * Sets sEnabled from the number of placed instances; zero ids turns updateWidget into a no-op.
     */
    public static void checkEnabled(Context ctx, AppWidgetManager appWidgetManager) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(ctx, TwoWidget.class));
        sEnabled = ids.length != 0;
    }

    /**
     * The layout depends on the state. With no playlist, only the no-songs text shows. With a
     * playlist but no track, only the buttons show. Otherwise the track name, artist and cover
     * show as well.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, boolean playlistIsNull,
                                    Track track, PlayerService service, boolean isPlaying) {
        if (!sEnabled) {
            return;
        }

        Bitmap bitmap = null;
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.two_widget);
        if (playlistIsNull) {
            view.setViewVisibility(R.id.play_pause, View.GONE);
            view.setViewVisibility(R.id.previous, View.GONE);
            view.setViewVisibility(R.id.next, View.GONE);
            view.setViewVisibility(R.id.trackName, View.GONE);
            view.setViewVisibility(R.id.artistName, View.GONE);
            view.setViewVisibility(R.id.cover, View.GONE);
            view.setViewVisibility(R.id.noSongs, View.VISIBLE);

        } else if(track == null) {
            view.setViewVisibility(R.id.play_pause, View.VISIBLE);
            view.setViewVisibility(R.id.previous, View.VISIBLE);
            view.setViewVisibility(R.id.next, View.VISIBLE);
            view.setViewVisibility(R.id.trackName, View.GONE);
            view.setViewVisibility(R.id.artistName, View.GONE);
            view.setInt(R.id.artistName, "setText", R.string.app_name);
            view.setViewVisibility(R.id.cover, View.GONE);
            view.setViewVisibility(R.id.noSongs, View.GONE);


        } else {
            view.setViewVisibility(R.id.noSongs, View.GONE);
            view.setViewVisibility(R.id.play_pause, View.VISIBLE);
            view.setViewVisibility(R.id.previous, View.VISIBLE);
            view.setViewVisibility(R.id.next, View.VISIBLE);
            view.setViewVisibility(R.id.trackName, View.VISIBLE);
            view.setViewVisibility(R.id.artistName, View.VISIBLE);

            view.setTextViewText(R.id.trackName, track.getName());
            view.setTextViewText(R.id.artistName, track.getArtistName());

            // This is the same key format as CachUtil.getCoverPath, so it reads the file saved for
            // artist_albumId.
            String fileName = track.getArtistName() + "_"+ track.getAlbumId();

            bitmap = CachUtil.getBitmap(fileName);

            view.setViewVisibility(R.id.cover, View.VISIBLE);

            // The launcher icon is shown when no cover file is cached.
            if (bitmap == null) {
                view.setImageViewResource(R.id.cover, R.drawable.ic_launcher);
            } else {
                view.setImageViewBitmap(R.id.cover, bitmap);
            }
        }

        Log.d(TAG, "update isPlaying " + isPlaying);
        // Play shows while paused and pause shows while playing.
        view.setImageViewResource(R.id.play_pause, !isPlaying ? R.drawable.widget_play : R.drawable.widget_pause);

        ComponentName comName = new ComponentName(context, PlayerService.class);

        PendingIntent pendingIntent;

        // With no playlist, the whole root opens the app. Otherwise only the cover and the text
        // open it, so the buttons keep their own service intents.
        if (playlistIsNull) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            view.setOnClickPendingIntent(R.id.root, pendingIntent);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            view.setOnClickPendingIntent(R.id.cover, pendingIntent);
            view.setOnClickPendingIntent(R.id.text_layout, pendingIntent);
        }

        // Each button sends a different action to PlayerService. Intent matching compares actions,
        // so the three PendingIntents stay distinct even though they all use request code 0.
        Intent intent = new Intent("com.tricode.com.emoji.music_player01.toggle_play").setComponent(comName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        view.setOnClickPendingIntent(R.id.play_pause, pendingIntent);

        intent = new Intent("com.tricode.com.emoji.music_player01.next").setComponent(comName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        view.setOnClickPendingIntent(R.id.next, pendingIntent);

        intent = new Intent("com.tricode.com.emoji.music_player01.prev").setComponent(comName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        view.setOnClickPendingIntent(R.id.previous, pendingIntent);

        // The same view goes to every instance of this provider, not only to the ids passed to
        // onUpdate.
        ComponentName thisWidget = new ComponentName(context, TwoWidget.class);
        appWidgetManager.updateAppWidget(thisWidget, view);
    }
}
