/*
 * Keeps the app's user settings in the default SharedPreferences and mirrors them in static
 * fields, so other code can read them without a Context. init loads the cached values from
 * storage. Each setter writes one key with a synchronous commit and updates the matching field, so
 * the two stay in step as long as changes go through these methods. getEqPreset and getPlayerVolum
 * return only the cached copy, which holds Java's default of zero until init has run.
 */
package com.ixlefen.music_player01.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.util.io.FileManager;

public class Settings {
	private Settings() {
	}

	/**
	 * Single shared instance; the private constructor keeps other code from creating more.
	 */
	public static Settings instance = new Settings();

	/**
	 * Reads and writes go to the app-wide default preferences, so these keys match the ones the
	 * settings screen's preferences use, such as sleep_mode_off.
	 */
	private SharedPreferences getPref(Context a) {
		return PreferenceManager.getDefaultSharedPreferences(a);
	}

	public static int currentColorThemeInt;
	public static String currentThemeColor;
	public static String currentLyricsFolder;
	public static int currentThemeColorID = -1;
	public static int currentThemeColorLightID = -1;
	public static int currentMiniBarLayout = 1;
	public static int currentNotifyBarLayout = 2;

	public static boolean isSleepModeOff;
	public static boolean isPortraitModeOff;

	public static int ALBUM_COVER_SIZE = 600;
	public static final int MEMORY_CACHE_BIG_COVER = 10;
	public static final int MEMORY_CACHE_SMALL_COVER = 10;

	private static int currentPreset;
	private static int playerVolumes;

	public static final String ANALITICS_ID = "";

	/**
	 * Must run before any static field or getter is read. A key that was never saved falls back to
	 * its default here, for example a volume of 100 and an eq preset of -1.
	 */
	public void init(App a) {
		currentColorThemeInt = getPref(a).getInt("themes_picker", -15444611);
		currentMiniBarLayout = (getPref(a).getInt("mini_bar", 1));
		currentNotifyBarLayout = getPref(a).getInt("notification_mini_bar", 1);
		isSleepModeOff = getPref(a).getBoolean("sleep_mode_off", true);
		isPortraitModeOff = getPref(a).getBoolean("portrait_mode_off", true);
		currentPreset = getPref(a).getInt("eq_preset", -1);
		playerVolumes = getPref(a).getInt("player_volum", 100);
		currentLyricsFolder = getLyricsFolder(a);
	}

	/**
	 * Used as the preference key for the lyrics folder, not as a folder path.
	 */
	public static final String DEFAULT_LYRICS_FOLDER = "lyrics_folder";
	
	public void setThemeColor(Activity a, int val) {
		getPref(a).edit().putInt("themes_picker", val).commit();
		currentColorThemeInt = val;
	}

	public void setThemeMiniBar(Activity a, int val) {
		getPref(a).edit().putInt("mini_bar", val).commit();
		currentMiniBarLayout = val;
	}

	public void setThemeNotificationMiniBar(Activity a, int val) {
		getPref(a).edit().putInt("notification_mini_bar", val).commit();
		currentNotifyBarLayout = val;
	}

	public int getThemeColor(Context a) {
		return getPref(a).getInt("themes_picker", -15444611);
	}

	/**
	 * The cached preset changes before the commit, so getEqPreset returns the new value whatever
	 * commit reports.
	 */
	public void setEqPreset(Context a, int i) {
		currentPreset = i;
		getPref(a).edit().putInt("eq_preset", i).commit();
	}

	public static int getEqPreset() {
		return currentPreset;
	}

	public void setPlayerVolum(Context a, int progress) {
		playerVolumes = progress;
		getPref(a.getApplicationContext()).edit().putInt("player_volum", progress).commit();
	}

	public static int getPlayerVolum() {
		return playerVolumes;
	}

	/**
	 * Maps mini-bar choices 1 to 5 to the five main layouts. Any other value, such as 0 or 7,
	 * keeps the activity_main_1 fallback.
	 */
	public static int getLayout(Context a) {
		int layout = R.layout.activity_main_1;
		switch (currentMiniBarLayout) {
		case 1:			
			layout = R.layout.activity_main_1;
			break;

		case 2:
			layout = R.layout.activity_main_2;
			break;

		case 3:
			layout = R.layout.activity_main_3;
			break;

		case 4:
			layout = R.layout.activity_main_4;
			break;

		case 5:
			layout = R.layout.activity_main_5;
			break;
		}
		return layout;
	}

	public void setSleepModeOff(Context a, Boolean newValue) {
		isSleepModeOff = newValue;
		getPref(a.getApplicationContext()).edit().putBoolean("sleep_mode_off", newValue).commit();
	}

	public void setPortraitMode(Context a, Boolean newValue) {
		isPortraitModeOff = newValue;
		getPref(a.getApplicationContext()).edit().putBoolean("portrait_mode_off", newValue).commit();
	}

	public void setLyricsFolder(Context a, String folder) {
		Settings.currentLyricsFolder = folder;
		getPref(a).edit().putString(Settings.DEFAULT_LYRICS_FOLDER, folder).commit();
	}

	/**
	 * Reads storage directly rather than the cached field, and returns FileManager.lyricsFolder
	 * when no folder has been saved.
	 */
	public String getLyricsFolder(Context a) {
		return getPref(a).getString(DEFAULT_LYRICS_FOLDER, FileManager.lyricsFolder);
	}

}
