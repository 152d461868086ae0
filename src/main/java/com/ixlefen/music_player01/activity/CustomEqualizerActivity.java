/*
 * Builds one seek-bar row per equalizer band, reading the band count, level range and centre
 * frequencies from a temporary Equalizer on audio session 0 that is released once the rows exist.
 * Each bar starts from the level stored in the App equalizer settings. Moving a bar writes the
 * level to App's running equalizer and saves its properties, or edits and saves the stored
 * settings when none is running. initTheme then styles every bar, and the close section finishes
 * the screen.
 */
package com.ixlefen.music_player01.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class CustomEqualizerActivity extends Activity {
	
	private LinearLayout mContainerRows;
	private List<SeekBar> seekBars = new ArrayList<SeekBar>();
	private RelativeLayout mButton;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_custom_equalizer);
		
		mButton = (RelativeLayout) findViewById(R.id.closeSec);
		
		mButton.setBackgroundColor(Settings.currentColorThemeInt);
		 mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		mContainerRows = (LinearLayout) findViewById(R.id.containerRows);
		// Set after setContentView: full width, with height wrapping the band rows.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setupEqualizerFxAndUI();
		
		initTheme();
	}


	private void setupEqualizerFxAndUI() {
		// Session 0 with priority 0 is used only to read this device's band layout, not to shape
		// playback.
		Equalizer equalizer = new Equalizer(0,0);
		final Equalizer.Settings settings = App.getInstance().getEqualizerSettigns();

		final short bands = equalizer.getNumberOfBands();
		// Levels are in millibels; a range of -1500 to 1500 shows "-15 dB" and "15 dB" and gives a
		// bar max of 3000.
		final short minEQLevel = equalizer.getBandLevelRange()[0];
		final short maxEQLevel = equalizer.getBandLevelRange()[1];

		for (short i = 0; i < bands; i++) {
			final short band = i;
			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
					R.layout.row_custom_equalizer, null);

			TextView top = (TextView) row.findViewById(R.id.topText);
			TextView left = (TextView) row.findViewById(R.id.left);
			TextView right = (TextView) row.findViewById(R.id.right);

			SeekBar seekBar = (SeekBar) row.findViewById(R.id.seekBar);

			// The centre frequency is in milliHertz, so integer division by 1000 gives Hz: 60000
			// shows "60 Hz".
			top.setText(equalizer.getCenterFreq(band) / 1000 + " Hz");
			left.setText(minEQLevel / 100 + " dB");
			right.setText(maxEQLevel / 100 + " dB");

			seekBar.setMax(maxEQLevel - minEQLevel);

			// Progress is the offset from the minimum: a stored 300 with min -1500 gives 1800. The
			// stored bandLevels must have at least as many entries as this device has bands.
			seekBar.setProgress(settings.bandLevels[band] - minEQLevel);

			// Attached after setProgress, so building the rows writes no levels back.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					App app = App.getInstance();
					if (app.isEqualizerRunning()) {
						Equalizer eq = app.getMyEqualizer();
						// progress never exceeds max minus min, so the sum stays within the range
						// and fits a short.
						eq.setBandLevel(band, (short) (minEQLevel + progress));
						Equalizer.Settings set = eq.getProperties();
						app.updateEqualizerSettings(set);
					} else {
						settings.bandLevels[band] = (short) (minEQLevel + progress);
						app.updateEqualizerSettings(settings);
					}
				}
			});
			
			seekBars.add(seekBar);
			mContainerRows.addView(row);
		}

		// The values the listeners need were copied into final locals, so they remain usable after
		// release.
		equalizer.release();
	}

	private void initTheme() {
		int progressDrawable =	R.drawable.blue_scrubber_progress_horizontal_holo_light;
		int thumb =	R.drawable.blue_scrubber_control_selector_holo_light;

        for (SeekBar seekBar : seekBars) {
			// Each bar gets its own drawables: a shared one would show one level on every bar.
			seekBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
			seekBar.setThumb(getResources().getDrawable(thumb));
		}
	}
	
	
}
