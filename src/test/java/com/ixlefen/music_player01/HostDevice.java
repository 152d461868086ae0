/*
 * Extends Robolectric's equalizer and widget manager for the host app. The equalizer shadow
 * answers the encoded parameter calls from one preset index and a five-band level array, read and
 * written as native-order byte buffers. A band write marks the setting custom, and a preset write
 * copies that preset's levels. The widget shadow sends an update addressed to a provider to each
 * widget id that provider has.
 */
package com.ixlefen.music_player01;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.media.audiofx.Equalizer;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's device parts that Robolectric leaves out: an equalizer with bands and presets as a
 * phone has them, and widget updates addressed to a provider (which reach all its widgets).
 */
public class HostDevice {

    /** Five bands of -15..15 dB and three presets; a band change makes the setting custom (-1). */
    @Implements(Equalizer.class)
    public static class HostEqualizer extends ShadowEqualizer {
        /** Equalizer's hidden parameter for preset and levels together. */
        static final int PROPERTIES = 9;
        /**
         * Preset names; a preset's index here is also its row in LEVELS.
         */
        static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
        /**
         * Band levels in millibels per preset, five per row to match the five bands; 500 is +5 dB,
         * inside the ±1500 range reported below.
         */
        static final short[][] LEVELS = {{0, 0, 0, 0, 0}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};
        /**
         * The current preset index, or -1 once a single band was changed; it starts at 0,
         * "Normal".
         */
        private short preset;
        /**
         * Cloned so that band writes never change the preset table.
         */
        private short[] levels = LEVELS[0].clone();

        /**
         * The first int of param is the parameter; for per-band and per-preset queries the int at
         * offset 4 is the band or preset index.
         */
        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS: v.putShort((short) levels.length); break;
                case Equalizer.PARAM_LEVEL_RANGE: v.putShort((short) -1500).putShort((short) 1500); break;
                case Equalizer.PARAM_BAND_LEVEL: v.putShort(levels[p.getInt(4)]); break;
                // Center frequencies in millihertz rise fourfold per band: band 0 gives 60000 (60
                // Hz), band 2 gives 60000 << 4 = 960000 (960 Hz), band 4 gives 15360000.
                case Equalizer.PARAM_CENTER_FREQ: v.putInt(60000 << (2 * p.getInt(4))); break;
                case Equalizer.PARAM_CURRENT_PRESET: v.putShort(preset); break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: v.putShort((short) PRESETS.length); break;
                // Writes the name's bytes and a terminating zero byte, so "Rock" takes 5 bytes.
                case Equalizer.PARAM_GET_PRESET_NAME: v.put(PRESETS[p.getInt(4)].getBytes()).put((byte) 0); break;
                case PROPERTIES:
                    // Layout: preset, band count, then one short per band, which is 2 + 2 + 5 × 2
                    // = 14 bytes for five bands.
                    v.putShort(preset).putShort((short) levels.length);
                    for (short level : levels) {
                        v.putShort(level);
                    }
                    break;
                // Any parameter not handled here is left to Robolectric's own equalizer.
                default: return super.native_getParameter(psize, param, vsize, value);
            }
            // Returns the number of bytes written into value.
            return v.position();
        }

        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                // Changing one band leaves the other levels as they are but makes the setting
                // custom.
                case Equalizer.PARAM_BAND_LEVEL: levels[p.getInt(4)] = v.getShort(0); preset = -1; break;
                // Selecting a preset replaces all five levels with a copy of that preset's row.
                case Equalizer.PARAM_CURRENT_PRESET: preset = v.getShort(0); levels = LEVELS[preset].clone(); break;
                case PROPERTIES:
                    // A preset of -1 takes the levels from the value itself, read from offset 4
                    // after the preset and band-count shorts; any other preset takes its table
                    // row.
                    preset = v.getShort(0);
                    for (int i = 0; i < levels.length; i++) {
                        levels[i] = preset >= 0 ? LEVELS[preset][i] : v.getShort(4 + 2 * i);
                    }
                    break;
                default: return super.native_setParameter(psize, param, vsize, value);
            }
            // Zero reports success for each handled parameter.
            return 0;
        }
    }

    /** updateAppWidget(provider, views) updates every widget of that provider. */
    @Implements(AppWidgetManager.class)
    public static class HostWidgets extends ShadowAppWidgetManager {
        /**
         * Turns the provider-addressed update into the id-array form, so every widget the provider
         * has receives the views.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }
}
