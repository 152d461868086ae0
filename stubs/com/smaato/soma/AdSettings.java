// Local stand-in for the Smaato SOMA SDK, not vendor code: written from the project's callers.
package com.smaato.soma;

/**
 * Ids and format of a banner.
 */
public class AdSettings {

    private long adspaceId;
    private long publisherId;
    private AdDimension adDimension = AdDimension.DEFAULT;

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdDimension(AdDimension adDimension) {
        this.adDimension = adDimension;
    }

    /** Width of the chosen format in dp. */
    public int getBannerWidth() {
        return adDimension.width;
    }

    /** Height of the chosen format in dp. */
    public int getBannerHeight() {
        return adDimension.height;
    }
}
