/*
 * Lists genre equalizer presets as text rows. Each name is painted in the current theme colour
 * with a black shadow, and turns red when it is the active preset. The red highlight depends on
 * global Settings: it applies only while the stored preset is not -1. Items are supplied through
 * the inherited ArrayAdapter methods, since the constructor passes no list.
 */
package com.ixlefen.music_player01.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.model.GenreEqualizer;
import com.ixlefen.music_player01.settings.Settings;

public class EqualizerAdapter extends ArrayAdapter<GenreEqualizer> {

	protected static final String TAG = "EquilizerAdapter";

    protected static int mLayoutId = R.layout.row_equalizer;

    protected AbsListView mGridView;
    private Context ctx;
    protected LayoutInflater mInflater;
	protected RotateAnimation rotateAnim;
	private int colorRed;

	public EqualizerAdapter(Activity context, AbsListView gridView, int curPreset) {
		super(context, mLayoutId);
		mGridView= gridView;
		ctx=context;
		// Resolved once here, so getView does not look up the resource for every row.
		colorRed = ctx.getResources().getColor(R.color.red);
		mInflater = LayoutInflater.from(context);
        rotateAnim = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.rotate);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = mInflater.inflate(mLayoutId, parent, false);
		TextView genreText = (TextView) row.findViewById(R.id.title);
		GenreEqualizer genre = getItem(position);
		genreText.setText(genre.getName());
		// The theme colour is set first so that the red override below wins for the current
		// preset.
		genreText.setTextColor(Settings.currentColorThemeInt);
		setShadows(genreText);

		// -1 means the equalizer is off
		if(Settings.getEqPreset()!=-1){
			// Both checks are needed: a preset flagged as current is still drawn in the theme
			// colour while the equalizer is off.
			if(genre.isCurrentPreset())	genreText.setTextColor(colorRed);
		}

		return row;
	}

    /**
     * Adds a black shadow of radius 1, offset one pixel right and down, only on API 11 and later;
     * older devices show plain text.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void setShadows(TextView txt1){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			txt1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			txt1.setShadowLayer(1, 1, 1, Color.BLACK);
		}
    }

}
