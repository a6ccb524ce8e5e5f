/*
 * Provides a draggable control bar for an injected audio stream identified by its url. setStream
 * stores the stream's attribute map, from which updateViewState reads duration and filename to
 * render the seek position, elapsed and total time and name; pauseMp3 and later position updates
 * re-render through the same method. Play, close and seek-bar release are forwarded to
 * CHRoomInterface with the stored url. Dragging changes the layout margins, clamped inside the
 * parent size given by setParentSize.
 */
package com.daldatia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.quabetra.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CHMp3Controller extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    private SeekBar mSeekBar;
    private TextView mTvName;
    private TextView mTvTime;
    private View mRootView;
    private Context mContext;
    private ImageView mPlay, mClose;
    /**
     * Set by user drags on the seek bar and consumed when tracking stops, so only a drag triggers
     * a seek.
     */
    private boolean isfromUser = false;
    private int mProgress = 0;
    private long mPos;
    private String mSourceId;
    private Map<String, Object> onUpdateAttributeAttrs;
    private boolean isPause = false;
    /**
     * Parent width and height; while either is 0, dragging does nothing.
     */
    private int[] mPageParentViewSize = {0, 0};
    private String mUrl;


    public CHMp3Controller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public CHMp3Controller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CHMp3Controller(Context context) {
        this(context, null);
    }

    private void init() {
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_mp3_controller, this, true);
        mSeekBar = (SeekBar) findViewById(R.id.ys_mp3_progress);
        mTvName = (TextView) findViewById(R.id.ys_mp3_name);
        mTvTime = (TextView) findViewById(R.id.ys_mp3_time);
        mPlay = (ImageView) findViewById(R.id.iv_mp3_play);
        mClose = (ImageView) findViewById(R.id.iv_mp3_close);
        mRootView.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the opposite of the current pause flag; the flag and icon change only
                // when pauseMp3 is called.
                CHRoomInterface.getInstance().pauseInjectStreamUrl(mUrl, !isPause);
            }
        });
        mClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                stopMedia();
            }
        });

    }

    public float mDownX;
    public float mDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view; each move is measured from the press
                // point in those coordinates.
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                int mDx = (int) (moveX - mDownX);
                int mDy = (int) (moveY - mDownY);
                isMove = true;
                moveWindows(mDx, mDy);
                break;
            case MotionEvent.ACTION_UP:
                isMove = false;
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    private int mLeftMargin;
    private int mTopMargin;
    private boolean isMove;

    /**
     * @param dx 每次移动x距离
     * @param dy 每次移动y距离
     */
    private void moveWindows(int dx, int dy) {

        if (mPageParentViewSize[0] == 0 || mPageParentViewSize[1] == 0) {
            return;
        }

        //计算左右上下的边距  将距离跟边屏幕距离对比，小于0 则贴边
        int left = getLeft() + dx;
        int top = getTop() + dy;
        int right = mPageParentViewSize[0] - getRight() - dx;
        int bottom = mPageParentViewSize[1] - getBottom() - dy;

        LayoutParams params = (LayoutParams) getLayoutParams();

        if (left <= 0) {
            left = 0;
            right = mPageParentViewSize[0] - getWidth();
        }
        if (top <= 0) {
            top = 0;
            bottom = mPageParentViewSize[1] - getHeight();
        }
        if (right <= 0) {
            right = 0;
            left = mPageParentViewSize[0] - getWidth();
        }
        if (bottom <= 0) {
            bottom = 0;
            top = mPageParentViewSize[1] - getHeight();
        }

        mLeftMargin = left;
        mTopMargin = top;
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        // Fixing the size keeps the four margins from stretching or shrinking the view.
        params.width = getWidth();
        params.height = getHeight();
        setLayoutParams(params);
    }

    /**
     * Keeps the caller's array itself, so later changes made to it are seen by moveWindows.
     */
    public void setParentSize(int[] size) {
        mPageParentViewSize = size;
    }

    /**
     * Caps the name width at 8 ems.
     */
    public void setMp3Namelength() {
        if (mTvName != null) {
            mTvName.setMaxEms(8);
        }
    }

    private void stopMedia() {
        CHRoomInterface.getInstance().removeInjectStreamUrl(mUrl);
    }


    /**
     * attrs must hold url, duration as an Integer and filename as a String; the view is redrawn
     * with the last known position.
     */
    public void setStream(String sourceId, Map<String, Object> attrs) {
        mSourceId = sourceId;
        onUpdateAttributeAttrs = attrs;
        mUrl = Tools.objectToString(attrs.get("url"));
        updateViewState(this.mPos);
    }

    public void pauseMp3(boolean isPause) {
        this.isPause = isPause;
        updateViewState(this.mPos);
    }

    public void updateViewState(final long pos) {
        this.mPos = pos;
        int curtime;
        if (mSeekBar != null && onUpdateAttributeAttrs != null) {
            // Percent of the duration on a 0 to 100 scale, e.g. pos 30000 of duration 120000 gives
            // 25.
            curtime = (int) (((double) pos / (Integer) onUpdateAttributeAttrs.get("duration")) * 100);
            mSeekBar.setProgress(curtime);
        }
        if (mPlay != null) {
            if (!isPause) {
                mPlay.setImageResource(R.mipmap.icon_play_file);
            } else {
                mPlay.setImageResource(R.mipmap.icon_pause_file);
            }
        }

        if (mTvTime != null && onUpdateAttributeAttrs != null) {
            // Each time has a trailing space, so pos 65000 and duration 120000 show as "01:05 /
            // 02:00 ".
            String strcur = formatTime(pos);
            String strda = formatTime((Integer) onUpdateAttributeAttrs.get("duration"));
            mTvTime.setText(strcur + "/ " + strda);
        }

        if (mTvName != null && onUpdateAttributeAttrs != null) {
            mTvName.setText((String) onUpdateAttributeAttrs.get("filename"));
        }
    }

    private static String formatTime(long ms) {
        long totalSeconds = ms / 1000;
        // Seconds are truncated and minutes are not split into hours: 3725999 ms gives "62:05 ".
        return String.format(Locale.US, "%02d:%02d ", totalSeconds / 60, totalSeconds % 60);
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls from setProgress arrive with fromUser false and are ignored here.
        if (fromUser == true) {
            this.isfromUser = fromUser;
            this.mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isfromUser && onUpdateAttributeAttrs != null) {
            isfromUser = false;
            // Maps the bar position back to milliseconds: progress 25 with max 100 and duration
            // 120000 seeks to 30000.
            double currenttime = ((double) mProgress / (double) seekBar.getMax() * (Integer) onUpdateAttributeAttrs.get("duration"));
            CHRoomInterface.getInstance().seekInjectStreamUrl(mUrl, (long) currenttime);
        }
    }

    public void setListener(OnVideoControllerListener listener) {
        this.mListener = listener;
    }

    private OnVideoControllerListener mListener;

    public interface OnVideoControllerListener {

        void onProgress(boolean isProgressFromUser, int mProgress, int mSeekbarLength);
    }
}
