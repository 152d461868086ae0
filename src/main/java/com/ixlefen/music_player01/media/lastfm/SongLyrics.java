/*
 * Fetches a song's lyrics by scraping a lyrics web page. The artist and track are cleaned and
 * turned into a lowercase hyphenated path, the page is loaded with Jsoup, and the text sitting
 * directly inside the first p.songLyricsV14 element is joined; any failure returns null.
 */
package com.ixlefen.music_player01.media.lastfm;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

public class SongLyrics {

	private static final String TAG = "SongLyrics";
	private static final String songLyricsURL = System.getProperty("lyrics.url", "http://www.songlyrics.com");
	
	
	public static String getSongLyrics(String artist, String track)
	{
		if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(track))
			return null;

		
		try {
			artist = cleanUpTitle(artist);
			track = cleanUpTitle(track);
			
			Log.i(TAG, artist);
			Log.i(TAG, track);
			
			// The page path is lower case in English rules, whatever the device's language.
			Locale locale = Locale.ENGLISH;
			
			// For example, artist "Pearl Jam" and track "Black (Live)" give
			// /pearl-jam/black-lyrics/.
			artist = "/" + artist.replace(" ", "-").toLowerCase(locale) + "/";
			track = track.replace(" ", "-").toLowerCase(locale) + "-lyrics/";
			
			String url = songLyricsURL + artist + track;
			
			Document doc = Jsoup.connect(url).timeout(30000).get() ;
			
			Element content = doc.select("p.songLyricsV14").get(0);
			
			StringBuilder sb = new StringBuilder();
			for (Node e : content.childNodes() )
			{
				// Only text nodes are kept, so <br> and other tags inside the paragraph drop out
				// while the text's own whitespace stays.
				if (e instanceof TextNode)
					sb.append( ((TextNode)e).getWholeText() );
				
			}
			
			return sb.toString();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	
	public static void main(String args[]) throws IOException {
		System.out.println(getSongLyrics("nirvana", "silver"));
	}

	
	/**
	 * The greedy pattern removes everything from the first '(' to the last ')', and the feat
	 * pattern cuts a whitespace-surrounded "feat" or "feat." token plus the rest.
	 */
	private static String cleanUpTitle(String title) {
		title = title.replaceAll("\\(.*\\)", "");
		title = title.replaceAll("(?i)\\s+(feat|feat.)\\s+.*$", "");
		title = title.trim();
		return title;
	}
	
}
