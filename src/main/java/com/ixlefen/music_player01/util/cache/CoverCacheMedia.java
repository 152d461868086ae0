/*
 * Keeps album covers in memory, keyed by album id and limited by a byte budget. When the cache
 * misses, getCover loads the art through CachUtil.getArtworkQuick at the stored width and height,
 * and it puts any bitmap it gets back into the cache.
 */
package com.ixlefen.music_player01.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

public class CoverCacheMedia extends LruCache<Long, Bitmap> {
    private final Context mContext;
    private int mWidth;
    private int mHeight;

    public CoverCacheMedia(Context context, int size, int w, int h) {
        super(size);
        mContext = context;
        mWidth = w;
        mHeight = h;
    }

    public Bitmap getCover(Long key) {
        Bitmap bitmap = get(key);
        if (bitmap == null) {
            bitmap = CachUtil.getArtworkQuick(mContext, key, mWidth, mHeight);
        }
        if (bitmap != null) {
            Log.d("|||", "getCover from cache " + key);
            put(key, bitmap);
        }
        Log.d("|||", "getCover " + key);
        return bitmap;
    }

    @Override
    protected int sizeOf(Long key, Bitmap value) {
        // Counts each bitmap's pixel bytes so the max size passed to super acts as a byte budget;
        // for example, 250 rows of 1000 bytes count as 250000.
        return value.getRowBytes() * value.getHeight();
    }
}
