package com.ixlefen.music_player01.media.player;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler of the next and previous buttons. A tap skips one track in the listener's
 * direction; holding the button seeks inside the track, one step every SEEK_INTERVAL ms, until
 * it is released.
 */
public class OnSeekToListenerImp implements View.OnTouchListener {

    /** Press time in ms after which a press counts as holding. */
    private static final int HOLD_DELAY = 500;
    private static final int SEEK_INTERVAL = 250;
    /** Milliseconds moved per seek step. */
    private static final int SEEK_STEP = 3000;

    private final PlayerEngine mPlayerEngine;
    private final SeekToMode mSeekToMode;
    private final Handler mHandler = new Handler();
    /** Set once the first seek step ran, so the release does not skip a track. */
    private boolean mSeeking;

    private final Runnable mSeekTask = new Runnable() {
        @Override
        public void run() {
            mSeeking = true;
            if (mSeekToMode == SeekToMode.EForward) {
                mPlayerEngine.forward(SEEK_STEP);
            } else {
                mPlayerEngine.rewind(SEEK_STEP);
            }
            mHandler.postDelayed(this, SEEK_INTERVAL);
        }
    };

    public OnSeekToListenerImp(PlayerEngine aPlayerEngine, SeekToMode aSeekToMode) {
        mPlayerEngine = aPlayerEngine;
        mSeekToMode = aSeekToMode;
    }

    /**
     * Returns false so the button still shows its pressed state.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSeeking = false;
                mHandler.postDelayed(mSeekTask, HOLD_DELAY);
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mSeekTask);
                if (!mSeeking) {
                    if (mSeekToMode == SeekToMode.EForward) {
                        mPlayerEngine.next(true);
                    } else {
                        mPlayerEngine.prev(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mSeekTask);
                break;
        }
        return false;
    }
}
