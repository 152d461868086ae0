/*
 * Groups a row's banner, title texts, square image, and favorite and download buttons so they are
 * looked up once and reused; the fields are package-private.
 */
package com.ixlefen.music_player01.adapter;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlefen.music_player01.widget.SquareImageView;

public class ViewHolder {
		RelativeLayout banner;
		TextView albumText;
		TextView artistText;
		TextView songText;
		SquareImageView image;
		ImageButton favorite;
		ImageButton download;
}
