/*
 * Lists saved lyrics by track name and artist, filterable by track name, with a remove icon on
 * each row. Tapping the icon asks for confirmation, naming the track. Confirming deletes the
 * Lyrics file and removes the item from the adapter, while cancelling only dismisses the dialog.
 * The Lyrics object travels from getView to the listener through the icon's tag.
 */
package com.ixlefen.music_player01.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.Lyrics;
import com.ixlefen.music_player01.settings.Settings;

import java.util.ArrayList;

public class LyricsDownloadedAdapter extends FilterableAdapter<Lyrics>{

	protected static final String TAG = "LyricsDownloadedAdapter";
	protected static int mLayoutId = R.layout.row_lyrics_downloaded;

	private String deleteBody;
	private Context ctx;
	protected LayoutInflater mInflater;

	public LyricsDownloadedAdapter(Activity ctx, ArrayList<Lyrics> files) {
		super(ctx, mLayoutId, files);
		this.ctx = ctx;
		// Opening text of the confirmation message, loaded once.
		deleteBody = ctx.getResources().getString(R.string.dialog_delete_lyrics_body);
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	protected String getFilterableString(Lyrics item) {
		return item.getTrackName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = mInflater.inflate(mLayoutId, parent, false);
		Lyrics item = getItem(position);
		ImageView delete = (ImageView)row.findViewById(R.id.remove);
		// The tag links the shared listener to this row's item.
		delete.setTag(item);
		delete.setOnClickListener(deleteListaner);
		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(item.getTrackName());
		TextView desc = (TextView) row.findViewById(R.id.desc);
		desc.setText(item.getArtistName());
		title.setTextColor(Settings.currentColorThemeInt);
		return row;
	}

	/**
	 * A single listener instance serves every row and reads its item from the clicked view's tag.
	 */
	private View.OnClickListener deleteListaner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Lyrics lyrics = (Lyrics)v.getTag();

			AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
			adb.setTitle(R.string.dialog_delete_lyrics_title);
			// For a track named Intro the message is the body text followed by a new line reading
			// "Intro ?".
			adb.setMessage(deleteBody+"\n"+ lyrics.getTrackName() + " ?");

			adb.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The file is deleted before the item is taken out of the adapter.
					lyrics.getFile().delete();
					remove(lyrics);
				}
			});

			adb.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog alert = adb.create();
			alert.show();

		}
	};

}
