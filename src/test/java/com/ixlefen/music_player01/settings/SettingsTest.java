/*
 * Drives the settings screen through the real MainActivity and SettingsActivity, picks options in
 * list dialogs, and checks that Settings reads the choices back. It relies on the open and
 * dialogOk helpers from PlaylistsTest and on Host.start and Host.settle to run pending work.
 * Settings keeps the choices in static fields that both tests share.
 */
package com.ixlefen.music_player01.settings;

import static com.ixlefen.music_player01.fragments.PlaylistsTest.dialogOk;
import static com.ixlefen.music_player01.fragments.PlaylistsTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixlefen.music_player01.Host;
import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks a preference row, which must open an AlertDialog with R.id.radioGroup, checks the
     * given radio button, and confirms. It then settles so the saved choice is in place before the
     * next step.
     */
    static void choose(ListView prefs, int position, int radio) throws Exception {
        prefs.performItemClick(null, position, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) d.findViewById(R.id.radioGroup)).check(radio);
        dialogOk();
        Host.settle();
    }

    @Test
    public void choicesAreStoredAndReadBackAfterTheRestart() throws Exception {
        // Creates a "words" folder in external storage so the folder picker later lists an entry
        // with that name.
        File words = new File(Environment.getExternalStorageDirectory(), "words");
        words.mkdirs();
        MainActivity main = Host.start(null).get();
        // The menu key must start SettingsActivity; the test checks that intent and then opens the
        // screen through the menuSettings view.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menuSettings).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        Host.settle();
        ListView prefs = settings.findViewById(android.R.id.list);
        // Rows 0 and 1 are toggled by a plain click, while rows 2 and 3 go through a dialog and
        // take radio buttons 3 and 4.
        prefs.performItemClick(null, 0, 0);
        prefs.performItemClick(null, 1, 0);
        choose(prefs, 2, R.id.radioBar_3);
        choose(prefs, 3, R.id.radioBar_4);
        assertEquals(main.getString(R.string.menu_main_notification_mini_bar),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        prefs.performItemClick(null, 4, 0);
        AlertDialog folders = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView dirs = (ListView) shadowOf(folders).getView();
        // Finds "words" by its item value rather than a fixed position, so the test does not
        // depend on where the folder sits in the list.
        for (int i = 0; i < dirs.getCount(); i++) {
            if (dirs.getItemAtPosition(i).equals("words")) {
                dirs.performItemClick(null, i, 0);
                break;
            }
        }
        dialogOk();
        Host.settle();

        settings.onBackPressed();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // the next start reads the choices back
        Settings.isSleepModeOff = Settings.isPortraitModeOff = true;
        Settings.currentMiniBarLayout = Settings.currentNotifyBarLayout = 1;
        Settings.currentLyricsFolder = null;
        Settings.instance.init(App.getInstance());
        // Radio 3 on row 2 yields activity_main_3, radio 4 on row 3 yields notify layout 4, and
        // the folder comes back as the absolute path of "words".
        assertEquals(R.layout.activity_main_3, Settings.getLayout(main));
        assertEquals(4, Settings.currentNotifyBarLayout);
        assertEquals(words.getAbsolutePath(), Settings.currentLyricsFolder);
        // A fresh MainActivity built from the restart intent must not set keep-screen-on or force
        // portrait, which follows from the reloaded sleep and portrait settings.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
    }

    @Test
    public void settingsComeBackAfterTheScreenIsRebuilt() throws Exception {
        Host.start(null);
        // recreate() rebuilds the activity before it is used; choosing radio 3 on row 2 must still
        // set currentMiniBarLayout to 3.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
        Host.settle();
        ListView prefs = settings.findViewById(android.R.id.list);
        choose(prefs, 2, R.id.radioBar_3);
        assertEquals(3, Settings.currentMiniBarLayout);
    }
}
