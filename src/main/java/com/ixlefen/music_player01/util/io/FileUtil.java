package com.ixlefen.music_player01.util.io;

import java.util.Locale;

/**
 * File helpers.
 */
public class FileUtil {

    /**
     * Formats a size in bytes with binary units and one decimal, e.g. 500 gives "500 B" and
     * 5347737 gives "5.1 MB".
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        int exp = 0;
        while (value >= 1024 && exp < 6) {
            value /= 1024;
            exp++;
        }
        return String.format(Locale.US, "%.1f %cB", value, "KMGTPE".charAt(exp - 1));
    }
}
