/*
 * Runs music playback as an Android service. It builds one PlayerEngineImpl when created and
 * pauses it when the call state leaves idle. Each start intent hands the engine to App, performs
 * the requested action and posts a foreground notification. Engine events pass through
 * mLocalEngineListener, which forwards them to a listener fetched from App and refreshes the
 * notification and both home-screen widgets. The notification style comes from
 * Settings.currentNotifyBarLayout, and each builder sets isEmptyNotification, which onStartCommand
 * reads right after building. The static sInstance is set at the end of onCreate and cleared first
 * in onDestroy.
 */
package com.ixlefen.music_player01.media.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.MainActivity;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.util.cache.CachUtil;
import com.ixlefen.music_player01.widget.OneWidget;
import com.ixlefen.music_player01.widget.TwoWidget;

public class PlayerService extends Service {
	
	private static final String TAG = "PlayerService";
	/**
	 * Intents with these actions are dispatched in onStartCommand. An action that matches no
	 * branch there, such as ACTION_CLOSE_NOTIFICATION or ACTION_NEXT_SONG_AUTOPLAY, only rebuilds
	 * and posts the notification.
	 */
	public static final String ACTION_BIND_LISTENER = "com.tricode.com.emoji.music_player01.bind_listener";
	public static final String ACTION_OPENPLAYLIST = "com.tricode.com.emoji.music_player01.open_playlist";
	public static final String ACTION_OPENPLAYLIST_AND_PLAY = "com.tricode.com.emoji.music_player01.open_playlist_and_play";

	public static final String ACTION_PLAY = "com.tricode.com.emoji.music_player01.play";
	public static final String ACTION_STOP = "com.tricode.com.emoji.music_player01.stop";
	public static final String ACTION_NEXT_SONG_AUTOPLAY = "com.tricode.com.emoji.music_player01.NEXT_SONG_AUTOPLAY";

	public static final String ACTION_NEXT = "com.tricode.com.emoji.music_player01.next";
	public static final String ACTION_PREV = "com.tricode.com.emoji.music_player01.prev";
	public static final String ACTION_CLOSE_NOTIFICATION = "com.tricode.com.emoji.music_player01.CLOSE_NOTIFICATION";
	public static final String ACTION_TOGGLE_PLAYBACK 	= "com.tricode.com.emoji.music_player01.toggle_play";
	
	/**
	 * onTrackStart broadcasts this same string as a literal, so changing this value means changing
	 * that literal too.
	 */
	public static final String ACTION_UPDATE_PLAYING_ROW = "com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW";
	

	/**
	 * One id is shared by startForeground, the notify call in onTrackChanged, and the cancel calls
	 * for ACTION_STOP and onTrackStop. Because of this, they all replace or remove the same
	 * notification.
	 */
	public static final int PLAYING_NOTIFY_ID = 6676643;

	private NotificationManager mNotificationManager = null;
	private PlayerEngine mPlayerEngine;
	private PendingIntent mNotificationAction;
	private TelephonyManager mTelephonyManager;
	private PhoneStateListener mPhoneStateListener;
	/**
	 * Refetched from App on every onStartCommand and may be null, so every forward in
	 * mLocalEngineListener checks it first.
	 */
	private PlayerEngineListener mRemoteEngineListener;
	/**
	 * Non-null only between the end of onCreate and the start of onDestroy. get and hasInstance
	 * read it.
	 */
	public static PlayerService sInstance;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Returns whether the App singleton exists.
	 */
	private boolean checkApp() {
		return App.getInstance() != null ? true : false;
	}

