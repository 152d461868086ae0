/*
 * Formats seconds as m:ss; for example, 125 becomes 2:05.
 */
package com.ixlefen.music_player01.util;

public class Helper {

    public static String secondsToString(int i) {
        String str = i / 60 + ":";
        i = i % 60;
        return str + (i < 10 ? "0" +  i : i);
    }

}
