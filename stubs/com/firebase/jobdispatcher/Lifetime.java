// Local stand-in for Firebase JobDispatcher, not vendor code: written from the project's callers.
package com.firebase.jobdispatcher;

/**
 * How long a scheduled job is kept.
 */
public final class Lifetime {

    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