	@Override
	public void onCreate() {

                Log.i(App.TAG, "Player Service onCreate");

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationAction = createNotificationAction();

		// One engine per service instance. Setting the local listener here routes every engine
		// event through mLocalEngineListener before anything reaches the remote listener.
		mPlayerEngine = new PlayerEngineImpl();
		mPlayerEngine.setListener(mLocalEngineListener);

		// pause playback while a call is ringing or active
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
                                Log.e(App.TAG, "PlayerService::onCallStateChanged");
				// Ringing and off-hook both pause. Nothing here resumes playback when the state
				// returns to idle.
				if (state !=TelephonyManager.CALL_STATE_IDLE) {
					if (mPlayerEngine != null) {
						mPlayerEngine.pause();
					}
				}
			}
		};
		// This registration is undone in onDestroy with LISTEN_NONE. Without that, the listener
		// would outlive the service.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Published only after the engine exists, so while hasInstance is true, getPlayerEngine
		// returns a live engine.
		sInstance = this;

	}

	/**
	 * Written by whichever notification builder ran last. It is true when neither the argument nor
	 * the playlist's selected track gave a track. onStartCommand reads it right after
	 * createNotification(null) returns.
	 */
	private boolean isEmptyNotification;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		// Runs on every start, including a null intent, so App holds the current engine before any
		// builder reads it through getPlayerEngineInterface. App.getInstance() must be non-null
		// here.
		App.getInstance().setConcretePlayerEngine(mPlayerEngine);
		mRemoteEngineListener = App.getInstance().fetchPlayerEngineListener();
				
		// A null intent skips all action handling, so no notification is posted for it.
		if(intent != null) {
			String action = intent.getAction();
			Log.i(App.TAG, "Player Service onStart - " + action);
			// Cancels the notification and stops the service only if startId is the latest start
			// request. The engine itself is stopped later, in onDestroy.
			if (action.equals(ACTION_STOP)) {
				mNotificationManager.cancel(PLAYING_NOTIFY_ID);
				stopSelfResult(startId);
			} else if (action.equals(ACTION_BIND_LISTENER)) {
				Log.i(TAG, "ACTION_BIND_LISTENER");
				mRemoteEngineListener = App.getInstance().fetchPlayerEngineListener();
			} else {
				// Every action in this branch, matched or not, continues to the notification step
				// below.
				if (action.equals(ACTION_OPENPLAYLIST)) {
					Log.i(TAG, "ACTION_OPENPLAYLIST");
					// Opens the playlist App currently holds without starting playback. The
					// _AND_PLAY variant calls play right after.
					mPlayerEngine.openPlaylist(App.getInstance().fetchPlaylist());
				} else if (action.equals(ACTION_OPENPLAYLIST_AND_PLAY)) {
					Log.i(TAG, "ACTION_OPENPLAYLIST_AND_PLAY");
					mPlayerEngine.openPlaylist(App.getInstance().fetchPlaylist());
					mPlayerEngine.play();
					
				} else if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
					Log.i(TAG, "PLAYER ACTION_TOGGLE_PLAYBACK");
					// Chooses pause or play from the engine state at this moment, then broadcasts
					// a widget update so the widget buttons follow.
					if(mPlayerEngine.isPlaying()) {
						mPlayerEngine.pause();
					} else {
						mPlayerEngine.play();
					}
					updateWidget();
				} else if (action.equals(ACTION_PLAY)) {
					Log.i(TAG, "ACTION_PLAY");
		
					mPlayerEngine.play();
				} else if (action.equals(ACTION_NEXT)) {
					Log.i(TAG, "ACTION_NEXT");
					mPlayerEngine.next(true);
					updateWidget();
				} else if (action.equals(ACTION_PREV)) {
					Log.i(TAG, "ACTION_PREV");
					mPlayerEngine.prev(true);
					updateWidget();
				}


				// Passing null makes the builder use the playlist's selected track. The builder
				// also sets isEmptyNotification, which the next line reads.
				final Notification n = createNotification(null);

				// Example: with no playlist or no selected track, isEmptyNotification is true and
				// id 0 is passed. Otherwise PLAYING_NOTIFY_ID is used, the same id that
				// onTrackChanged later notifies with.
				startForeground(isEmptyNotification ? 0 : PLAYING_NOTIFY_ID, n);
			}
		}
		// If the process is killed, the system does not
		// recreate the service on its own to redeliver a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * Picks a builder from the setting. Value 1 gives a standard layout with stop, previous and
	 * next actions, 2 and 3 give the custom layouts, and 4 gives previous, play/pause and next
	 * actions. Any other value, for example 0, falls back to layout 2.
	 */
	private Notification createNotification(Track track) {
		Notification notification = null;
		int whichNotification = Settings.currentNotifyBarLayout;

		switch(whichNotification) {
		case 1:
			notification = createNotification_1(track);
			break;
		case 2:
			notification = createNotification_2(track);
			break;
		case 3:
			notification = createNotification_3(track);
			break;
		case 4:
			notification = createNotification_4(track);
			break;
		default:
			notification = createNotification_2(track);
		}


		
		return notification;
	}

	private void updatePlaylist() {
		// Compares by reference, so the engine reopens the playlist only when App holds a
		// different object, not merely one with different contents.
		if (mPlayerEngine.getPlaylist() != App.getInstance().fetchPlaylist()) {
			mPlayerEngine.openPlaylist(App.getInstance().fetchPlaylist());
		}
	}

	@Override
	public void onDestroy() {
		// Cleared before anything else, so hasInstance turns false before the engine is stopped
		// and dropped.
		sInstance = null;
                Log.i(App.TAG, "Player Service onDestroy");
		// Detaches the engine from App before stopping it, so other components no longer reach it
		// through App.
		App.getInstance().setConcretePlayerEngine(null);
		
		mPlayerEngine.stop();
		mPlayerEngine = null;
		mTelephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);

		super.onDestroy();

	}

	public PlayerEngine getPlayerEngine() {
		return mPlayerEngine;
	}

	public static PlayerService get(Context context) {
		// Returns the running instance, or null when no service is alive. The context argument is
		// not read.
		return sInstance;
	}

	public static boolean hasInstance() {
		return sInstance != null;
	}

	/**
	 * Every callback forwards to mRemoteEngineListener when it is set. Track changes also repost
	 * the notification and broadcast widget updates, and a stop also cancels the notification.
	 */
	private PlayerEngineListener mLocalEngineListener = new PlayerEngineListener() {

		@Override
		public void onTrackBuffering(int progress) {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackBuffering(progress);
		}


		@Override
		public void onTrackChanged(Track track) {
			if (mRemoteEngineListener != null) {
				mRemoteEngineListener.onTrackChanged(track);
			}
			// Notifying with PLAYING_NOTIFY_ID replaces the current foreground notification with
			// one built for the new track, using the current layout setting.
			mNotificationManager.notify(PLAYING_NOTIFY_ID,createNotification(track));
			
			updateWidget();
			
			
		}

		@Override
		public void onTrackProgress(int progress) {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackProgress(progress);
		}

		@Override
		public void onTrackStop() {
			mNotificationManager.cancel(PLAYING_NOTIFY_ID);
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackStop();
		}

		@Override
		public boolean onTrackStart() {
			// The remote listener can veto a start. If it returns false, no broadcast is sent and
			// false goes back to the engine. With no remote listener set, the start proceeds and
			// true is returned.
			boolean res = true;
			if (mRemoteEngineListener != null)
                res = mRemoteEngineListener.onTrackStart();
			if (res) {
				// The action equals ACTION_UPDATE_PLAYING_ROW, so receivers of that constant get
				// this broadcast.
				Intent updateIntent = new Intent("com.tricode.com.emoji.music_player01.media.player.ACTION_UPDATE_PLAYING_ROW");
				sendBroadcast(updateIntent);
                return true;
			} else {
                return false;
			}
		}

		@Override
		public void onTrackPause() {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackPause();
		}

		@Override
		public void onTrackStreamError() {
			if (mRemoteEngineListener != null)
				mRemoteEngineListener.onTrackStreamError();
			
		}

	

	};

	/**
	 * Builds a standard compat notification titled with the track name, with the artist as text.
	 * The large icon is looked up in CachUtil under artist plus "_" plus album id, e.g. artist
	 * "Band" and album id 7 give "Band_7".
	 */
	public Notification createNotification_1(Track track) {
		PlayerEngine player = App.getInstance().getPlayerEngineInterface();
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		// Reads the playlist through App's engine interface. This relies on onStartCommand having
		// handed the engine to App first.
		Playlist pl = player.getPlaylist();
		if (track == null && pl != null) {
			track = pl.getSelectedTrack();
		}
		
		if(track != null) {
		
			isEmptyNotification = false;
			String title = track.getName();
			String subtitle = track.getArtistName();
			String album_name = track.getAlbumName();
			String album_cover_key = track.getArtistName() + "_" + track.getAlbumId();
			builder.setLargeIcon(CachUtil.getBitmap(album_cover_key));
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setContentTitle(title);
			builder.setContentText(subtitle);
	
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			builder.setContentIntent(intent);

			Intent stopIntent = new Intent(this, PlayerService.class);
			stopIntent.setAction(PlayerService.ACTION_STOP);
			// Each service PendingIntent uses request code 0 and FLAG_CANCEL_CURRENT. The stop,
			// previous and next intents stay distinct because their actions differ.
			PendingIntent pstopIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.stop_mini, getString(R.string.notification_stop), pstopIntent);

			Intent prevIntent = new Intent(this, PlayerService.class);
			prevIntent.setAction(PlayerService.ACTION_PREV);
			PendingIntent pprevIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.prev_mini, getString(R.string.notification_prev), pprevIntent);

			Intent nextIntent = new Intent(this, PlayerService.class);
			nextIntent.setAction(PlayerService.ACTION_NEXT);
			PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.next_mini, getString(R.string.notification_next), pnextIntent);
			
			
			
		} else {
			// The builder is still built and returned, but without content, icon or actions.
			isEmptyNotification = true;
		}
		final Notification n = builder.build();
		return n;		
	}


	/**
	 * Same as layout 1, except the middle action toggles playback. Its pause or play icon and
	 * label reflect isPlaying at build time, so it changes only when the notification is rebuilt.
	 */
	public Notification createNotification_4(Track track) {
		PlayerEngine player = App.getInstance().getPlayerEngineInterface();
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		
		Playlist pl = player.getPlaylist();
		if (track == null && pl != null) {
			track = pl.getSelectedTrack();
		}
		
		if(track != null) {
		
			isEmptyNotification = false;
			String title = track.getName();
			String subtitle = track.getArtistName();
			String album_name = track.getAlbumName();
			String album_cover_key = track.getArtistName() + "_" + track.getAlbumId();
			builder.setLargeIcon(CachUtil.getBitmap(album_cover_key));
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setPriority(Notification.PRIORITY_HIGH);
			builder.setContentTitle(title);
			builder.setContentText(subtitle);
	
			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			builder.setContentIntent(intent);

			Intent prevIntent = new Intent(this, PlayerService.class);
			prevIntent.setAction(PlayerService.ACTION_PREV);
			PendingIntent pprevIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.prev_mini, getString(R.string.notification_prev), pprevIntent);
			
			Intent pauseplayIntent = new Intent(this, PlayerService.class);
			pauseplayIntent.setAction(PlayerService.ACTION_TOGGLE_PLAYBACK);
			PendingIntent pausePlayIntent = PendingIntent.getService(this, 0, pauseplayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			if(getPlayerEngine().isPlaying()) {
				builder.addAction(R.drawable.pause, getString(R.string.notification_pause), pausePlayIntent);
			} else {
				builder.addAction(R.drawable.play, getString(R.string.notification_play), pausePlayIntent);
			}
			
			Intent nextIntent = new Intent(this, PlayerService.class);
			nextIntent.setAction(PlayerService.ACTION_NEXT);
			PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.next_mini, getString(R.string.notification_next), pnextIntent);
			
			
			
		} else {
			isEmptyNotification = true;
		}
		final Notification n = builder.build();
		return n;		
	}
	
	

	public Notification createNotification_2(Track track) {
		// Both custom layouts share the RemoteViews builder below and differ only in the layout
		// resource.
		return createNotification(track, R.layout.notification_2);
	}	
	
	public Notification createNotification_3(Track track) {
		return createNotification(track, R.layout.notification_3);
	}
	
	public Notification createNotification(Track track, int notification_layout) {
		PlayerEngine player = App.getInstance().getPlayerEngineInterface();
		// With setContent, the RemoteViews layout replaces the standard notification body. The
		// text and buttons are set on these views instead of on the builder.
		RemoteViews mContentView = new RemoteViews(getPackageName(), notification_layout);
		

		
		android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setPriority(Notification.PRIORITY_HIGH)
		.setContent(mContentView);

		Playlist pl = player.getPlaylist();
		if (track == null && pl != null) {
			track = pl.getSelectedTrack();
		}

		if (track != null) {
			isEmptyNotification = false;
			String title = track.getName();
			String subtitle = track.getArtistName();
			String album_name = track.getAlbumName();

			// Title and artist are joined into one line, e.g. name "Song" and artist "Band" show
			// "Song - Band".
			mContentView.setTextViewText(R.id.title, title + " - " + subtitle);
			// Only layout 3 tints the title with the current theme color and, below, uses the
			// shadow play/pause icons.
			if (notification_layout == R.layout.notification_3) {
				mContentView.setTextColor(R.id.title, Settings.currentColorThemeInt);
			}
			String art_uri_key = track.getArtistName() + "_" + track.getAlbumId();

			mContentView.setImageViewBitmap(R.id.cover, CachUtil.getBitmap(art_uri_key));

			Intent notificationIntent = new Intent(this, MainActivity.class);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PendingIntent intent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);
			builder.setContentIntent(intent);

			Intent stopIntent = new Intent(this, PlayerService.class);
			stopIntent.setAction(PlayerService.ACTION_STOP);
			PendingIntent pstopIntent = PendingIntent.getService(this, 0,
					stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mContentView.setOnClickPendingIntent(R.id.stop, pstopIntent);

			Intent prevIntent = new Intent(this, PlayerService.class);
			prevIntent.setAction(PlayerService.ACTION_PREV);
			PendingIntent pprevIntent = PendingIntent.getService(this, 0, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mContentView.setOnClickPendingIntent(R.id.prev, pprevIntent);

			Intent nextIntent = new Intent(this, PlayerService.class);
			nextIntent.setAction(PlayerService.ACTION_NEXT);
			PendingIntent pnextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mContentView.setOnClickPendingIntent(R.id.next, pnextIntent);

			// The next PendingIntent was already created from this Intent and keeps its next
			// action. Changing the action here gives the play/pause button a separate
			// PendingIntent that toggles playback.
			nextIntent.setAction(PlayerService.ACTION_TOGGLE_PLAYBACK);
			pnextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			mContentView.setOnClickPendingIntent(R.id.play_pause, pnextIntent);

			// The icon shows the engine state at build time. A later pause or play shows up only
			// after the notification is rebuilt.
			if(getPlayerEngine().isPlaying()) {
				if(notification_layout == R.layout.notification_3) {
					mContentView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_shadow);
				} else {
					mContentView.setImageViewResource(R.id.play_pause, R.drawable.pause);
				}
			} else {
				if(notification_layout == R.layout.notification_3) {
					mContentView.setImageViewResource(R.id.play_pause, R.drawable.ic_play_shadow);
				} else {
					mContentView.setImageViewResource(R.id.play_pause, R.drawable.play);
				}
			}

		} else {
			isEmptyNotification = true;
		}
        return builder.build();

	}

	public PendingIntent createNotificationAction() {
		Intent notificationIntent = new Intent(this, MainActivity.class);

		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent that matches this intent before
		// creating a new one.
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		return intent;
	}

	private void updateWidget() {
		// Sends an explicit APPWIDGET_UPDATE broadcast to each widget provider. Both get the same
		// one-element ids array, and each provider decides how to refresh.
		Intent widgetIntent = new Intent(this, OneWidget.class);
		widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

		Intent widget2Intent = new Intent(this, TwoWidget.class);
		widget2Intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
 
        int[] ids = {0}; 

        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        widget2Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(widgetIntent);
        sendBroadcast(widget2Intent);
	}
}
