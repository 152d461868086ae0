/*
 * Main player screen: it takes its layout from Settings before the superclass onCreate runs, then
 * starts ESDK, places MainFragment in R.id.main and starts SetupService. A receiver registered in
 * onCreate and removed in onDestroy tells PlayerService to stop when external storage is shared,
 * unmounted or removed. Back first collapses mPanel when it is expanded, and otherwise falls
 * through to the default behavior.
 */
package com.ixlefen.music_player01.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.fragments.MainFragment;
import com.ixlefen.music_player01.loader.SetupService;
import com.ixlefen.music_player01.media.player.PlayerService;
import com.ixlefen.music_player01.settings.Settings;
import com.dalvevo.ESDK;

public class MainActivity extends Player{

    private static final String TAG = "MainActivity";

    private BroadcastReceiver mSDCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the shared, unmounted and removed cases act; the other branches do nothing.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SHARED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_REMOVED)) {
                // Storage is shared over USB, unmounted or removed, so playback from it has to stop
                startService(new Intent(context, PlayerService.class).setAction("com.tricode.com.emoji.music_player01.stop"));
                Log.i("mSDCardReceiver", "SD Card unmounted");
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            }
        }
    };

    private void initializeESDK() {
        ESDK.startESDK(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because the receiver was registered in onCreate and lives for the
        // whole activity.
        unregisterReceiver(mSDCardReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already set when the superclass's
        // onCreate runs.
        layout = Settings.getLayout(this);
        super.onCreate(savedInstanceState);
        initializeESDK();
        IntentFilter f = new IntentFilter();
        f.addAction(Intent.ACTION_MEDIA_MOUNTED);
        f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        f.addAction(Intent.ACTION_MEDIA_SHARED);
        f.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry a file URI as data, and a filter with no data scheme would not
        // match them.
        f.addDataScheme("file");
        // Highest priority, so this receiver comes first when the broadcast is delivered in order.
        f.setPriority(Integer.MAX_VALUE);
        registerReceiver(mSDCardReceiver,f);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.main);
        // After a restart the fragment manager restores the fragment, so one is added only on a
        // first start to avoid a duplicate.
        if (fragment == null){
            fm.beginTransaction().add(R.id.main, new MainFragment()).commit();
        }
        startService(new Intent(this, SetupService.class));
    }


    @Override
    public void onBackPressed() {

        if (mPanel != null && mPanel.isExpanded()) {
            mPanel.collapsePane();
        } else {
            super.onBackPressed();
        }
    }

}
