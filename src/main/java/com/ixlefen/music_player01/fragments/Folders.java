/*
 * Lists music folders built by FoldersLoader and opens a folder's songs when one is tapped.
 * onCreateView inflates the genres layout through BaseFragment, registers the click handler and
 * starts the loader. onLoadFinished then hands the folder list to a new FoldersAdapter, or shows a
 * toast when none were found. Filtering goes to that adapter rather than to BaseFragment's adapter
 * field.
 */
package com.ixlefen.music_player01.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.ixlefen.music_player01.R;
import com.ixlefen.music_player01.adapter.FoldersAdapter;
import com.ixlefen.music_player01.loader.FoldersLoader;
import com.ixlefen.music_player01.model.FolderModel;

import java.util.ArrayList;

public class Folders extends BaseFragment {
    private FoldersAdapter mAdapter;
    private AbsListView mListView;

    /**
     * Loader callbacks for the folder list. They run against the fragment's own LoaderManager.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<FolderModel>> loaderCallback = new LoaderManager.LoaderCallbacks<ArrayList<FolderModel>>() {
        @Override
        public void onLoaderReset(Loader<ArrayList<FolderModel>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<ArrayList<FolderModel>> loader, ArrayList<FolderModel> folders) {
            Activity ctx = getActivity();
            // A result delivered after the fragment has detached is dropped, since both the toast
            // and the adapter need an activity.
            if(ctx!=null) {
                // An empty result leaves the list without an adapter, so nothing shows beyond the
                // toast.
                if(folders.isEmpty()) {
                    Toast.makeText(ctx, R.string.msg_nothing_found, Toast.LENGTH_SHORT).show();
                } else {
                    initListView(ctx, folders);
                }
            }
        }

        @Override
        public Loader<ArrayList<FolderModel>> onCreateLoader(int id, Bundle args) {
            return FoldersLoader.init(getActivity());
        }
    };

    private void initListView(Activity ctx, ArrayList<FolderModel> folders) {
        mAdapter = new FoldersAdapter(ctx, folders);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before calling super, which inflates mLayout.
        mLayout = R.layout.fragment_genres;
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mListView = (AbsListView) rootView.findViewById(R.id.grid);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FolderModel fm = (FolderModel) parent.getItemAtPosition(position);
                String name = fm.getName();
                String ids =  fm.getIds();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The back-stack name includes the folder ids. The song list is added over this
                // one, so Back returns here.
                transaction.addToBackStack("FolderCurrent" + ids);
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.add(R.id.fragmentConteinerGenres, SongsByFolders.createInstance(name, ids)).commit();
            }
        });
        // The fixed id, taken from the string's hash, reuses the same loader on this fragment's
        // LoaderManager. forceLoad starts a fresh load each time the view is created, even when
        // the loader already exists.
        getLoaderManager().initLoader("BaseFolders".hashCode(), savedInstanceState, loaderCallback).forceLoad();
        return rootView;
    }
    @Override
    public void filter(String s) {
        if (mAdapter != null) {
            mAdapter.getFilter().filter(s);
        }
    }
    
    public FoldersAdapter getAdapter(){
    	return mAdapter;
    }


}
