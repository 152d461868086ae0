package com.dalvevo.manual_search;

import java.io.Serializable;

/**
 * Extends Serializable, so anything an implementation holds must also be serializable when written
 * out.
 */
public interface ESDKSearchProcessListener extends Serializable {

    /**
     * Search request has been sent.
     */
    public void onSearchSent();

    /**
     * Search was successful.
     */
    public void onSearchSuccess();

    /**
     * Something went wrong during the search.
     *
     * @param errorCode - code of the error
     */
    public void onSearchFailed(String errorCode);
}
