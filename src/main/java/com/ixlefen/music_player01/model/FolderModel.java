package com.ixlefen.music_player01.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One directory holding audio files: its path, its display name and the media ids of the files in
 * it.
 */
public class FolderModel {
    private final ArrayList<String> ids = new ArrayList<String>();
    private String data;
    private String name;

    /**
     * Adds the media id of one file of this folder; data is that file's path.
     */
    public void addId(String id, String data) {
        ids.add(id);
    }

    /**
     * Folder path.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ids joined by "," without a trailing comma, e.g. "3,17,42", ready for an SQL "IN (...)".
     */
    public String getIds() {
        return TextUtils.join(",", ids);
    }

    public int getCount() {
        return ids.size();
    }

    /**
     * The name, which the ArrayAdapter filter matches against.
     */
    @Override
    public String toString() {
        return name;
    }
}
