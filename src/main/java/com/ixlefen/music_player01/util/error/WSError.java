package com.ixlefen.music_player01.util.error;

/**
 * A failed web service call: an I/O error or a reply other than HTTP 200.
 */
public class WSError extends Exception {

    private static final long serialVersionUID = 1L;

    public WSError(String message, Throwable cause) {
        super(message, cause);
    }
}
