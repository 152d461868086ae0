/*
 * ImageView that is always as tall as it is wide and loads covers with Picasso from the files that
 * CachUtil names. getBitmap loads the file for a key only when it exists and reports whether it
 * started a load. setImage loads the cover URI for an artist and album without checking that the
 * file exists.
 */
package com.ixlefen.music_player01.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.util.cache.CachUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SquareImageView extends ImageView {

    public static final int size = 250;
    private Context mContext;

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SquareImageView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures normally, then forces the height to equal the measured width, so a view 300
        // wide becomes 300x300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public void setDefaultImage() {
        setImageResource(R.drawable.drop_shadow_image);
    }

    public void setPlaceholder() {
        setImageResource(R.drawable.drop_shadow_image);
    }

    /**
     * Picasso loads the image asynchronously, so true means only that the file existed and a load
     * was queued. It returns false when the file is missing or an exception is printed.
     */
    public boolean getBitmap(String url) {
        try	{
            String filename = CachUtil.convertUrlToFileName(url);

            String mFolder = CachUtil.getDirectory();
            String pathFileName = mFolder + "/" + filename;
            File file = new File(pathFileName);
            if (file.exists()) {
                Picasso.with(mContext).load(file).into(this);
                return true;
            }


        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the cached cover of the artist and album (CachUtil.getCoverPath) into this view.
     */
    public void setImage(Context ctx, String artistName, String albumId) {

        String pathCover      = CachUtil.getCoverPath(artistName, albumId);
        // The load is asynchronous, so the image appears after this method returns.
        Picasso.with(ctx).load(pathCover).into(this);
    }
}
