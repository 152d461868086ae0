/*
 * Compile-time switches and identifiers for analytics, the banner ad and an external music-info
 * API key, held as static final constants.
 */
package com.ixlefen.music_player01;

public class AppSettings {
	
	public static final boolean IS_ENABLE_GOOGLE_ANALITICS = false;	
	public static final String GOOGLE_ANALITICS_ID = "";
	
	public static final boolean IS_SHOW_BANNER = true;
	public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID"; 
	
	public static final String LAST_FM_CLIENT_ID = "YOUR_LAST_FM_API_KEY";
	
}
