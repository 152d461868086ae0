/*
 * Lists the device's equalizer presets for choosing, with a "custom" header row that opens
 * CustomEqualizerActivity. onCreate closes early if App has no Equalizer yet. It then builds the
 * header and list, and setupEqualizerFxAndUI fills the adapter with preset names read from a
 * temporary Equalizer. Picking a preset applies it to the running equalizer, or hands it to App
 * when none is running. It then stores the preset through Settings and closes.
 */
package com.ixlefen.music_player01.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.adapter.EqualizerAdapter;
import com.ixlefen.music_player01.model.GenreEqualizer;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends Activity {

    protected static final int CustomEqualizerRequest = 1234;

    private ListView grid;
    private EqualizerAdapter adapter;

    private TextView custom;
    private RelativeLayout mButton;

    public static final String PREFERENCE_EQUALIZER = "equalizer";

    private short curPreset;

    private Settings settingsApp;

    /**
     * Any returning activity triggers a list refresh, so highlights follow settings that may have
     * changed.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_equalizer);

        mButton = (RelativeLayout)findViewById(R.id.closeSec);
        mButton.setBackgroundColor(Settings.currentColorThemeInt);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        settingsApp = Settings.instance;

        View rootView = findViewById(R.id.rootView);
        // The layout runs fullscreen, so the root is padded by BaseActivity.actionBarHeight to
        // start below that area.
        rootView.setPadding(0, BaseActivity.actionBarHeight, 0, 0);

        final Equalizer myEqualizer = App.getInstance().getMyEqualizer();
        if (myEqualizer == null) {
            Toast.makeText(this, R.string.msg_run_player_first, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The engine's current preset is handed to the adapter. The list flags further down
        // compare against the saved setting instead.
        curPreset = myEqualizer.getCurrentPreset();

        LayoutInflater li = LayoutInflater.from(this);
        final TextView  custom = (TextView) li.inflate(R.layout.row_equalizer, null);
        custom.setText(R.string.equalizer_custom);
        custom.setTextColor(Settings.currentColorThemeInt);

        // Software layer and a one-pixel black shadow, matching the close buttons on the other
        // screens.
        custom.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        custom.setShadowLayer(1, 1, 1, Color.BLACK);

        custom.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                custom.setTextColor(getResources().getColor(R.color.red));
                // -1 marks the custom equalizer preset
                settingsApp.setEqPreset(EqualizerActivity.this, (short) -1);

                startActivityForResult(new Intent(EqualizerActivity.this, CustomEqualizerActivity.class),
                        CustomEqualizerRequest);
                finish();
            }
        });
        // The header is red when the saved preset is the custom value -1.
        if (Settings.getEqPreset() == -1) {
            custom.setTextColor(getResources().getColor(R.color.red));
        }

        grid = (ListView) findViewById(R.id.equalizerPreset);
        // Added before setAdapter, as older ListView versions require headers to be added before
        // an adapter is set.
        grid.addHeaderView(custom);

        adapter = new EqualizerAdapter(this, grid, curPreset);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                custom.setTextColor(Settings.currentColorThemeInt);
                // getItemAtPosition on the parent goes through the header-aware adapter, so
                // position 1 maps to the first preset. The header's own click listener handles
                // taps on row 0.
                GenreEqualizer tmp = (GenreEqualizer) parent.getItemAtPosition(position);

                // A running equalizer gets the preset at once and its properties are persisted
                // through App. Otherwise App keeps the preset number for later use.
                if (App.getInstance().isEqualizerRunning()) {
                    Equalizer eq = App.getInstance().getMyEqualizer();
                    eq.usePreset(tmp.getPreset());

                    App.getInstance().updateEqualizerSettings(eq.getProperties());
                } else {
                    App.getInstance().setEqualizerPreset(tmp.getPreset());
                    }
                // The choice is saved in Settings in both branches before the screen closes.
                settingsApp.setEqPreset(EqualizerActivity.this, tmp.getPreset());
                finish();
            }
        });
        setupEqualizerFxAndUI();
    }

    private void setupEqualizerFxAndUI() {
        // A throwaway Equalizer with priority 0 on audio session 0, the output mix, used only to
        // read preset count and names; it is released at the end.
        Equalizer mEqualizer = new Equalizer(0, 0);
        Log.i(App.TAG, "setupEqualizerFxAndUI " + mEqualizer.getNumberOfPresets());

        App.getInstance().getEqualizerSettigns();
        SparseArray<Short> params = new SparseArray<>();

        String titleBar = getString(R.string.equalizer);
        List<GenreEqualizer> items = new ArrayList<>();
        // Presets are added from the highest index down, so with 10 presets index 9 comes first
        // and index 0 last.
        for (int i = mEqualizer.getNumberOfPresets() - 1; i >= 0; i--) {
            String name = mEqualizer.getPresetName((short) i);
            boolean isCurrent = false;
            // The match is against the preset saved in Settings, and the matching item is created
            // with its current flag set.
            int curPreset = Settings.getEqPreset();
            if (curPreset == i) {
                titleBar += " (" + name + ")";
                isCurrent = true;
            }
            GenreEqualizer p = new GenreEqualizer(name, 0, (short) i, isCurrent);
            items.add(p);
        }

        for (GenreEqualizer item : items) {
            adapter.add(item);
        }

        // One refresh after all items are added, not one per add.
        adapter.notifyDataSetChanged();
        mEqualizer.release();
    }
}
