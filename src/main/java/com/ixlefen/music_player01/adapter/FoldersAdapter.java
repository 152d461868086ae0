/*
 * Shows folders as rows with the folder name in the current theme colour and its count beside it.
 * The list passed to the constructor is handed to ArrayAdapter and is also kept in data, so both
 * refer to the same list object. Each row is inflated fresh, and its colour is read from Settings
 * at bind time, so rows bound after a theme change use the new colour.
 */
package com.ixlefen.music_player01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.FolderModel;
import com.ixlefen.music_player01.settings.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FoldersAdapter extends ArrayAdapter<FolderModel> {

	private static final String TAG = "FoldersAdapter";

	/**
	 * Same row layout that GenreAdapter inflates, so both lists expect the title and size views.
	 */
	private int mLayoutId = R.layout.row_genre_and_folder;

	protected int mSelectedRowResource = R.color.blue_opacity;
	protected int mUnSelectedRowResource = R.drawable.selector_row;	
	/**
	 * Keyed by string, so putting the same key twice keeps a single FolderModel entry.
	 */
	protected HashMap<String,FolderModel> mSelectedIds = new HashMap<String, FolderModel>();	
	protected AtomicBoolean isSelectedMode = new AtomicBoolean(false);
	protected int mWhiteColor;
	protected int mBlueColor;

	protected LayoutInflater mInflater;

	private Context ctx;
	private ArrayList<FolderModel> data;

	public FoldersAdapter(Context context, ArrayList<FolderModel> map) {
		// Resource 0 is passed because getView inflates mLayoutId itself rather than using the id
		// given to the superclass.
		super(context, 0, map);
		ctx=context;
		mInflater=LayoutInflater.from(context);
		data = map;
		mWhiteColor = context.getResources().getColor(R.color.white);
		mBlueColor = context.getResources().getColor(R.color.blue_light);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(mLayoutId, parent, false);
		TextView genreText = (TextView) row.findViewById(R.id.title);
		TextView tracksCount = (TextView) row.findViewById(R.id.size);  
		FolderModel item = getItem(position);
		genreText.setText(item.getName());
		// The count is converted to text explicitly, since setText with a bare int is read as a
		// string resource id.
		tracksCount.setText(String.valueOf(item.getCount()));
		genreText.setTextColor(Settings.currentColorThemeInt);
		return row;
	}

}
