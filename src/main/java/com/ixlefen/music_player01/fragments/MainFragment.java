/*
 * Hosts the main screen: a tab strip of icon buttons that swaps a category fragment into the
 * container, two buttons that open the equalizer and settings screens, and banner plus
 * interstitial ads. onCreateView sets the theme color, starts loading an interstitial, binds the
 * buttons, then restores the saved tab by simulating a click on it. Every click passes through
 * onClick. That method may first show the interstitial, depending on the last close time that the
 * ad listener stores in default shared preferences. It then updates the icons and replaces the
 * container's fragment.
 */
package com.ixlefen.music_player01.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.EqualizerActivity;
import com.ixlefen.music_player01.settings.Settings;
import com.ixlefen.music_player01.settings.SettingsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Default preferences and their editor are assigned in onCreateView; they hold the last
     * interstitial close time that onClick reads.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ImageView mMenuSongs;
    private ImageView mMenuArtist;
    private ImageView mMenuAlbum;
    private ImageView mMenuFavorite;
    private ImageView mMenuLyrics;
    private ImageView mMenuSettings;
    private ImageView mEqualizer;
    private ImageView mMenuGenre;
    private ImageView mMenuFolder;
    /**
     * The interstitial is shown from onClick and reloaded after each close, so a fresh one can be
     * ready for the next eligible click.
     */
    private InterstitialAd mInterstitialAd;
    private AdRequest mAdRequest;
    private void requestNewInterstitial() {
        // A new request is built for every load rather than reusing the previous one.
        mAdRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(mAdRequest);
    }
    private void showFullAds(){
        // If no ad has finished loading the call simply does nothing, so a click is never held up
        // waiting for one.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_main, container, false);
        View topMenu = mView.findViewById(R.id.topMenu);
        topMenu.setBackgroundColor(Settings.currentColorThemeInt);
        initAds(mView,"ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_ID",true);
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID");
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // The close time is written with commit, a synchronous write, so the next click
                // already reads the new value.
                editor.putLong("last_ads_time",System.currentTimeMillis());
                editor.commit();

                super.onAdClosed();

                // Loading the next ad right after a close keeps one available for when the
                // interval has passed.
                requestNewInterstitial();
            }
        });
        // Buttons must be bound before the restore switch below, because performClick dispatches
        // to onClick through these fields.
        initTopMenu(mView);

        // Preferences are assigned before the switch because the simulated click runs onClick
        // immediately, and onClick reads sharedPreferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();

        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Saved page values map 2 to artists and so on up to 7 to lyrics; 0, 1 and any unknown
        // value open the songs tab, so a missing value, which defaults to 0, shows songs.
        int currentPage = settings.getInt("currentPage", 0);
        switch (currentPage) {
            default:
                mMenuSongs.performClick();
                break;
            case 1:
                mMenuSongs.performClick();
                break;
            case 2:
                mMenuArtist.performClick();
                break;
            case 3:
                mMenuAlbum.performClick();
                break;
            case 4:
                mMenuGenre.performClick();
                break;
            case 5:
                mMenuFolder.performClick();
                break;
            case 6:
                mMenuFavorite.performClick();
                break;
            case 7:
                mMenuLyrics.performClick();
                break;

        }
        return mView;
    }

    /**
     * Looks up all nine buttons in the inflated view and routes each of their clicks to this
     * fragment's onClick.
     */
    private void initTopMenu(View view) {
        mMenuSongs = (ImageView) view.findViewById(R.id.menuSongs);
        mMenuArtist = (ImageView) view.findViewById(R.id.menuArtist);
        mMenuAlbum = (ImageView) view.findViewById(R.id.menuAlbum);
        mMenuFavorite = (ImageView) view.findViewById(R.id.menuFavorite);
        mMenuLyrics = (ImageView) view.findViewById(R.id.menuLyrics);
        mMenuSettings = (ImageView) view.findViewById(R.id.menuSettings);
        mEqualizer = (ImageView) view.findViewById(R.id.menuEqualizer);
        mMenuGenre = (ImageView) view.findViewById(R.id.menuGenre);
        mMenuFolder = (ImageView) view.findViewById(R.id.menuFolder);

        mMenuGenre.setOnClickListener(this);
        mMenuFolder.setOnClickListener(this);
        mEqualizer.setOnClickListener(this);
        mMenuSongs.setOnClickListener(this);
        mMenuAlbum.setOnClickListener(this);
        mMenuArtist.setOnClickListener(this);
        mMenuFavorite.setOnClickListener(this);
        mMenuLyrics.setOnClickListener(this);
        mMenuSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Fragment frag = null;
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // With no stored time the default 0 makes diff the full current epoch time, far past the
        // limit, so the first click can show an ad if one is loaded. For example, a close at time
        // T followed by a click at T plus 600000 ms gives diff 600000, below the limit, so no ad
        // is shown.
        long lastAds = sharedPreferences.getLong("last_ads_time",  0);
        long diff = (System.currentTimeMillis() - lastAds);
        // show an interstitial at most once every 15 minutes
        if (diff >= 900000){
            showFullAds();
        }
        // Each tab case builds a new fragment instance, even when the same tab is tapped again,
        // and sets exactly its own icon to the selected image while resetting the other six.
        switch (v.getId()) {
            case R.id.menuSongs:
                frag = new Songs();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs_selected);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuArtist:
                frag = new Artists();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist_selected);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuAlbum:
                frag = new Albums();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums_selected);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuGenre:
                frag = new Genres();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre_selected);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuFolder:
                frag = new Folders();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder_selected);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuFavorite:
                frag = new Playlist();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite_selected);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics);
                break;
            case R.id.menuLyrics:
                frag = new LyricsDownloaded();
                mMenuSongs.setImageResource(R.drawable.r_menu_all_songs);
                mMenuArtist.setImageResource(R.drawable.r_menu_artist);
                mMenuAlbum.setImageResource(R.drawable.r_menu_albums);
                mMenuGenre.setImageResource(R.drawable.r_menu_genre);
                mMenuFolder.setImageResource(R.drawable.r_menu_folder);
                mMenuFavorite.setImageResource(R.drawable.r_menu_favorite);
                mMenuLyrics.setImageResource(R.drawable.r_menu_lyrics_selected);
                break;
            // The equalizer and settings buttons open separate activities, leave frag null and do
            // not change the tab icons, so the current tab stays in place.
            case R.id.menuEqualizer:
                getActivity().startActivity(new Intent(getActivity(), EqualizerActivity.class));
                break;
            case R.id.menuSettings:
                getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));

                break;

        }
        // Only the tab cases reach the transaction; replace removes whatever fragment the
        // container held, with fade_in applied to the incoming view and fade_out to the outgoing
        // one.
        if (frag != null) {
            FragmentTransaction ft = fm.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            ft.replace(R.id.containerMain, frag).commit();
        }

    }
}
