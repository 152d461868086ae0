/*
 * Two seek directions: rewinding backward or moving forward.
 */
package com.ixlefen.music_player01.media.player;

public enum SeekToMode
{   
    ERewind,
    EForward,
}
