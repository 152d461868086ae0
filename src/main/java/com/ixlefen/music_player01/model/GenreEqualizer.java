/*
 * Holds an equalizer choice for display: a name, an icon resource id, a preset number and a flag
 * for the active preset. The name, icon and preset are final; the flag can only be set through the
 * four-argument constructor.
 */
package com.ixlefen.music_player01.model;

public class GenreEqualizer {
    private final int icon;
    private final String name;
    private final short preset;
    private boolean isCurrent;

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public short getPreset() {
        return preset;
    }

    public boolean isCurrentPreset() {
        return isCurrent;
    }

    /**
     * Leaves isCurrent false, so isCurrentPreset reports no active preset.
     */
    public GenreEqualizer(String name, int icon, short preset) {
        this.icon = icon;
        this.name = name;
        this.preset = preset;
    }

    public GenreEqualizer(String name, int icon, short preset, boolean isCurrent) {
        this.icon = icon;
        this.name = name;
        this.preset = preset;
        this.isCurrent = isCurrent;
    }
}
