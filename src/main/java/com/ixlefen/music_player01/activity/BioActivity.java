/*
 * Shows an HTML text passed by intent under a cleaned title, with close, share and an optional
 * link button. onCreate finishes at once if the text is empty; otherwise it strips a fixed license
 * sentence and the first matching "Read more" anchor, keeping that anchor's URL for a button that
 * opens LastFmActivity. From Honeycomb on, a ClipBoardText listener caches the text of each new
 * clipboard copy, and the share button sends that cached text once in place of the full text. The
 * listener is removed in onDestroy.
 */
package com.ixlefen.music_player01.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.settings.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BioActivity extends FragmentActivity {

	private static final String TAG = "DialogActivity";
	
	public static final String EXTRA_TEXT = "EXTRA_TEXT";
	public static final String EXTRA_TRACK_NAME = "EXTRA_TRACK_NAME";
	public static final String EXTRA_IS_BIO = "EXTRA_IS_BIO";

	private String text, title, link;
	private TextView close, titleTxt, txt;
	private RelativeLayout closeSec;
	private ImageView share;
	
	private ClipboardManager manager;
	private ClipBoardText clipBoard;

	/**
	 * The greedy pattern removes everything from the first "(" to the last ")": "Song (live) - Mix
	 * (edit)" becomes "Song ", then trim gives "Song"; any hyphen left becomes a space, so "A-B"
	 * gives "A B".
	 */
	private String cleanUpTitle(String name) {
		return name.replaceAll("\\(.*\\)", "").replaceAll("-", " ").trim();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bio);

		text = getIntent().getStringExtra(EXTRA_TEXT);
		title = getIntent().getStringExtra(EXTRA_TRACK_NAME);

		// A missing or empty text ends the screen here, and none of the views below are wired.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.msg_nothing_found, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			txt = (TextView) findViewById(R.id.descApp);
			titleTxt = (TextView) findViewById(R.id.title);

			try {
				// Only this exact sentence is removed; all other markup stays for Html.fromHtml.
				text = text
						.replace(
								"User-contributed text is available under the Creative Commons By-SA License and may also be available under the GNU FDL.",
								"");
				final StringBuilder txt = new StringBuilder(text);

				// Group 1 captures the full URL used by the link button; the match also covers the
				// period after the closing tag.
				String pattern = "<a href=\"(http://www.last.fm/music/(.*?))\">Read more(.*?)</a>.";
				Matcher matcher = Pattern.compile(pattern).matcher(txt);
				// Only the first match is handled; the whole anchor is cut from the text so the
				// link appears as a button instead.
				if (matcher.find()) {
					link = matcher.group(1);
					Log.i("bio link", link);
					text = txt.replace(matcher.start(0), matcher.end(0), "")
							.toString();
					Log.i("bio text", text);
					
					TextView linkButton = (TextView) findViewById(R.id.linkButton);
					// Made visible only on this branch, when a link was found.
					linkButton.setVisibility(View.VISIBLE);
					linkButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The target screen reads the URL under "EXTRA_URL"; this one finishes
							// so going back skips it.
							startActivity(new Intent(BioActivity.this, LastFmActivity.class)
							.putExtra("EXTRA_URL", link));
							finish();
						}
					});
					
					
				}

			} catch (Exception e) {
			}

			if (title != null) {
				title = cleanUpTitle(title);
				titleTxt.setText(title);
			}

			// txt here is the TextView field; the StringBuilder of the same name existed only
			// inside the try block.
			txt.setText(Html.fromHtml(text));
			closeSec = (RelativeLayout) findViewById(R.id.closeSec);
			closeSec.setBackgroundColor(Settings.currentColorThemeInt);
			close = (TextView) findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BioActivity.this.setResult(RESULT_CANCELED);
					finish();
				}
			});

			share = (ImageView) findViewById(R.id.share);
			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cleaned HTML text is the default; a cached clipboard text wins once,
					// since resetText empties both the clipboard and the cache so the next share
					// falls back to the full text.
					String txt = BioActivity.this.text;

					if (clipBoard != null) {
						String clipText = clipBoard.clipText();
						if (!TextUtils.isEmpty(clipText)) {
							txt = clipText;
							clipBoard.resetText();
						}
					}

					Log.i(TAG, txt);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, txt);
					BioActivity.this.startActivity(Intent.createChooser(
							sendIntent, ""));
				}
			});

			// The clipboard listener and layer types need Honeycomb; older devices share only the
			// full text and get no shadow.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				initClipText();
				setShadows(close);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void setShadows(TextView... items) {
		for (TextView item : items) {
			item.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// Each view gets a 1px black shadow offset 1px right and down, drawn on a software
			// layer.
			item.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		}

	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initClipText() {
		manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Kept in a field so the share button can read it and onDestroy can unregister it.
		manager.addPrimaryClipChangedListener(clipBoard = new ClipBoardText(manager));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The system clipboard would keep the listener, and this screen with it.
		if (clipBoard != null) {
			// clipBoard is null below Honeycomb or when onCreate finished early, so the manager is
			// only used when a listener was added.
			manager.removePrimaryClipChangedListener(clipBoard);
		}
	}

	/**
	 * Caches the text of the first item each time the primary clip changes, whichever app made the
	 * copy, while this screen is registered.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	class ClipBoardText implements ClipboardManager.OnPrimaryClipChangedListener {
		
		private ClipboardManager manager;
		private String clipText;
		
		public ClipBoardText(ClipboardManager manager) {
			this.manager = manager;
		}

		public String clipText() {
			return clipText;
		}
		
		public void resetText() {
			// This change can itself fire onPrimaryClipChanged and cache an empty string, which
			// the share button treats the same as no text.
			ClipData clip = ClipData.newPlainText("", ""); 
			manager.setPrimaryClip(clip);
			clipText = null;
		}
		
		@Override
		public void onPrimaryClipChanged() {
			// clips without text (e.g. images or URIs) leave no text to share
			ClipData clip = manager.getPrimaryClip();
			// A clip with no items keeps the previously cached text.
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence clipped = clip.getItemAt(0).getText();
				clipText = clipped != null ? clipped.toString() : null;
			}
		}
		
	}
}
