/*
 * Common base for the app's screens. onCreate hides the title, locks portrait orientation when
 * Settings.isPortraitModeOff is set, pans the window for the soft keyboard and keeps the screen on
 * when Settings.isSleepModeOff is set. Subclasses get the shared PlayerEngine from the App
 * singleton, fragment replacement, a self-restart and a menu-key shortcut to SettingsActivity,
 * plus static toast helpers.
 */
package com.ixlefen.music_player01.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ixlefen.music_player01.media.player.PlayerEngine;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.settings.SettingsActivity;

public abstract class BaseActivity extends FragmentActivity {

	public static int actionBarHeight = 0;

	protected Settings settings;
	protected boolean isLandscapeMode;

	private static final String TAG = "BaseActivity";

	/**
	 * Make long message
	 * 
	 * @param ctx
	 *            context
	 * @param text
	 *            text message
	 */
	public static void msgLong(Context ctx, int text) {
		Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Make short message
	 * 
	 * @param ctx
	 *            context
	 * @param text
	 *            text message
	 */
	public static void msgShort(Context ctx, int text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return player engine
	 */
	protected PlayerEngine getPlayerEngine() {
		return App.getInstance().getPlayerEngineInterface();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Updated only when configuration changes are delivered to this activity; it stays false
		// until the first such change.
		isLandscapeMode = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate and any content view for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		if (Settings.isPortraitModeOff) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (Settings.isSleepModeOff) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void replaceFragment(int content, Fragment fragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(content, fragment)
				.commit();
	}

	public void restart() {
		// Targets the concrete subclass, so a fresh instance runs onCreate again and re-applies
		// the Settings flags read there.
		Intent intent = new Intent(this, this.getClass());
		finish();
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// CLEAR_TOP removes activities above an existing settings screen instead of stacking a
			// second copy.
			startActivity(new Intent(this, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}

		// The key is still passed on, so default handling runs after settings is opened.
		return super.onKeyDown(keyCode, event);
	}

}
