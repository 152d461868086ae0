package com.ixlefen.music_player01.util.http;

/**
 * Place for a cache of GET replies beside Caller. The application only declares a field of this
 * type and never reads it, so the class holds no members yet.
 */
public class RequestCache {
}
