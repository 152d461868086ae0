/*
 * Shows the preference screen inside an activity whose action bar takes the cached theme colour
 * from Settings. The nested fragment loads the preference XML and routes each change through
 * Settings.instance, so the stored value and its static mirror change together. Some changes set
 * the activity's isRestart flag: a confirmed mini-bar choice, or a portrait setting that actually
 * changes. Leaving by Back or Up then calls AndroidUtil.restartApplication instead of finishing
 * normally.
 */
package com.ixlefen.music_player01.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.util.adnroid.AndroidUtil;

public class SettingsActivity extends Activity {
	private static final String TAG = "SettingsActivity";
	/**
	 * Set by the fragment's listeners, then checked and cleared in onBackPressed.
	 */
	private boolean isRestart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// Reads the cached colour, so the bar shows the theme as of the last init or setThemeColor
		// call.
		actionBar.setBackgroundDrawable(new ColorDrawable(Settings.currentColorThemeInt));// set
																							// color
																							// on
																							// settings
																							// activity

		super.onCreate(savedInstanceState);
		// Fills the activity's root content with the preference fragment instead of inflating a
		// layout.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();

		isSleepMode = Settings.isSleepModeOff;
	}

	private boolean isSleepMode;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up leaves as back does, so a pending restart happens.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// When a listener has asked for a restart, Back restarts instead of leaving this screen;
		// otherwise the default Back behaviour applies.
		if (isRestart) {
			isRestart = false;
			AndroidUtil.restartApplication(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static, so the system can build it again when the screen is rebuilt; its listeners set the
	 * isRestart flag of the activity that holds it.
	 */
	@SuppressLint("ValidFragment")
	public static class SettingsFragment extends PreferenceFragment {

		/**
		 * The shared singleton, so writes made here update the same static fields the rest of the
		 * app reads.
		 */
		private Settings settings = Settings.instance;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings);

			// The key must exist in R.xml.settings. A missing key makes findPreference return
			// null, and the listener call below then throws.
			final CheckBoxPreference sleep_mode = (CheckBoxPreference) findPreference("sleep_mode_off");
			sleep_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, Object newValue) {
					settings.setSleepModeOff(getActivity(), (Boolean) newValue);
					// Returning true lets the checkbox persist its new state as well, under the
					// same key Settings has just written.
					return true;
				}
			});

			final CheckBoxPreference portrait_mode = (CheckBoxPreference) findPreference("portrait_mode_off");
			portrait_mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(final Preference preference, Object newValue) {
					boolean result = ((Boolean) newValue);

					// Compared before setPortraitMode updates the cached value, so only a real
					// change, for example true to false, asks for a restart.
					if (Settings.isPortraitModeOff != result) {
						((SettingsActivity) getActivity()).isRestart = true;
					}

					settings.setPortraitMode(getActivity(), result);
					return true;
				}
			});

			final Preference mini_bar = findPreference("mini_bar");
			// Captured once when the fragment is created. The title shows it, for example ending
			// in (3), and the dialog preselects the matching radio button.
			final int currentSelect = Settings.currentMiniBarLayout;
			mini_bar.setTitle(getResources().getString(R.string.menu_main_mini_bar) + " (" + currentSelect + ")");
			mini_bar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					// Inflated with no parent because the dialog takes the view through setView.
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mini_bar_chooser, null);
					final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
					switch (currentSelect) {
					case 1:
						radioGroup.check(R.id.radioBar_1);
						break;
					case 2:
						radioGroup.check(R.id.radioBar_2);
						break;
					case 3:
						radioGroup.check(R.id.radioBar_3);
						break;
					case 4:
						radioGroup.check(R.id.radioBar_4);
						break;
					case 5:
						radioGroup.check(R.id.radioBar_5);
						break;
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(R.string.menu_main_mini_bar);
					alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							int val = 1;
							// When no button is checked, getCheckedRadioButtonId returns -1, no
							// case matches and val stays 1.
							switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.radioBar_1:
								val = 1;
								break;

							case R.id.radioBar_2:
								val = 2;
								break;

							case R.id.radioBar_3:
								val = 3;
								break;

							case R.id.radioBar_4:
								val = 4;
								break;

							case R.id.radioBar_5:
								val = 5;
								break;
							}

							// Any OK press flags a restart, even when the same layout is picked
							// again.
							settings.setThemeMiniBar(getActivity(), val);
							((SettingsActivity) getActivity()).isRestart = true;
						}
					});
					alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancel closes the dialog and leaves the stored value unchanged.
							dialog.cancel();
						}
					});
					alert.setView(view);
					alert.show();
					return true;
				}
			});

			final Preference notification_mini_bar = findPreference("notification_mini_bar");
			// Follows the same chooser flow as the mini bar, but the notification choice is saved
			// without flagging a restart.
			final int curSelect = Settings.currentNotifyBarLayout;
			notification_mini_bar.setTitle(getResources().getString(R.string.menu_main_notification_mini_bar) + " (" + curSelect + ")");
			notification_mini_bar.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification_bar_chooser, null);
					final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
					switch (curSelect) {
					case 1:
						radioGroup.check(R.id.radioBar_1);
						break;
					case 2:
						radioGroup.check(R.id.radioBar_2);
						break;
					case 3:
						radioGroup.check(R.id.radioBar_3);
						break;
					case 4:
						radioGroup.check(R.id.radioBar_4);
						break;
					case 5:
						radioGroup.check(R.id.radioBar_5);
						break;
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
					alert.setTitle(R.string.menu_main_notification_mini_bar);
					alert.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							int val = 1;
							switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.radioBar_1:
								val = 1;
								break;

							case R.id.radioBar_2:
								val = 2;
								break;

							case R.id.radioBar_3:
								val = 3;
								break;

							case R.id.radioBar_4:
								val = 4;
								break;

							case R.id.radioBar_5:
								val = 5;
								break;
							}

							settings.setThemeNotificationMiniBar(getActivity(), val);
						}
					});
					alert.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					alert.setView(view);
					alert.show();
					return true;
				}
			});

			// The summary starts as the saved folder, or FileManager.lyricsFolder when none has
			// been saved yet.
			final Preference lyricsFolder = findPreference(Settings.DEFAULT_LYRICS_FOLDER);
			lyricsFolder.setSummary(settings.getLyricsFolder(getActivity()));
			lyricsFolder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				// Variable to store the currently selected directory
				private String mChosenDir = "";
				private boolean mNewFolderEnabled = true;

				public boolean onPreferenceClick(Preference preference) {
					DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(getActivity(), new DirectoryChooserDialog.ChosenDirectoryListener() {
						public void onChosenDir(String chosenDir) {
							mChosenDir = chosenDir;

							lyricsFolder.setSummary(mChosenDir);
							// Saving goes through Settings, so currentLyricsFolder changes
							// together with the stored key.
							settings.setLyricsFolder(getActivity(), mChosenDir);
						}
					});
					// Toggle new folder button enabling
					directoryChooserDialog.setNewFolderEnabled(mNewFolderEnabled);
					// mChosenDir lives on the listener, so a later click reopens the chooser at
					// the folder chosen last.
					directoryChooserDialog.chooseDirectory(mChosenDir);
					mNewFolderEnabled = !mNewFolderEnabled;
					return mNewFolderEnabled;
				}
			});
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Returns the standard preference list view unchanged.
			View v = super.onCreateView(inflater, container, savedInstanceState);
			return v;
		}
	}
}
