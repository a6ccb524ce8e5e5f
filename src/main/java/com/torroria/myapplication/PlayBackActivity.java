/*
 * Reads the address extra once in onCreate, attaches play and pause controls, and starts playback
 * at once. VideoView prepares the stream itself and begins when it is ready.
 */
package com.torroria.myapplication;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.torroria.R;

/** Plays the class replay at the "address" extra, full screen, with play/pause controls. */
public class PlayBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_back);
        VideoView video = findViewById(R.id.video_view);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("address")));
        video.start();
    }
}
