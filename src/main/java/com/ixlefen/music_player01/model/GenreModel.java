package com.ixlefen.music_player01.model;

/**
 * One genre name with the media ids of its tracks.
 */
public class GenreModel {
    private String name;
    private final StringBuilder items = new StringBuilder();
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addId(String id) {
        items.append(id).append(',');
        count++;
    }

    /**
     * Every id followed by ",", trailing comma included, e.g. "3,17,"; readers cut the last
     * character.
     */
    public String getItems() {
        return items.toString();
    }

    public int getCount() {
        return count;
    }
}
