/*
 * Plays one video full screen from the path and name passed in the launching intent. onCreate
 * removes the title bar and sets the fullscreen flag before inflating the layout, then hands the
 * "playpath" and "name" extras to the VideoControllerView found in that layout. onDestroy resets
 * the same controller.
 */
package com.beltemex.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.beltemex.R;
import com.beltemex.base.BaseActivity;
import com.beltemex.view.VideoControllerView;

/**
 * 视频播放
 */
public class VideoActivity extends BaseActivity {

    private VideoControllerView mVideoController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView below, because Android
        // rejects window features requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);

        // Both extras are passed through unchecked, so a missing extra reaches the controller as
        // null.
        String url = getIntent().getStringExtra("playpath");
        String name = getIntent().getStringExtra("name");

        mVideoController = (VideoControllerView) findViewById(R.id.video_control);
        mVideoController.start(url);
        mVideoController.setVideoName(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is reset on destroy, so the seek bar keeps its timer when the screen returns.
        if (mVideoController != null) {
            mVideoController.reset();
        }
    }

}
