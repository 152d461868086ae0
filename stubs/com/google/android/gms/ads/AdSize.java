// Local stand-in for Google Mobile Ads, not vendor code: written from the project's callers.
package com.google.android.gms.ads;

/**
 * An ad size in dp. SMART_BANNER uses -1 (full width) and -2 (automatic height).
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
