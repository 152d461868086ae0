/*
 * An IntentService that, on its worker thread, deletes a track's MediaStore row by id and then
 * removes the track's file from disk. Callers put the id, the path and the MediaStore flag in the
 * intent under the three key constants.
 */
package com.ixlefen.music_player01.download;

import android.app.IntentService;
import android.content.Intent;

import com.ixlefen.music_player01.loader.SqlRequest;

import java.io.File;

public class DownloadDeleteService extends IntentService {
    @SuppressWarnings("unused")
    private static final String TAG = DownloadDeleteService.class.getSimpleName();
    public static final String TRACK_ID = "trackId";
    public static final String TRACK_PATH = "trackPath";
    public static final  String MEDIA_STORE = "track_media_store";
    /**
     * The name argument is ignored, so the worker thread is always named after the class.
     */
    public DownloadDeleteService(String name) {
        super(DownloadDeleteService.class.getSimpleName());
    }

    public DownloadDeleteService() {
        super(DownloadDeleteService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean isSuccess = false;
        String trackId = intent.getStringExtra(TRACK_ID);
        String trackPath = intent.getStringExtra(TRACK_PATH);
        // Without this flag, isSuccess stays false and neither the row nor the file is touched.
        boolean isMediaStore = intent.getBooleanExtra(MEDIA_STORE, false);
        if(isMediaStore)
            isSuccess = SqlRequest.deleteMediaTrack(getApplicationContext(), trackId);
        if(isSuccess && trackPath!=null){
            new File(trackPath).delete();
        }

    }
}
