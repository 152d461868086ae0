/*
 * Renders tracks as rows showing a numbered title, the artist and the duration, and highlights the
 * playlist's selected track. Each row also has a hidden edit section whose buttons fetch lyrics or
 * open the add-to-playlist screen. The adapter itself is the click listener for every button. The
 * edit button's tag is a Pair of its section and track, while the lyrics and favorite buttons
 * carry just the track. Opening a section marks its track blocked and closing it clears the flag.
 * Lyrics are fetched on a background thread, and the result is applied through the Handler given
 * to the constructor.
 */
package com.ixlefen.music_player01.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.AddToPlaylistActivity;
import com.ixlefen.music_player01.activity.DialogActivity;
import com.ixlefen.music_player01.media.lastfm.SongLyrics;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.util.Helper;

public class ListTracksAdapter extends FilterableAdapter<Track> implements View.OnClickListener{
	protected static final String TAG = "ListTracksAdapter";
	protected static int mLayoutId = R.layout.row_list_track;
	protected App app = App.getInstance();
	protected LayoutInflater mInflater;
	protected RotateAnimation rotateAnim;
	private String insertFavorite;
	private Context ctx;
	/**
	 * Must be tied to the UI thread's looper, because showLyrics posts view changes and activity
	 * starts through it.
	 */
	private Handler mHandler;

	public ListTracksAdapter(Activity context, Handler handler) {
		super(context, mLayoutId);
		mHandler = handler;
		insertFavorite = context.getString(R.string.msg_insert_into_favorite);
		ctx = context;
		mInflater = LayoutInflater.from(context);
		rotateAnim = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated fresh for each position, so the edit section always starts collapsed and an
		// opened section does not survive scrolling.
		View row = mInflater.inflate(mLayoutId, parent, false);
		ImageButton editToggleButton = (ImageButton) row.findViewById(R.id.editButton);
		LinearLayout editSec = (LinearLayout) row.findViewById(R.id.editSec);
		TextView time = (TextView) row.findViewById(R.id.time);
		TextView songText = (TextView) row.findViewById(R.id.title);
		TextView artistText = (TextView) row.findViewById(R.id.desc);
		songText.setTextColor(Settings.currentColorThemeInt);
		Track track = getItem(position);
		// Rebinding always yields a collapsed section, so the blocked flag is cleared to match it.
		track.setBlocked(false);
		editSec.setVisibility(View.GONE);
		// The tag gives onClick both the section to toggle and its track, because one listener
		// serves all rows.
		editToggleButton.setTag(Pair.create(editSec, track));
		editToggleButton.setOnClickListener(this);
		// Numbering is one-based: position 0 shows as "1. " followed by the name.
		songText.setText( (position+1)+". "+track.getName() );

		Playlist pl = App.getInstance().getPlayerEngineInterface().getPlaylist();
		if(pl!=null){
			// Compared by id, so a different Track object for the same song still gets the
			// highlighted background.
			if(pl.getSelectedTrack().getId().equals(track.getId())){
				row.setBackgroundResource(R.drawable.drop_shadow_row);
			}
		}

		String artistName = track.getArtistName();
		// A null or empty artist name is shown as "?".
		if(!TextUtils.isEmpty(artistName))
			artistText.setText(artistName);
		else 
			artistText.setText("?");
		time.setText(Helper.secondsToString(track.getDuration()));
		return row;
	}

	@Override
	protected String getFilterableString(Track s) {
		return s.getName();
	}

	/**
	 * Toggles the section stored in the clicked edit button's tag. A collapsed section has its
	 * buttons wired before it is shown, and its track is blocked. An open section is hidden, and
	 * its track is unblocked.
	 */
	protected void initEditMenu(View v){
		@SuppressWarnings("unchecked")
		Pair<View, Track> param = (Pair<View, Track>) v.getTag();
		LinearLayout sec = (LinearLayout) param.first;
		Track track = param.second;

		if(sec.getVisibility()==View.GONE){
			// Buttons are rewired on every opening, so their tags always hold the track of the
			// current binding.
			initMenu(sec, track);
			sec.setVisibility(View.VISIBLE);
			track.setBlocked(true);
			Log.i(TAG, "true");
		}else{
			sec.setVisibility(View.GONE);
			track.setBlocked(false);
			Log.i(TAG, "false");
		}
	}

	protected void initMenu(LinearLayout row, Track track){
		ImageButton lyrics = (ImageButton) row.findViewById(R.id.lyrics);
		ImageButton favorite = (ImageButton) row.findViewById(R.id.favorite);

		lyrics.setTag(track);
		favorite.setTag(track);

		lyrics.setOnClickListener(this);
		favorite.setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) { 

		// Edit buttons are recognised by id; any other view reaching the else branch is cast to
		// ImageButton and must carry a Track tag.
		if(v.getId()==R.id.editButton){

			initEditMenu(v);

		} else {

			Track track = (Track) v.getTag();
			ImageButton item = (ImageButton) v;

			switch (v.getId()) {
			case R.id.lyrics:
				showLyrics(item, track);
				break;
			case R.id.favorite:
				
				addFavorite(item, track);
				break;
			default:
				break;
			}			
		}		
	}

	/**
	 * Passes the track's name and path to AddToPlaylistActivity under the extras "track_names" and
	 * "track_paths".
	 */
	private void addFavorite(ImageButton mfavorite, Track track){
		Intent intent = new Intent();
		intent.putExtra("track_names", track.getName());
		intent.putExtra("track_paths", track.getPath());
		intent.setClass(ctx, AddToPlaylistActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * Shows a spinning placeholder and disables the button so repeated taps cannot start parallel
	 * lookups, then queries SongLyrics on a new thread. The posted runnable restores the icon and
	 * clickability. It then shows a toast when the result is null or empty, or otherwise opens
	 * DialogActivity with the lyrics, track name and artist name.
	 */
	protected void showLyrics(ImageButton mLyrics, Track track){
		mLyrics.setBackgroundResource(R.drawable.ic_rest);
		mLyrics.startAnimation(rotateAnim);
		mLyrics.setClickable(false);
        // The SongLyrics call runs off the UI thread; only the runnable posted to mHandler touches
        // views or starts activities.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String mArtistName = track.getArtistName();
                final String mTrackName = track.getName();
                final String lyrics = SongLyrics.getSongLyrics(mArtistName, mTrackName);
                mHandler.post(new Runnable() {
                    public void run() {                  
                    	mLyrics.setBackgroundResource(R.drawable.r_lyrics_black);
                    	mLyrics.clearAnimation();
                    	mLyrics.setClickable(true);
                    	if (TextUtils.isEmpty(lyrics)) {
                            Toast.makeText(ctx, R.string.msg_lyrics_not_found, Toast.LENGTH_LONG).show();
                        } else {
                        	ctx.startActivity(new Intent(ctx, DialogActivity.class)
                            		.putExtra("EXTRA_TEXT", lyrics)
                            		.putExtra("EXTRA_TRACK_NAME", mTrackName)
                            		.putExtra("EXTRA_ARTIST_NAME", mArtistName));                       	
                        }
                    }
            	});
            }
        }).start();
	}
	
}
