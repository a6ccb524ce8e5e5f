/*
 * Control bar over a shared video. updateViewState takes the stream's url, duration and file name
 * and its position to set the seek bar and time text, and setPauserState sets the play icon and
 * pause flag. Play and seek go back to CHRoomInterface by that url, while restore and close go to
 * the listener adapter. Play and seek do nothing until a url is known, and seek also needs a
 * duration above zero.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvovo.R;

import java.util.Locale;
import java.util.Map;

import gardavex.room.CHRoomInterface;

/**
 * Controls of a shared video window: play/pause and seek of the room's video stream, its time and
 * name, and the window's restore and close buttons.
 */
public class CHVideoController extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView mIvPlay;
    private SeekBar mSeekBar;
    private TextView mTvTime;
    private TextView mTvName;
    private View mIvReset;
    private View mIvClose;
    private VideoControllerListenerAdapter mListener;
    private String mUrl;
    private long mDuration;
    /**
     * Set only by setPauserState and not by a click, so the icon changes once the new state is
     * reported back.
     */
    private boolean isPause;

    /** Override what is needed. */
    public static class VideoControllerListenerAdapter {
        public void onReset() {
        }

        public void onClose() {
        }
    }

    public CHVideoController(Context context) {
        this(context, null);
    }

    public CHVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.shape_video_control_bg);
        LayoutInflater.from(context).inflate(R.layout.layout_video_controller, this, true);
        mIvPlay = findViewById(R.id.iv_vc_play);
        mSeekBar = findViewById(R.id.sb_vc_progress);
        mTvTime = findViewById(R.id.tv_vc_time);
        mTvName = findViewById(R.id.tv_vc_name);
        mIvReset = findViewById(R.id.iv_vc_reset);
        mIvClose = findViewById(R.id.iv_vc_close);
        mIvPlay.setOnClickListener(this);
        mIvReset.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setVideoControllerListener(VideoControllerListenerAdapter listener) {
        mListener = listener;
    }

    public void setResetAndCLoseVisibility(int visibility) {
        mIvReset.setVisibility(visibility);
        mIvClose.setVisibility(visibility);
    }

    /** Shows the stream's state at position pos (ms); attrs holds its "url", "duration", "filename". */
    public void updateViewState(String streamId, Map<String, Object> attrs, long pos) {
        // A null attrs keeps the url, duration and name from the last call and only moves the
        // position.
        if (attrs != null) {
            Object url = attrs.get("url");
            mUrl = url == null ? null : url.toString();
            Object duration = attrs.get("duration");
            // A duration that is missing or not a number becomes 0, which leaves the seek bar
            // where it is and turns seeking off.
            mDuration = duration instanceof Number ? ((Number) duration).longValue() : 0;
            Object name = attrs.get("filename");
            mTvName.setText(name == null ? "" : name.toString());
        }
        if (mDuration > 0) {
            // Scales the position to the bar's range in long arithmetic: with max 100, duration
            // 200000 ms and pos 50000 ms the progress is 25.
            mSeekBar.setProgress((int) (pos * mSeekBar.getMax() / mDuration));
        }
        mTvTime.setText(time(pos) + "/" + time(mDuration));
    }

    public void setPauserState(boolean pause) {
        isPause = pause;
        mIvPlay.setImageResource(pause ? R.mipmap.icon_play_file : R.mipmap.icon_pause_file);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        // Minutes do not roll over into hours: 125000 ms gives "02:05" and 3725000 ms gives
        // "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_vc_play) {
            if (mUrl != null) {
                // Asks for the opposite of the current state: pause while playing, resume while
                // paused.
                CHRoomInterface.getInstance().pauseInjectStreamUrl(mUrl, !isPause);
            }
        } else if (id == R.id.iv_vc_reset) {
            if (mListener != null) {
                mListener.onReset();
            }
        } else if (id == R.id.iv_vc_close) {
            if (mListener != null) {
                mListener.onClose();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mUrl != null && mDuration > 0) {
            // The reverse of the progress scaling, run only when the user lets go of the bar:
            // progress 25 of 100 on a 200000 ms video seeks to 50000 ms.
            CHRoomInterface.getInstance().seekInjectStreamUrl(mUrl, seekBar.getProgress() * mDuration / seekBar.getMax());
        }
    }
}
