/*
 * Five progress states: not started, loading, finished, failed and impossible.
 */
package com.ixlefen.music_player01.download;

public  enum UploadState {
    NOT_START,
    LOADING,
    FINISHED,
    FAIL,
    IMPOSSIBLE
}
