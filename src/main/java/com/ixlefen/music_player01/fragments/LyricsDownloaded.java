/*
 * Shows the lyrics text files stored in the current lyrics folder as a filterable list, and opens
 * one in the lyrics viewer when it is tapped. onCreateView wires a search bar whose query changes
 * flow through onQueryTextChange into filter, which hands the text to the adapter's filter. It
 * then scans the folder once, wraps each .txt file in a Lyrics object and binds them to the list.
 * The adapter field is shared between view creation and filtering, so filtering does nothing until
 * the view exists.
 */
package com.ixlefen.music_player01.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.activity.LyricsActivity;
import com.ixlefen.music_player01.adapter.LyricsDownloadedAdapter;
import com.ixlefen.music_player01.model.Lyrics;
import com.ixlefen.music_player01.settings.Settings;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LyricsDownloaded extends BaseFragment implements SearchView.OnQueryTextListener {
    protected static final String TAG = "LyricsDownloaded";
    private LyricsDownloadedAdapter adapter;
    private ListView grid;

    //--Filtro del buscador.
    public void filter(String searchText) {
        // The adapter only exists after onCreateView, so a query that arrives earlier is dropped
        // rather than failing.
        if (this.adapter != null) {
            this.adapter.getFilter().filter(searchText);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id goes into the inherited field before the super call, whose returned root
        // is used for every lookup below.
        mLayout = R.layout.fragment_lyrics_downloaded;
        View root = super.onCreateView(inflater, container, savedInstanceState);
        final ImageView searchButton = root.findViewById(R.id.searchButton);
        ImageView searchClose = root.findViewById(R.id.searchClose);
        final RelativeLayout filterSec = root.findViewById(R.id.filterSec);
        // An empty listener still makes the filter bar clickable, so taps on it are consumed
        // instead of reaching the views beneath.
        filterSec.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        final SearchView searchView = root.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                filterSec.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            public boolean onClose() {
                filterSec.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                // Returning false lets the SearchView run its default close handling, clearing and
                // collapsing itself after the bar is hidden.
                return false;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });
        searchClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Collapsing the view is paired with hiding the filter bar directly, which
                // restores the same state the close listener sets.
                searchView.onActionViewCollapsed();
                filterSec.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        });
        String path = Settings.currentLyricsFolder;
        File directory = new File(path);
        File[] files = directory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                // The suffix test is case-sensitive, so a file named song.TXT is left out; the
                // folder is read once here and is not rescanned while the view lives.
                return pathname.getName().endsWith(".txt");
            }
        });
        // listFiles returns null when the lyrics folder does not exist yet
        List<File> filesList = files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
        this.grid = root.findViewById(R.id.grid);
        ArrayList<Lyrics> list = new ArrayList<>();
        for (File file : filesList) {
            list.add(new Lyrics(file));
        }
        this.adapter = new LyricsDownloadedAdapter(getActivity(), list);
        this.grid.setAdapter(this.adapter);
        this.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions refer to what the adapter currently shows, so after filtering the item
                // comes from the filtered list.
                Lyrics lyrics = (Lyrics) adapterView.getItemAtPosition(position);
                try {
                    // Files are decoded as UTF-16 and each line is rejoined with a trailing
                    // newline, so lines a and b become a\nb\n; any read or decode failure lands in
                    // the catch and shows a short toast instead of opening the viewer.
                    List<String> text = FileUtils.readLines(lyrics.getFile(), "utf-16");
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String el : text) {
                        stringBuilder.append(el).append("\n");
                    }
                    getActivity().startActivity(new Intent(getActivity(), LyricsActivity.class).putExtra("EXTRA_TEXT", stringBuilder.toString()).putExtra("EXTRA_TRACK_NAME", lyrics.getTrackName()));
                } catch (Exception exc) {
                    Toast.makeText(getActivity(), R.string.msg_cannot_load_lyrics, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;
    }

    public boolean onQueryTextChange(String newText) {
        // Queries are applied only while the fragment is visible on screen; returning true marks
        // the change as handled.
        if (isVisible()) {
            filter(newText);
        }
        return true;
    }

    public boolean onQueryTextSubmit(String query) {
        // Submitting is treated as handled with no action, since filtering already follows every
        // text change.
        return true;
    }
}
