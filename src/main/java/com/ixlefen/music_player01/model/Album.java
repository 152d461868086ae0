package com.ixlefen.music_player01.model;

/**
 * Title holder for one album or playlist row; the title is fixed at construction.
 */
public class Album {
    private final String title;

    public Album(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
