/*
 * Looks up artist data from the Last.fm web service. Each public lookup builds a GET URL from
 * URL_START, the URL-encoded artist and getUrlEnd, fetches it through Caller.doGet, and hands the
 * JSON text to a parser that walks a fixed path of keys. The cover lookups read artist.search
 * results and pick one image by its size label. The bio lookup reads artist.getInfo. Any failure,
 * whether a blank name, a WSError from the call or a JSON shape that does not match, ends in a
 * null return rather than an exception.
 */
package com.ixlefen.music_player01.media.lastfm;

import android.text.TextUtils;
import android.util.Log;

import com.ixlefen.music_player01.util.error.WSError;
import com.ixlefen.music_player01.util.http.Caller;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastFMApi {

	/**
	 * Base address ending in '?', so callers append query pairs directly; a lastfm.url system
	 * property replaces it.
	 */
	public static final String URL_START = System.getProperty("lastfm.url", "http://ws.audioscrobbler.com/2.0/?");
	public static final String charset = "UTF-8";
	
	/**
	 * Closing query pairs shared by every request; format=json is what lets the parsers below read
	 * the reply with JSONObject.
	 */
	private static String getUrlEnd() {
		return "&api_key=YOUR_LASTFM_API_KEY&format=json";
	}

	public static String getSmallCoverUrlArtist(String artist)
	{
		// Names that are empty or contain the lowercase text "unknown" skip the network call; the
		// check is case-sensitive, so "Unknown" is still sent.
		if (TextUtils.isEmpty(artist) || artist.contains("unknown"))
			return null;
		
		try {
			// limit=1 asks for a single match, and the parser only reads the first entry anyway.
			String urlArtist = URL_START + "method=artist.search&artist="+URLEncoder.encode(artist, charset)+"&limit=1" + getUrlEnd();
			
			try {
				String res = Caller.doGet(urlArtist);
				// This returns the image labelled extralarge; the mega image comes from
				// getBigCoverUrlArtist.
				return getImageUrlArtist(res);
			} catch (WSError e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			return null;
		}
		
		
		return null;
	}
	
	public static String getBigCoverUrlArtist(String artist)
	{
		if (TextUtils.isEmpty(artist) || artist.contains("unknown"))
			return null;
		
		try {
			String urlArtist = URL_START + "method=artist.search&artist="+URLEncoder.encode(artist, charset)+"&limit=1" + getUrlEnd();

			try {
				String res = Caller.doGet(urlArtist);
				return getImageUrlArtistBig(res);
			} catch (WSError e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	
	/**
	 * Follows results, artistmatches, artist[0] and image[], and returns the #text of the first
	 * entry whose size equals extralarge, ignoring case; a missing level ends in null, either
	 * through a check or through the catch.
	 */
	public static String getImageUrlArtist(String json)
	{
		if (json == null)
			return null;
		
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject objResults = obj.optJSONObject("results");
			Log.i("|||", ""+objResults.toString());
			objResults = objResults.optJSONObject("artistmatches");
			
			Log.i("getImageUrlArtist()", "1");
			
			if (objResults == null)
				return null;
			
			Log.i("getImageUrlArtist()", "2");
			
			JSONArray arrArtist = objResults.optJSONArray("artist");
			if (arrArtist == null)
				return null;
			
			Log.i("getImageUrlArtist()", "3");
			
			JSONObject objArtist = arrArtist.optJSONObject(0);
			JSONArray coverArray = objArtist.optJSONArray("image");
			if (coverArray == null)
				return null;
			
			Log.i("getImageUrlArtist()", "4");
			
			// For example, an image array sized small, medium, large, extralarge returns the
			// fourth URL, and an array without extralarge falls through to null.
			for (int i = 0; i < coverArray.length(); i++) {
                JSONObject c = coverArray.getJSONObject(i);
                String size = c.getString("size");
                if (size.equalsIgnoreCase("extralarge")){
                	String ret = c.getString("#text");
                	Log.i("getImageUrlArtist()", "" + ret);
                	return ret;
                }
           }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;	
	}
	
	
	/**
	 * Same walk as getImageUrlArtist, but it picks the entry sized mega.
	 */
	public static String getImageUrlArtistBig(String json) 
	{
		if (json == null)
			return null;
		
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject objResults = obj.optJSONObject("results");
			objResults = objResults.optJSONObject("artistmatches");
			
			Log.i("getImageUrlArtist()", "1");
			
			if (objResults == null)
				return null;
			
			Log.i("getImageUrlArtist()", "2");
			
			JSONArray arrArtist = objResults.optJSONArray("artist");
			if (arrArtist == null)
				return null;
			
			Log.i("getImageUrlArtist()", "3");
			
			JSONObject objArtist = arrArtist.optJSONObject(0);
			JSONArray coverArray = objArtist.optJSONArray("image");
			if (coverArray == null)
				return null;
			
			Log.i("getImageUrlArtist()", "4");
			
			for (int i = 0; i < coverArray.length(); i++) {
                JSONObject c = coverArray.getJSONObject(i);
                String size = c.getString("size");
                if (size.equalsIgnoreCase("mega")){
                	String ret = c.getString("#text");
                	return ret;
                }
           }
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;	
	}
	
	
	public static String getArtistBio(String artist)
	{
		if (TextUtils.isEmpty(artist) || artist.contains("unknown"))
			return null;
		
		try {
			// lang carries the device language code, for example "de" under a German locale, and
			// autocorrect=1 is passed along to the service.
			String urlArtistBio = URL_START + "method=artist.getInfo&artist="+URLEncoder.encode(artist, charset) + "&lang=" + Locale.getDefault().getLanguage() + "&autocorrect=1" + getUrlEnd() ;
			
			try {
				String res = Caller.doGet(urlArtistBio);
				return getArtistBiography(res);
			} catch (WSError e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			return null;
		}
		
		
		return null;
	}

	/**
	 * Returns artist.bio.content; if bio exists but has no content, optString gives an empty
	 * string rather than null.
	 */
	private static String getArtistBiography(String json) {
		if (json == null)
			return null;
		
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject objArtist = obj.optJSONObject("artist");
			
			JSONObject objBio = objArtist.optJSONObject("bio");
			
			if (objBio == null)
				return null;
			
			String content = objBio.optString("content");

			return content;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;	
	}
	
}
