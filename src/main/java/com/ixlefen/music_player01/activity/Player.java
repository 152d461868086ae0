/*
 * Drives the full-screen music player screen and its collapsed bar inside a sliding-up panel,
 * keeping the views in step with the shared player engine. A PlayerEngineListener is registered in
 * onResume and removed in onPause; its callbacks update the title, the time labels, the seek bar
 * and the play/pause icon, and record the current track id in mCurrentTrack. Cover art, lyrics and
 * artist bios are fetched off the main thread, on the three-thread executor or a new thread, and
 * the results are posted back through mHandler before any view is touched. Cover loads check that
 * id so a slow result for a track that is no longer current is not shown. Buttons cycle the
 * shuffle and repeat modes, control the volume, seek, and open the other screens with the selected
 * track's data.
 */
package com.ixlefen.music_player01.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.fragments.BaseFragment;
import com.ixlefen.music_player01.media.lastfm.LastFMApi;
import com.ixlefen.music_player01.media.lastfm.SongLyrics;
import com.ixlefen.music_player01.media.player.OnSeekToListenerImp;
import com.ixlefen.music_player01.media.player.PlayerEngine;
import com.ixlefen.music_player01.media.player.PlayerEngineListener;
import com.ixlefen.music_player01.media.player.Playlist;
import com.ixlefen.music_player01.media.player.SeekToMode;
import com.ixlefen.music_player01.model.Track;
import com.ixlefen.music_player01.settings.App;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.util.Helper;
import com.ixlefen.music_player01.util.cache.CachUtil;
import com.ixlefen.music_player01.widget.SquareImageView;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Player extends BaseActivity {

    protected static final String TAG = "Player";
    /**
     * Request code for the track-list screen; onActivityResult matches on it to skip to the chosen
     * index.
     */
    protected static final int REQUEST_LIST_ACTIVITY = 0;

    private RelativeLayout rootPlayer;
    /**
     * Static, so it persists across Player instances: launch sets it, and updateTrackInfo shows
     * the collapsed player bar only once it is true.
     */
    private static boolean isVisiblePlayerBar;
    private RelativeLayout playerBarControlls;
    private ImageView arrowPanel;

    /**
     * Layout resource passed to setContentView in onCreate; this class never assigns it, so it
     * must hold a valid id before onCreate runs.
     */
    protected int layout;

    private boolean isPanelExpanded;
    protected SlidingUpPanelLayout mPanel;
    private App app = App.getInstance();
    /**
     * Only its id is kept up to date, by onTrackChanged; async cover loads compare against it to
     * drop results for a track that is no longer current.
     */
    private Track mCurrentTrack = new Track();

    protected LinearLayout playerBar;
    protected TextView playerBarArtist, playerBarSong;
    protected ImageButton playerBarPrev, playerBarNext, playerBarPlay;
    protected SquareImageView playerBarImage;


    /**
     * Toggles on the engine's current state: a playing engine is paused, anything else is told to
     * play.
     */
    private View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPlayerEngine().isPlaying()) {
                getPlayerEngine().pause();
            } else {
                getPlayerEngine().play();
            }
        }
    };

	/**
	 * Kept so onResume can replay the selected track through the same callbacks right after
	 * registering it.
	 */
	private PlayerEngineListener mPlayerEngineListener;

	private SeekBar mProgressBar;
	private TextView mCurrentTimeTextView, mTotalTimeTextView;
	private ImageButton mPlayImageButton;
	private ImageButton mFavorite;
	private ImageButton mShare;
	private ImageButton mInfo;
    private ImageButton mBio;
    private ProgressBar mBioProgress;
	private ImageButton mLyrics;
	private ProgressBar mLyricsProgress;
	/**
	 * Press-and-hold seek helpers for the next and previous buttons. They are built during field
	 * initialisation, so they take whatever getPlayerEngine() returns at construction time.
	 */
	private OnSeekToListenerImp mOnForwardTouchListener = new OnSeekToListenerImp(
			getPlayerEngine(), SeekToMode.EForward);
	private OnSeekToListenerImp mOnRewindTouchListener = new OnSeekToListenerImp(
			getPlayerEngine(), SeekToMode.ERewind);
	private ImageView mCover;
	private ProgressBar mLoaderBar;

	private RelativeLayout mSoundSec;
	private SeekBar mSoundSeekBar;
	private ToggleButton mSoundImage;
	private ImageButton mSound;

	protected ImageButton mShuffleImageButton;
	protected ImageButton mRepeatImageButton;
    protected ImageButton mNextImageButton;
    protected ImageButton mPrevImageButton;

	private View.OnClickListener mShuffleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SHUFFLE ", getPlayerEngine().getPlaybackMode().toString());
			// Cycles shuffle while keeping the repeat half of the mode: NORMAL becomes SHUFFLE,
			// REPEAT becomes SHUFFLE_AND_REPEAT, and the reverse moves turn shuffle off. Only
			// turning shuffle on touches the playlist.
			switch (getPlayerEngine().getPlaybackMode()) {
			case NORMAL:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE);
                mShuffleImageButton.setImageResource(R.drawable.shuffle_active);
				shufflePlaylist(true);
				break;

			case REPEAT:
				getPlayerEngine().setPlaybackMode(
						Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
                mShuffleImageButton.setImageResource(R.drawable.shuffle_active);
				shufflePlaylist(true);
				break;

			case SHUFFLE:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
                mShuffleImageButton.setImageResource(R.drawable.shuffle_inactive);
				break;

			case SHUFFLE_AND_REPEAT:
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
                mShuffleImageButton.setImageResource(R.drawable.shuffle_inactive);
				break;

			}
		}

		// Shuffles the playlist in place and restarts from its first entry. Turning shuffle off
		// does not restore the earlier order.
		private void shufflePlaylist(boolean isActive) {
			Playlist pl = getPlayerEngine().getPlaylist();
			if (isActive && pl != null) {
				pl.shuffle();
				getPlayerEngine().skipTo(0);
			}
		}
	};

	private View.OnClickListener mRepeatOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("REPEAT ", getPlayerEngine().getPlaybackMode().toString());
			// Mirrors the shuffle listener for repeat: each case flips the repeat half of the
			// mode, sets the playlist's own repeat flag to match, and swaps the button icon.
			switch (getPlayerEngine().getPlaybackMode()) {
			case NORMAL:
				setRepeat(true);
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.REPEAT);
                mRepeatImageButton.setImageResource(R.drawable.repeat_active);
				break;

			case REPEAT:
				setRepeat(false);
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.NORMAL);
                mRepeatImageButton.setImageResource(R.drawable.repeat_inactive);
				break;

			case SHUFFLE:
				setRepeat(true);
				getPlayerEngine().setPlaybackMode(
						Playlist.PlaylistPlaybackMode.SHUFFLE_AND_REPEAT);
                mRepeatImageButton.setImageResource(R.drawable.repeat_active);
				break;

			case SHUFFLE_AND_REPEAT:
				setRepeat(false);
				getPlayerEngine().setPlaybackMode(Playlist.PlaylistPlaybackMode.SHUFFLE);
                mRepeatImageButton.setImageResource(R.drawable.repeat_inactive);
				break;

			}
		}

		// Calls getPlaylist() with no null check, unlike the shuffle path.
		private void setRepeat(boolean b) {
			getPlayerEngine().getPlaylist().setRepeat(b);
		}
	};

	/**
	 * Cache keys of covers being loaded; a key is added before a worker starts and removed on the
	 * main thread when its result is posted, so the same cover is not fetched twice at once.
	 */
	private Set<Long> mLoadingSet = new HashSet<Long>();
	/**
	 * Bound to the looper of the thread that builds the activity; every background result is
	 * posted through it before views are changed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by cover loads and lyrics lookups, so at most three of these run at once; further
	 * tasks wait in the queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	private ImageButton listTracks;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LIST_ACTIVITY: {
                    int position = data.getIntExtra("EXTRA_INDEX", 0);
                    getPlayerEngine().skipTo(position);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init(), because every findViewById there looks up views in this content
        // view.
        setContentView(layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

		// Registers a fresh listener each time the screen resumes; onPause clears it, so the
		// engine never calls back into a paused activity.
		App.getInstance().setPlayerEngineListener(
				mPlayerEngineListener = new PlayerEngineListener() {
					@Override
					public void onTrackChanged(Track track) {
						// A null track leaves every view unchanged. Otherwise the id is copied
						// first, so cover loads started from here on compare against the new
						// track.
						if (mCurrentTrack != null && track != null) {
                            mCurrentTrack.setId(track.getId());

						    updateTrackInfo(track);

							// The large cover is only loaded while the panel is open;
							// onPanelExpanded loads it when the user opens the panel later.
							if (mPanel.isExpanded()) {
								loadCover(track);
							}
							mCurrentTimeTextView.setText(Helper.secondsToString(0));
							mTotalTimeTextView.setText(Helper.secondsToString(track
									.getDuration()));

							mProgressBar.setProgress(0);
							// The seek bar runs in seconds: its maximum is the track duration, and
							// onTrackProgress sets the position in seconds.
							mProgressBar.setMax(track.getDuration());
							if (getPlayerEngine() != null) {
								if (getPlayerEngine().isPlaying()) {
									mPlayImageButton.setImageResource(R.drawable.pause);
								} else {
									mPlayImageButton.setImageResource(R.drawable.play);
								}
							}
						}
					}

					@Override
					public void onTrackProgress(int seconds) {
						mCurrentTimeTextView.setText(Helper.secondsToString(seconds));
						mProgressBar.setProgress(seconds);
					}

					@Override
					public void onTrackBuffering(int percent) {
						// Converts a buffered percentage into seek-bar units. With 50 percent
						// buffered and a maximum of 240, the secondary progress becomes 0.5 × 240
						// = 120.
						int secondaryProgress = (int) (((percent / 100f) * mProgressBar
								.getMax()));
						mProgressBar.setSecondaryProgress(secondaryProgress);
					}

					@Override
					public void onTrackStop() {
						mPlayImageButton.setImageResource(R.drawable.play);
					}

					@Override
					public boolean onTrackStart() {
						mPlayImageButton.setImageResource(R.drawable.pause);
						return true;
					}

					@Override
					public void onTrackPause() {
						mPlayImageButton.setImageResource(R.drawable.play);
					}

					@Override
					public void onTrackStreamError() {
						Toast.makeText(Player.this, R.string.msg_stream_error,
								Toast.LENGTH_LONG).show();
					}

				});

		// Pushes the selected track through the new listener at once, so the screen shows the
		// current state without waiting for the next engine event.
		Playlist pl = getPlayerEngine().getPlaylist();
		if (pl != null) {
			Track curTrack = pl.getSelectedTrack();
			mPlayerEngineListener.onTrackChanged(curTrack);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		App.getInstance().setPlayerEngineListener(null);
		// Saves the playlist each time the screen leaves the foreground.
		App.getInstance().persistPlaylist();

    }


    /**
     * Builds a new playlist that starts at the tapped track and wraps around. With [A, B, C, D, E]
     * and position 2, it adds [C, D, E] and then [A, B]. A position larger than the list size
     * makes subList throw IndexOutOfBoundsException. The frag and c arguments are not used.
     */
    public void launch(Context c, ArrayList<Track> list, int position, BaseFragment frag) {
        Playlist playlist = new Playlist();
        if (position == 0) {
            playlist.addTracks(list);
        } else {
            List<Track> subOne = list.subList(0, position);
            List<Track> subTwo = list.subList(position, list.size());
            playlist.addTracks(subTwo);
            playlist.addTracks(subOne);
        }
        PlayerEngine player = App.getInstance().getPlayerEngineInterface();
        player.openPlaylistAndPlay(playlist);
        // Unhides the collapsed player bar for updateTrackInfo once something has been launched.
        isVisiblePlayerBar = true;
    }

    private void init() {

        mPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);

        mPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Moves the action bar along with the panel's parallax offset; see
                // setActionBarTranslation for the hide threshold.
                setActionBarTranslation(mPanel.getCurrentParalaxOffset());
            }

            @Override
            public void onPanelExpanded(View panel) {
                isPanelExpanded = true;
                Log.i(TAG, "onPanelExpanded");
                arrowPanel.setBackgroundResource(R.drawable.one_arrow_down_shadow);

                // Loads the cover for the selected track, because onTrackChanged skips cover
                // loading while the panel is collapsed.
                Playlist playlist = getPlayerEngine().getPlaylist();
                Track track = playlist.getSelectedTrack();

                loadCover(track);
            }

            @Override
            public void onPanelCollapsed(View panel) {
                isPanelExpanded = false;
                Log.i(TAG, "onPanelCollapsed");
                arrowPanel.setBackgroundResource(R.drawable.one_arrow_up_shadow);
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i(TAG, "onPanelAnchored");
            }
        });

        playerBarControlls = (RelativeLayout) findViewById(R.id.playerBarControlls);
        rootPlayer = (RelativeLayout) findViewById(R.id.rootPlayer);
        playerBar = (LinearLayout) findViewById(R.id.playerBar);
        // Starts hidden; updateTrackInfo shows the bar once isVisiblePlayerBar is set.
        playerBar.setVisibility(View.GONE);
        initPlayer();

        Log.i(TAG, "isPanelExpanded " + isPanelExpanded);


    }

    private void initPlayer() {
        // Marks the current player type in the App singleton before the views are wired.
        App.getInstance().setPlayerClass(App.PlayerClass.TRACK);

        playerBarImage = (SquareImageView) findViewById(R.id.imageBar);
        arrowPanel = (ImageView) findViewById(R.id.arrowPanel);
        playerBarImage.setBackgroundResource(R.drawable.ic_launcher);
        playerBarSong = (TextView) findViewById(R.id.titleSong);
        playerBarArtist = (TextView) findViewById(R.id.titleArtist);

        mCurrentTimeTextView = (TextView) findViewById(R.id.firstTime);
        mTotalTimeTextView = (TextView) findViewById(R.id.secondTime);

        mPlayImageButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayImageButton.setOnClickListener(mPlayOnClickListener);

        mCover = (ImageView) findViewById(R.id.image);

        mLoaderBar = (ProgressBar) findViewById(R.id.loaderBar);

        mLyrics = (ImageButton) findViewById(R.id.lyrics);
		// Lyrics are fetched in the background; see showLyrics.
		mLyrics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLyrics();
			}
		});

		mFavorite = (ImageButton) findViewById(R.id.favorite);
		// Sends the selected track's name and path to the add-to-playlist screen. Nothing happens
		// when the engine has no playlist.
		mFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Playlist pl = getPlayerEngine().getPlaylist();
				if (pl != null) {
					Track track = pl.getSelectedTrack();
					final Intent intent = new Intent();
					intent.putExtra("track_names", track.getName());
					intent.putExtra("track_paths", track.getPath());
					intent.setClass(Player.this, AddToPlaylistActivity.class);
					startActivity(intent);
				}
			}
		});

		mShare = (ImageButton) findViewById(R.id.share);
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Playlist pl = getPlayerEngine().getPlaylist();
				if (pl != null) {
					Track track = pl.getSelectedTrack();
					final Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file:///" + track.getPath()));
					startActivity(Intent.createChooser(share, getResources()
							.getString(R.string.msg_share_sound)));
				}
			}
		});

		mInfo = (ImageButton) findViewById(R.id.info);
		mInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Playlist pl = getPlayerEngine().getPlaylist();
				if (pl != null) {
					Track track = pl.getSelectedTrack();
					// Opens the details screen with the track's path, name, album and artist as
					// extras.
					Intent intent = new Intent(Player.this, DetailsActivity.class);
					intent.putExtra("track_path", track.getPath());
					intent.putExtra("track_name", track.getName());
					intent.putExtra("ALBUM_NAME", track.getAlbumName());
					intent.putExtra("ARTIST_NAME", track.getArtistName());

					startActivity(intent);
				}
			}
		});

        mBio = (ImageButton) findViewById(R.id.bio);
        mBioProgress = (ProgressBar) findViewById(R.id.bioProgress);

		mLyricsProgress = (ProgressBar) findViewById(R.id.lyricsProgress);
        mBio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is swapped for a spinner until the bio lookup returns; the posted
                // runnable swaps them back whatever the result.
                mBio.setVisibility(View.GONE);
                mBioProgress.setVisibility(View.VISIBLE);

                Playlist pl = getPlayerEngine().getPlaylist();
                if (pl != null) {
                    final Track track = pl.getSelectedTrack();
                    final String artist = track.getArtistName();

                    // The bio is fetched on a new thread, not on the executor, so it does not wait
                    // behind cover or lyrics tasks.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String bio = LastFMApi.getArtistBio(artist);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mBioProgress.setVisibility(View.GONE);
                                    mBio.setVisibility(View.VISIBLE);

                                    // An empty or null bio shows a "nothing found" toast;
                                    // otherwise the bio screen opens with the text and the artist
                                    // name.
                                    if (!TextUtils.isEmpty(bio)) {
                                        startActivity(new Intent(Player.this, BioActivity.class)
                                                .putExtra("EXTRA_TEXT", bio)
                                                .putExtra("EXTRA_TRACK_NAME", artist));
                                    } else {
                                        Toast.makeText(Player.this, R.string.msg_nothing_found, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
            }
        });

        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Once the fade-out ends, the volume section is set to GONE, so the animation alone never
        // leaves it invisible but still laid out.
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSoundSec.setVisibility(View.GONE);
            }
        });
        // This local Handler shadows the field of the same name inside init; the fade-out runnable
        // is posted to it and removed from it.
        final Handler mHandler = new Handler();
        final Runnable fadeOutRunnable = new Runnable() {
            @Override
            public void run() {
                // Fades only a section that is still visible, so a section already closed with the
                // sound button is not animated again.
                if (mSoundSec.getVisibility() == View.VISIBLE) {
                    mSoundSec.startAnimation(fadeOut);
                }
            }
        };

		mSoundSec = (RelativeLayout) findViewById(R.id.soundSec);
		mSoundSeekBar = (SeekBar) findViewById(R.id.soundSeekBar);
		mSoundSeekBar.setMax(100);

        mSoundSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger schedules the fade-out 6000 ms later. Touching down cancels
                // any pending fade and stops a running one, so the section stays open while in
                // use.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mHandler.postDelayed(fadeOutRunnable, 6000);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSoundSec.clearAnimation();
                    mSoundSec.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(fadeOutRunnable);
                }
                // Returns false so the SeekBar still receives the touch and moves its thumb.
                return false;
            }
        });

		// The saved volume is applied before the change listener below is attached, so this
		// initial setProgress does not call the engine.
		int volume = Settings.getPlayerVolum();
		mSoundSeekBar.setProgress(volume);

		mSoundSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						int progress = seekBar.getProgress();
						Settings.instance.setPlayerVolum(Player.this, progress);

						if (progress == 0) {
							mSoundImage.setChecked(false);
						} else {
							mSoundImage.setChecked(true);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Volume changes reach the engine live while dragging, on a 0–100 scale
						// set by setMax(100).
						getPlayerEngine().setVolume(progress);
					}
				});

		mSoundImage = (ToggleButton) findViewById(R.id.soundImage);
		mSoundImage
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked restores the saved volume; unchecked sets the engine to 0 but
						// keeps the saved value, so unmuting returns to it.
						if (isChecked) {
							getPlayerEngine().setVolume(Settings.getPlayerVolum());
							mSoundImage.setButtonDrawable(R.drawable.ic_volume);
							mSound.setImageResource(R.drawable.ic_volume);
						} else {
							getPlayerEngine().setVolume(0);
							mSound.setImageResource(R.drawable.ic_volume_off);
							mSoundImage
									.setButtonDrawable(R.drawable.ic_volume_off);
						}						
					}					
				});
		
		mSound = (ImageButton) findViewById(R.id.sound);
		mSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the volume section. Opening it schedules the same 6-second auto
                // fade-out; closing it cancels any fade animation in progress and hides it at
                // once.
                if (mSoundSec.getVisibility() == View.GONE) {
                    mSoundSec.setVisibility(View.VISIBLE);
                    mHandler.postDelayed(fadeOutRunnable, 6000);
                } else {
                    mSoundSec.clearAnimation();
                    mSoundSec.setVisibility(View.GONE);
                }
            }
        });

        mNextImageButton = (ImageButton) findViewById(R.id.next);
        mNextImageButton.setOnTouchListener(mOnForwardTouchListener);

        mPrevImageButton = (ImageButton) findViewById(R.id.previous);
        mPrevImageButton.setOnTouchListener(mOnRewindTouchListener);

        mProgressBar = (SeekBar) findViewById(R.id.seekBar);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
				// The final thumb position is sent when the drag ends. The seekTo value is the bar
				// position times 1000, so 75 becomes 75000.
				getPlayerEngine().seekTo(seekBar.getProgress() * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // While dragging, only positions that are multiples of 10 seek (40, 50 and so on),
                // which limits the calls. Changes that onTrackProgress makes in code are ignored
                // here.
                if (fromUser) {
			if (progress % 10 == 0) {
						getPlayerEngine().seekTo(progress * 1000);}
                }
            }
        });

        // Shuffle
        mShuffleImageButton = (ImageButton) findViewById(R.id.shuffle);
        mShuffleImageButton.setOnClickListener(mShuffleOnClickListener);

        // Repeat
        mRepeatImageButton = (ImageButton) findViewById(R.id.repeat);
        mRepeatImageButton.setOnClickListener(mRepeatOnClickListener);

        // Must run after mProgressBar and mSoundSeekBar are assigned above, since it restyles
        // both.
        initTheme();

        listTracks = (ImageButton) findViewById(R.id.listTracks);
        listTracks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the track list for a result; the chosen index comes back in
                // onActivityResult under REQUEST_LIST_ACTIVITY.
                startActivityForResult(
                        new Intent(Player.this, ListTracksActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        , REQUEST_LIST_ACTIVITY);
            }
        });

    }

    /**
     * Gives both seek bars the same drawables and paints the four containers with the colour from
     * Settings.currentColorThemeInt.
     */
    private void initTheme() {
        int progressDrawable = R.drawable.white_scrubber_progress_horizontal_holo_light;
        int thumb = R.drawable.white_scrubber_control_selector_holo_light;
        mProgressBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
        mProgressBar.setThumb(getResources().getDrawable(thumb));

        mSoundSeekBar.setProgressDrawable(getResources().getDrawable(progressDrawable));
        mSoundSeekBar.setThumb(getResources().getDrawable(thumb));


        int color = Settings.currentColorThemeInt;

        mPanel.setBackgroundColor(color);
        playerBar.setBackgroundColor(color);
        playerBarControlls.setBackgroundColor(color);
        rootPlayer.setBackgroundColor(color);
        setShadows();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setShadows() {
        // setLayerType exists only from Honeycomb on, so older devices get no text shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            playerBarArtist.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            playerBarSong.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Set the shadow
            playerBarArtist.setShadowLayer(1, 1, 1, Color.BLACK);
            playerBarSong.setShadowLayer(1, 1, 1, Color.BLACK);
        }
    }

    /**
     * Fills the collapsed bar from the track; a null track changes nothing. The thumbnail is
     * looked up in CachUtil by artist name, underscore and album id, for example "Queen_42".
     */
    private void updateTrackInfo(Track track) {
        if (track != null) {
            if (isVisiblePlayerBar) {
                playerBar.setVisibility(View.VISIBLE);
            }

            playerBarArtist.setText(track.getArtistName());
            playerBarSong.setText(track.getName());

            String name = track.getArtistName() + "_" + track.getAlbumId();
            playerBarImage.setImageBitmap(CachUtil.getBitmap(name));
        }
    }

    /**
     * Shows the large cover in three tiers: the in-memory big-cover cache, then local album
     * artwork on the executor, then a remote artist image. The spinner stays visible until a
     * result for the current track arrives.
     */
    private void loadCover(final Track track) {
        Log.i(TAG, "loadCover");
        mCover.setImageBitmap(null);
        mLoaderBar.setVisibility(View.VISIBLE);

        final String idAlbum = track.getAlbumId();
        final String artistName = track.getArtistName();

        // The cache key is the String hash of artist name plus album id, widened to long, so the
        // same artist and album always map to the same key.
        final long hash = (artistName + idAlbum).hashCode();
        Bitmap bmpCover = CachUtil.getBigCover(hash);
        if (bmpCover != null) {
            Log.i(TAG, "from cach big cover");
            mLoaderBar.setVisibility(View.GONE);
            mCover.setImageBitmap(bmpCover);
        } else {
            // A load for this key is already running; the spinner stays up, and that load fills
            // mCover if its track is still current.
            if (mLoadingSet.contains(hash)) {
                Log.i(TAG, "mLoadingSet");
            } else {
                mLoadingSet.add(hash);
                final Player player = this;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Long.valueOf throws NumberFormatException if the album id is not
                        // numeric, and that exception ends the worker task.
                        final Long albumId = Long.valueOf(idAlbum);
                        final Bitmap bmp = CachUtil.getArtworkQuick(Player.this, albumId,
                                Settings.ALBUM_COVER_SIZE, Settings.ALBUM_COVER_SIZE);
                        if (bmp != null) {
                            CachUtil.putBigCover(hash, bmp);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mLoadingSet.remove(hash);
                                    // Compares with the id set in onTrackChanged; a result for a
                                    // track that is no longer current is cached but not shown.
                                    if (track.getId().equals(mCurrentTrack.getId())) {
                                        mLoaderBar.setVisibility(View.GONE);
                                        mCover.setImageBitmap(bmp);
                                    }
                                    Log.i(TAG, "from execute local");
                                }
                            });
                        } else {
                            // Runs on the same worker thread, so the network fetch also counts
                            // against the three-thread executor.
                            loadRemoteImage(player, track, artistName, hash);
                        }
                    }

                });
            }
        }
    }

    /**
     * Runs on a worker thread. It asks LastFMApi for the artist image URL, stores that URL on the
     * track, downloads and decodes the image and scales it to ALBUM_COVER_SIZE square. Any URL or
     * I/O error leaves the bitmap null.
     */
    private void loadRemoteImage(final Player ctx, final Track track,
                                 final String artistName, final long hash) {
        Bitmap bmpLocal = null;
        String url = LastFMApi.getBigCoverUrlArtist(artistName);
        track.setArtistImage(url);
        InputStream inputStream = null;
        try {
            URL imageUrl = new URL(url);
            inputStream = imageUrl.openConnection().getInputStream();
            final Bitmap bmp = BitmapFactory.decodeStream(inputStream);

            if (bmp != null) {
                bmpLocal = Bitmap.createScaledBitmap(bmp, Settings.ALBUM_COVER_SIZE,
                        Settings.ALBUM_COVER_SIZE, true);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, and a failure while closing is ignored.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        final Bitmap bmpLocalLast = bmpLocal;

        // All view and set changes are done in the posted runnable, on the handler's thread, not
        // on the worker.
        if (ctx != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mLoadingSet.remove(hash);
                        if (track.getId().equals(mCurrentTrack.getId())) {
                            mLoaderBar.setVisibility(View.GONE);
                            // A failed download clears the cover and hides the spinner, but only
                            // if the track is still current; the key is removed from mLoadingSet
                            // either way, so a later attempt can retry.
                            if (bmpLocalLast != null) {
                                Log.i(TAG, "from execute remote");
                                mCover.setImageBitmap(bmpLocalLast);
                                CachUtil.putBigCover(hash, bmpLocalLast);
                            } else {
                                mCover.setImageBitmap(null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts running workers and drops queued cover and lyrics tasks.
        executor.shutdownNow();

    }

    @SuppressLint("NewApi")
    public void setActionBarTranslation(float y) {
        ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content).getParent());
        int children = contentView.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = contentView.getChildAt(i);
            if (child.getId() != android.R.id.content) {
                if (y <= -actionBarHeight) {
                    child.setVisibility(View.GONE);
                } else {
                    child.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        child.setTranslationY(y);
                    } else {
                        // Before Honeycomb, View has no setTranslationY, so the NineOldAndroids
                        // AnimatorProxy wrapper applies the shift.
                        AnimatorProxy.wrap(child).setTranslationY(y);
                    }
                }
            }
        }
    }


	/**
	 * Swaps the lyrics button for a spinner, looks up the lyrics for the selected artist and song
	 * on the executor, then back on the handler restores the button. An empty result shows a
	 * toast; otherwise DialogActivity opens with the text, song and artist.
	 */
	private void showLyrics() {
		mLyricsProgress.setVisibility(View.VISIBLE);
		mLyrics.setVisibility(View.GONE);

		Playlist pl = getPlayerEngine().getPlaylist();
		if (pl != null) {
			Track track = pl.getSelectedTrack();
			final String artist = track.getArtistName();
			final String song = track.getName();
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread; only the posted runnable below touches views.
					final String lyrics = SongLyrics.getSongLyrics(artist, song);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mLyricsProgress.setVisibility(View.GONE);
							mLyrics.setVisibility(View.VISIBLE);

							if (TextUtils.isEmpty(lyrics)) {
								Toast.makeText(Player.this,
										R.string.msg_lyrics_not_found,
										Toast.LENGTH_LONG).show();
							} else {
								// show dialog
								startActivity(new Intent(Player.this,
										DialogActivity.class)
										.putExtra(
												"EXTRA_TEXT",
												lyrics)
										.putExtra(
												"EXTRA_TRACK_NAME",
												song)
										.putExtra(
												"EXTRA_ARTIST_NAME",
												artist));
							}
						}
					});
				}
			});
		}
	}

}
