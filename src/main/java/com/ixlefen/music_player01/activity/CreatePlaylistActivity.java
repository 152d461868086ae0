package com.ixlefen.music_player01.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.ixlefen.music_player01.R;

/**
 * Asks for the name of a new playlist. Save finishes with RESULT_OK and the trimmed name under
 * ALBUM_TITLE; the caller creates the playlist. Back cancels.
 */
public class CreatePlaylistActivity extends Activity {

    public static final String ALBUM_TITLE = "ALBUM_TITLE";

    private EditText mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_playlist);

        mTitle = (EditText) findViewById(R.id.titleEdit);
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mTitle.getText().toString().trim();
                setResult(RESULT_OK, new Intent().putExtra(ALBUM_TITLE, name));
                finish();
            }
        });
    }
}
