/*
 * A video player view with a play/pause button, a seek bar and a position/total time label. start
 * sets the URI and begins playback; once the player is prepared, onPrepared sets the seek bar's
 * range to the duration in milliseconds and schedules a timer task every second. Each tick posts a
 * message to videoHandler, which moves the seek bar to the current position, and every progress
 * change, from the timer or the user, rewrites the time label through onProgressChanged. Dragging
 * the seek bar pauses playback, and releasing it seeks and resumes.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.beltemex.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoControllerView extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	private Context mContext;
	private VideoView mVideoView;
	private SeekBar mSeekBar;
	private TextView mTvName, mTvTime;
	private ImageView mPlay;
	private MyTimerTask mMyTimerTask;
	private String mFormatTotalTime;
	private int mDuration;
	/**
	 * Used as the message code between the timer task and the handler, not as the timer period.
	 */
	private final int UPDATE_VIDEO_SEEKBAR = 1 * 1000;
	private Timer mTimer = new Timer();

	public VideoControllerView(Context context) {
		this(context, null);
	}
	public VideoControllerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.video_wx, this,
				true);
		setBackgroundColor(Color.BLACK);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mSeekBar = (SeekBar) findViewById(R.id.ys_video_progress);
		mTvName = (TextView) findViewById(R.id.ys_video_name);
		mTvTime = (TextView) findViewById(R.id.ys_video_time);
		mPlay = (ImageView) findViewById(R.id.iv_play);
		mSeekBar.setOnSeekBarChangeListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					mPlay.setImageResource(R.mipmap.video_paly_wx);
				} else {
					mVideoView.start();
					mPlay.setImageResource(R.mipmap.video_stop_wx);
				}

			}
		});
	}
	/**
	 * 播放视频资源
	 *
	 * @param url （根据来源，可以是url，可以是资源路径）
	 */
	public void start(String url) {
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
	}
	public void setProgress(int progress) {
		mSeekBar.setProgress(progress);
	}
	public void setVideoName(String name) {
		mTvName.setText(name);
	}
	public void setVideoTime(String time) {
		mTvTime.setText(time);
	}
	/**
	 * A cancelled Timer cannot be scheduled again, so it is dropped; after this, onPrepared no
	 * longer starts progress updates.
	 */
	public void reset() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
		}
	}
	/**
	 * Built with the no-argument constructor, it handles messages on the looper of the thread that
	 * creates the view, so timer ticks update the seek bar on that thread rather than on the timer
	 * thread.
	 */
	private Handler videoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_VIDEO_SEEKBAR:
					if (mVideoView.isPlaying()) {
						mSeekBar.setProgress(mVideoView.getCurrentPosition());
					}
					break;
			}
		}
	};
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int[] time = getMinuteAndSecond(progress);
		mTvTime.setText(String.format("%02d:%02d/%s", time[0], time[1],
				mFormatTotalTime));
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mVideoView.pause();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mVideoView.seekTo(mSeekBar.getProgress());
		mVideoView.start();
		mPlay.setImageResource(R.mipmap.video_stop_wx);
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Seekbar更新
		mDuration = mVideoView.getDuration();
		int[] time = getMinuteAndSecond(mDuration);
		mFormatTotalTime = String.format("%02d:%02d", time[0], time[1]);
		mTvTime.setText(String.format("%s/%s", "00:00", mFormatTotalTime));
		mSeekBar.setMax(mDuration);
		mp.start();
		mPlay.setImageResource(R.mipmap.video_stop_wx);
		// Cancelling the earlier task before scheduling a new one keeps a single update running
		// when another video is prepared.
		if (mTimer != null) {
			if (mMyTimerTask != null) {
				mMyTimerTask.cancel(); // 将原任务从队列中移除
			}
			mMyTimerTask = new MyTimerTask(); // 新建一个任务
			mTimer.schedule(mMyTimerTask, 0, 1 * 1000);
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds to the start and shows the play icon, leaving the video paused at 00:00.
		mVideoView.seekTo(0);
		mSeekBar.setProgress(0);
		mPlay.setImageResource(R.mipmap.video_paly_wx);
	}
	/**
	 * Partial seconds are dropped: 125400 ms gives 125 s, which is 2 minutes and 5 seconds, shown
	 * as 02:05.
	 */
	private int[] getMinuteAndSecond(int mils) {
		int seconds = mils / 1000;
		int minute = seconds / 60;
		int second = seconds % 60;
		int[] time = { minute, second };
		return time;
	}
}
