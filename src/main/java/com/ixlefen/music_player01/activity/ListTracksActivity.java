/*
 * Shows the player's current playlist as a list, titled with the selected track's name and
 * scrolled to it, and returns the row the user taps. Rows are filled once in onCreate from the
 * playlist as it stands then. A receiver is live only between onResume and onPause. On each update
 * broadcast it re-reads the selected index and moves the title, the scroll position and the rows
 * to follow it. Tapping a row finishes with RESULT_OK and the row index under EXTRA_INDEX.
 */
package com.ixlefen.music_player01.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.adapter.ListTracksAdapter;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;

public class ListTracksActivity extends Activity {

    /**
     * Key of the int extra in the result intent holding the tapped row index. Rows are added in
     * playlist order, so it is also the track's playlist index.
     */
    public static final String EXTRA_INDEX = "EXTRA_INDEX";
    private static final String TAG = "ListTracksActivity";

    private IntentFilter mBroadcastFilter = new IntentFilter("com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW");

    private BroadcastReceiver mOnResponceRequest = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            // The selected track is read from the engine, so the broadcast only has to signal that
            // the playing row changed.
            Playlist pl = App.getInstance().getPlayerEngineInterface().getPlaylist();
            if (pl != null) {
                position = pl.getSelectedIndex();
                mTitle.setText(pl.getSelectedTrack().getName());
                mList.setSelection(position);
                // Redraws all rows after the selection moved.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private ListView mList;
    private TextView mTitle;
    private ImageView mClose;
    private ListTracksAdapter adapter;
    private int position;

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mOnResponceRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(mOnResponceRequest, mBroadcastFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_list_tracks);

        Playlist pl = App.getInstance().getPlayerEngineInterface().getPlaylist();

        // With no playlist there is nothing to list, so the screen closes at once.
        if (pl == null) {
            finish();
        } else {
            position = pl.getSelectedIndex();

            mTitle = (TextView) findViewById(R.id.title);
            mTitle.setText(pl.getSelectedTrack().getName());

            mList = (ListView) findViewById(R.id.list);
            adapter = new ListTracksAdapter(this, new Handler());

            for (Track track : pl.getPlaylistCopy()) {
                adapter.add(track);
            }

            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the tapped row, which shadows the field that holds the
                    // selected index.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_INDEX, position));
                    finish();
                }
            });
            mList.setSelection(position);

            mClose = (ImageView) findViewById(R.id.close);
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes without setResult, so the caller sees RESULT_CANCELED.
                    finish();
                }
            });
        }
    }
}
