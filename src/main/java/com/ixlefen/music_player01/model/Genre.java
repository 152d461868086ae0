/*
 * Plain mutable genre record: public id and name, unchecked.
 */
package com.ixlefen.music_player01.model;

public class Genre {
    public String id;
    public String name;
}
