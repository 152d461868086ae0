/*
 * Presents genres as rows of name and track count, with the name coloured from Settings each time
 * a row is bound. No list is given to the superclass, so items must be added afterwards through
 * ArrayAdapter's add methods before any rows appear.
 */
package com.ixlefen.music_player01.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.GenreModel;
import com.ixlefen.music_player01.settings.Settings;

public class GenreAdapter extends ArrayAdapter<GenreModel> {

	protected static final String TAG = "GenreFolderAdapter";

    protected static int mLayoutId = R.layout.row_genre_and_folder;

    private Context ctx;
    protected LayoutInflater mInflater;
	private int colorRed;

	public GenreAdapter(Activity context) {
		super(context, mLayoutId);
		ctx=context;
		// Loaded once at construction.
		colorRed = ctx.getResources().getColor(R.color.red);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(mLayoutId, parent, false);
		TextView genreText = (TextView) row.findViewById(R.id.title);
		TextView tracksCount = (TextView) row.findViewById(R.id.size);
		GenreModel genre = getItem(position);
		genreText.setText(genre.getName());
		// Converted with String.valueOf because an int passed to setText would be taken as a
		// resource id.
		tracksCount.setText(String.valueOf(genre.getCount()));
		genreText.setTextColor(Settings.currentColorThemeInt);
		return row;
	}
}
