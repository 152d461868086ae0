/*
 * Caches cover art on disk and in memory. saveBmpToSd writes JPEG files to the app cache directory
 * and getBitmap reads them back, and both name the files through convertUrlToFileName.
 * getArtworkQuick loads MediaStore album art at a target size for CoverCacheMedia. init must run
 * first: it sets the directory and creates the cover cache and the loading map, which getBigCover
 * and isLoading use without a null check.
 */
package com.ixlefen.music_player01.util.cache;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ixlefen.music_player01.settings.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class CachUtil {

    private static final int maxMemory = 1048576;
    public static final int size = 250;
    public static int mPrevCacheSize = 1;

    public static String  mCachDir = "";
    public static String getDirectory() {
        return mCachDir;
    }

    /**
     * Decodes the cache file for url. It returns null when the file is absent or cannot be
     * decoded, and it prints any exception instead of throwing it.
     */
    public static Bitmap getBitmap(String url) {
        Log.i("getBitmap", ""+ url);
        Bitmap bitmap = null;
        try	{
            String filename = convertUrlToFileName(url);
            String mFolder = getDirectory();
            String pathFileName    =  mFolder + "/" + filename;

            File file = new File(pathFileName);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathFileName);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Flattens a key into one file name: slashes become dots, question marks become underscores
     * and .dat is appended, so a/b?c becomes a.b_c.dat. The question mark is escaped because
     * replaceAll takes a regular expression.
     */
    public static String convertUrlToFileName(String keyForCache){
        String filename = keyForCache;
        filename = filename.replaceAll("/",".");
        filename = filename.replaceAll("\\?", "_");
        filename += ".dat";
        return filename;
    }

    private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * One options object is shared by all getArtworkQuick calls, and each call rewrites the fields
     * it uses before decoding.
     */
    private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

    /**
     * Opens the art for album_id and decodes only its bounds, then picks a power-of-two sample
     * size. It decodes the image and finally scales it to exactly w-1 by h. Returns null when no
     * art file exists or the decode fails.
     */
    public static Bitmap getArtworkQuick(Context context, long album_id, int w, int h) {
        Log.d("|||", "getArtwork  " + w +" " + h);
        // Target width is one pixel narrower than requested
        w -= 1;
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri, "r");
                int sampleSize = 1;

                // Compute the closest power-of-two scale factor
                // and pass that to sBitmapOptionsCache.inSampleSize
                sBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);
                // The sample size keeps doubling while the next halving still leaves both sides
                // above the target. For example, 1000x1000 art with w 249 and h 250 stops at
                // sample 2, because 250 is not above 250, so the image decodes at 500x500.
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                while (nextWidth>w && nextHeight>h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFileDescriptor(
                        fd.getFileDescriptor(), null, sBitmapOptionsCache);

                if (b != null) {
                    // finally rescale to exactly the size we need
                    if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        // Bitmap.createScaledBitmap() can return the same bitmap
                        if (tmp != b) b.recycle();
                        b = tmp;
                    }
                }
                return b;
            } catch (FileNotFoundException e) {
            } finally {
                try {
                    if (fd != null)
                        fd.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Each shared structure is created only once; repeated calls just refresh the directory path.
     */
    public static void init(App app) {
        Log.i("cach init", "");
        mCachDir = app.getCacheDir().getAbsolutePath();

        // The budget is 10 MiB, counted in bytes by CoverCacheMedia.sizeOf.
        if (sBigCoverCache == null)
            sBigCoverCache = new CoverCacheMedia(app, 10 * 1024 * 1024, size, size); // 10 MiB

        if (sLoadingCovers == null)
            sLoadingCovers = new ConcurrentHashMap<>();

        // Shared value for every loading entry, needed because ConcurrentHashMap rejects null
        // values.
        if (sObject == null)
            sObject = new Object();
    }

    private static CoverCacheMedia sBigCoverCache;
    private static ConcurrentHashMap<String, Object> sLoadingCovers;
    private static Object sObject;

    public static Bitmap getBigCover(long key) {
        return sBigCoverCache.get(key);
    }

    public static void putBigCover(long key, Bitmap bitmap) {
        if (sBigCoverCache != null)
            sBigCoverCache.put(key, bitmap);
    }

    public static boolean isLoading(String name) {
        return sLoadingCovers.containsKey(name);
    }

    public static void putLoadingCover(String name) {
        if (sLoadingCovers != null)
            sLoadingCovers.put(name, sObject);
    }

    public static void removeLoadingCover(String artistName) {
        if (sLoadingCovers != null)
            sLoadingCovers.remove(artistName);
    }

    /**
     * Writes bm as a JPEG at quality 100 to the file that getBitmap reads for the same url. A null
     * bitmap is skipped, and errors are printed rather than thrown.
     */
    public static void saveBmpToSd(Bitmap bm, String url) {
        if (bm != null) {
            String    fileName = convertUrlToFileName(url);
            String    mFolder  = getDirectory();
            File file = new File(mFolder + File.separator + fileName);
            Log.i("saveBmpToSd", ""+ file.getAbsolutePath());
            try {
                // createNewFile keeps an existing file and FileOutputStream truncates it, so a
                // previous cover is overwritten.
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a file URI for the cover key artistName_albumId; for example, artist Foo and album 7
     * map to the file Foo_7.dat in the cache directory.
     */
    public static String getCoverPath(String artistName, String albumId) {
        String fileArtistName = artistName + "_" + albumId;
        String pathCover      = "file:///" + getDirectory() + File.separator + convertUrlToFileName(fileArtistName);

        return pathCover;
    }
}
