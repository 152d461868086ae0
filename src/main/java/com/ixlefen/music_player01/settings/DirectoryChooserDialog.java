/*
 * Shows an AlertDialog whose ListView is backed by mSubdirs, one list shared by the adapter and
 * the click handler, so openDir refills it in place and notifies the adapter. chooseDirectory
 * builds a new adapter, list and dialog on each call, then opens the start folder. openDir sets
 * mDir, the rows and the title. A tap on a row calls openDir again and OK reports mDir. New folder
 * goes through askNewFolderName, which ends by calling chooseDirectory again to show a fresh
 * picker.
 */
package com.ixlefen.music_player01.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ixlefen.music_player01.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker. The list shows ".." and the sub folders of the current folder, whose path is the
 * title; tapping a row moves there and OK hands the current folder's absolute path to the
 * listener. An optional button creates a sub folder and reopens the picker inside it.
 */
public class DirectoryChooserDialog {

    public interface ChosenDirectoryListener {
        void onChosenDir(String chosenDir);
    }

    private static final String PARENT = "..";

    private final Context mContext;
    private final ChosenDirectoryListener mChosenDirectoryListener;
    private boolean mNewFolderEnabled = true;
    private File mDir;
    /**
     * Row labels in display order: ".." first when the folder has a parent, then the sub folder
     * names. The adapter wraps this list itself, so it must be changed in place and never
     * replaced.
     */
    private final List<String> mSubdirs = new ArrayList<String>();
    private ArrayAdapter<String> mListAdapter;
    private AlertDialog mDialog;

    public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
        mContext = context;
        mChosenDirectoryListener = chosenDirectoryListener;
    }

    public void setNewFolderEnabled(boolean isNewFolderEnabled) {
        mNewFolderEnabled = isNewFolderEnabled;
    }

    /**
     * Opens the picker at dir; an empty or missing folder starts at the external storage root.
     */
    public void chooseDirectory(String dir) {
        File start = new File(dir);
        // A path that names a plain file or does not exist also falls back, since isDirectory is
        // false for both.
        if (dir.length() == 0 || !start.isDirectory()) {
            start = Environment.getExternalStorageDirectory();
        }
        mListAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, mSubdirs);
        ListView list = new ListView(mContext);
        list.setAdapter(mListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = mSubdirs.get(position);
                // next is null only for ".." at a root. openDir lists no ".." there, so the check
                // just keeps such a tap from doing anything.
                File next = PARENT.equals(item) ? mDir.getParentFile() : new File(mDir, item);
                if (next != null) {
                    openDir(next);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(start.getAbsolutePath());
        builder.setView(list);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports mDir, the folder shown when OK is pressed, which differs from start once
                // the user has moved.
                mChosenDirectoryListener.onChosenDir(mDir.getAbsolutePath());
            }
        });
        builder.setNegativeButton(R.string.dialog_cancel, null);
        if (mNewFolderEnabled) {
            builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askNewFolderName();
                }
            });
        }
        mDialog = builder.create();
        // openDir sets the dialog title and notifies the adapter, so it must run after
        // mListAdapter and mDialog exist.
        openDir(start);
        mDialog.show();
    }

    /**
     * Makes dir the current folder: title and rows follow it.
     */
    private void openDir(File dir) {
        mDir = dir;
        mSubdirs.clear();
        if (dir.getParentFile() != null) {
            mSubdirs.add(PARENT);
        }
        File[] dirs = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        // listFiles gives null for a folder that cannot be read; it then shows only "..".
        if (dirs != null) {
            List<String> names = new ArrayList<String>();
            for (File d : dirs) {
                names.add(d.getName());
            }
            // Case-insensitive order puts "alpha", "Beta", "gamma" in that order, rather than
            // "Beta" before "alpha".
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
            mSubdirs.addAll(names);
        }
        mListAdapter.notifyDataSetChanged();
        mDialog.setTitle(dir.getAbsolutePath());
    }

    /**
     * Asks for a name in a second dialog; the name is trimmed and taken relative to mDir.
     */
    private void askNewFolderName() {
        final EditText input = new EditText(mContext);
        new AlertDialog.Builder(mContext)
                .setTitle("New folder")
                .setView(input)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File created = new File(mDir, input.getText().toString().trim());
                        // A folder that cannot be made leaves the picker at the current folder.
                        if (created.mkdir()) {
                            // The button click has already closed the picker, so a new one is
                            // opened inside the created folder.
                            chooseDirectory(created.getAbsolutePath());
                        } else {
                            chooseDirectory(mDir.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also reopens the picker at the folder it was left on.
                        chooseDirectory(mDir.getAbsolutePath());
                    }
                })
                .show();
    }
}
