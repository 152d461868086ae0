package com.dalvevo.android.ad.interfaces;

/**
 * Interface for the ad clicks
 */
public interface OnClickInterface {

}
