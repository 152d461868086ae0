/*
 * Renders each Album held by this ArrayAdapter as a one-line row that shows only the album's
 * title, inflated from the row_add_to_playlist layout.
 */
package com.ixlefen.music_player01.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.Album;

public class AddToPlayListAdapter extends ArrayAdapter<Album> {

	protected static final String TAG = "AlbumAdapter";

    /**
     * Static layout id shared by every instance; it is given to the superclass constructor and
     * inflated again in getView.
     */
    protected static int mLayoutId = R.layout.row_add_to_playlist;

    private Context ctx;
    protected LayoutInflater mInflater;
	protected RotateAnimation rotateAnim;

	public AddToPlayListAdapter(Activity context) {
		super(context, mLayoutId);
		ctx=context;
		mInflater = LayoutInflater.from(context);
        rotateAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.rotate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no text from
		// another position can carry over, at the cost of one inflation per row.
		View row = mInflater.inflate(mLayoutId, parent, false);
		TextView albumText = (TextView) row.findViewById(R.id.title);
		Album album = getItem(position);
		albumText.setText(album.getTitle());

		return row;
	}

}
