/*
 * A draggable audio window on the whiteboard. Role 0 gets a seek bar, time text, file name, play
 * button and close button; any other role gets only an animated GIF icon. setChildViewSize records
 * the whiteboard size and this view's own size, which both the finger-drag path (onTouch) and the
 * scaled-position path (moveMp3WindowsOfScale) need before moveMp3Windows will move anything.
 * setStream must supply the attribute map before updateViewState runs on role 0, because that
 * method reads "duration" and "filename" from it. Play and close clicks become pause and remove
 * calls on the room's injected-stream URL.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.RoomInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * 音频播放窗口，可拖动，老师端显示进度与控制按钮，学生端显示动画图标
 */
public class CustomMp3View extends BaseMultiWhiteboard implements SeekBar.OnSeekBarChangeListener {
    /**
     * Touch-down point in the view's own coordinates; each later move is measured from it.
     */
    public  float downX ;
    public  float downY ;
    private RelativeLayout mRootView;
    private SeekBar mSeekBar;
    private ImageView mStuMp3;
    private ImageView mPlay;
    private TextView mTvName;
    private TextView mTvTime;
    private ImageView mClose;

    /**
     * Last position passed to updateViewState, in milliseconds, reused when only the pause state
     * or stream changes.
     */
    private long mPos; // 当前播放位置
    private String mUrl; // 媒体流的URL
    private String mSourceId;
    /**
     * Stream attributes from setStream; updateViewState reads "duration" and "filename" from here,
     * so it is null until setStream runs.
     */
    private Map<String, Object> onUpdateAttributeAttrs;

    /**
     * Changed only by pauseMedia; the play button sends the opposite value and waits for
     * pauseMedia to update this flag.
     */
    private boolean isPause = false;

    /**
     * Whiteboard width and height; they stay 0 until setChildViewSize, so moveMp3Windows does
     * nothing before then.
     */
    private int[] mPageParentViewSize = new int[]{0, 0};
    /**
     * This window's own width and height as set in setChildViewSize, used to clamp the window
     * inside the whiteboard.
     */
    private int[] mSelfViewSize = new int[]{0, 0};

    public CustomMp3View(Context context, String sourceId) {
        super(context, sourceId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mp3;
    }

    @Override
    protected void initView() {
        mRootView = findViewById(R.id.rel_mp3);
        mStuMp3 = findViewById(R.id.iv_stu_mp3);
        mSeekBar = findViewById(R.id.ys_mp3_progress);
        mTvName = findViewById(R.id.ys_mp3_name);
        mTvTime = findViewById(R.id.ys_mp3_time);
        mPlay = findViewById(R.id.iv_mp3_play);
        mClose = findViewById(R.id.iv_mp3_close);

        mRootView.setOnTouchListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mPlay.setOnClickListener(this);
        mClose.setOnClickListener(this);
        // Role 0 gets the full control bar; every other role only sees the looping GIF icon.
        if (CHRoomInterface.getInstance().getMySelf().role == 0){
            mRootView.setBackgroundResource(R.drawable.shape_video_control_bg);
            mStuMp3.setVisibility(View.GONE);
            mSeekBar.setVisibility(View.VISIBLE);
            mTvName.setVisibility(View.VISIBLE);
            mTvTime.setVisibility(View.VISIBLE);
            mPlay.setVisibility(View.VISIBLE);
            mClose.setVisibility(View.VISIBLE);
        } else {
            mStuMp3.setVisibility(View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvName.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mPlay.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            Glide.with(this).asGif().load(R.drawable.icon_mp3).into(mStuMp3);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void setChildViewSize(int width, int height) {
        super.setChildViewSize(width, height);
//判断是否是老师端
        mPageParentViewSize = new int[]{ClassSizeInfo.getInstance().getWhiteboardWidth(), ClassSizeInfo.getInstance().getWhiteboardHeight()};
        if (getChildView() != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getChildView().getLayoutParams();
            if (RoomInfo.getInstance().getMySelfRole() == 0) {
                layoutParams.width = width;
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dp_35);
            } else {
                layoutParams.width = (int) mContext.getResources().getDimension(R.dimen.dp_45);
                layoutParams.height = (int) mContext.getResources().getDimension(R.dimen.dp_45);
            }

            // Saved so that moveMp3Windows can pin the window's width and height and clamp its
            // margins against them.
            mSelfViewSize[0] = layoutParams.width;
            mSelfViewSize[1] = layoutParams.height;

            getChildView().setLayoutParams(layoutParams);
        }
    }

    @Override
    public void openDoc(String docName, boolean auth) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.iv_mp3_play) {
            // Asks the room to move into the state opposite the local flag; the icon changes only
            // when pauseMedia reports back.
            CHRoomInterface.getInstance().pauseInjectStreamUrl(mUrl,!isPause);
        } else if (id == R.id.iv_mp3_close) {
            stopMedia();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // event.getX is relative to this view, which moves with the finger, so measuring
                // from the down point gives the step since the last layout.
                int moveW = (int) (moveX - downX);
                int moveH = (int) (moveY - downY);
                moveMp3Windows(moveW, moveH);
                break;
        }
        return true;
    }

    @Override
    public void moveMp3WindowsOfScale(double[] location) {
        super.moveMp3WindowsOfScale(location);
        if (location == null) {
            return;
        }
        // location holds fractions of the free space; for example, with a whiteboard width of
        // 1000, a window width of 200 and 0.5, the target left is 400.
        double left = location[0];
        double top = location[1];
        // Turned into an offset from the current position, because moveMp3Windows takes relative
        // moves. A target of 400 with getLeft() 100 gives 300.
        int x = (int) ((mPageParentViewSize[0] - mSelfViewSize[0]) * left - getLeft());
        int y = (int) ((mPageParentViewSize[1] - mSelfViewSize[1]) * top - getTop());

        moveMp3Windows(x, y);
    }

    private void moveMp3Windows(int moveW, int moveH) {

        if (mPageParentViewSize[0] == 0 ||
                mPageParentViewSize[1] == 0) {
            return;
        }

        // The new margins on all four sides. Example: whiteboard width 1000, window at left 850
        // and right 1050, moveW 100: left becomes 950 and right becomes -150.
        int left = getLeft() + moveW;
        int top = getTop() + moveH;
        int right = mPageParentViewSize[0] - getRight() - moveW;
        int bottom = mPageParentViewSize[1] - getBottom() - moveH;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();

        if (left <= 0) {
            left = 0;
            right = mPageParentViewSize[0] - mSelfViewSize[0];
        }
        if (top <= 0) {
            top = 0;
            bottom = mPageParentViewSize[1] - mSelfViewSize[1];
        }
        // In that example, right <= 0 pins the window to the right edge: right becomes 0 and left
        // becomes 1000 - 200 = 800.
        if (right <= 0) {
            right = 0;
            left = mPageParentViewSize[0] - mSelfViewSize[0];
        }
        if (bottom <= 0) {
            bottom = 0;
            top = mPageParentViewSize[1] - mSelfViewSize[1];
        }
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        // The size is written again because the margins alone would not fix the window's width and
        // height.
        params.width = mSelfViewSize[0];
        params.height = mSelfViewSize[1];
        setLayoutParams(params);

    }

    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        stopMedia();
    }

    private void stopMedia() {
        // Removing the injected stream is how both the close button and removeMediaWindow end
        // playback.
        CHRoomInterface.getInstance().removeInjectStreamUrl(mUrl);
    }

    public void setMp3Namelength() {
        //设置音频文件名字最多显示8个字符
        if (mTvName != null) {
            mTvName.setMaxEms(8);
        }
    }

    @Override
    public void setStream(String id, Map<String, Object> attrs) {
        mSourceId = id;
        onUpdateAttributeAttrs = attrs;
        // The URL is kept for the later pause and remove calls on this stream.
        mUrl = Tools.objectToString(onUpdateAttributeAttrs.get("url"));
        updateViewState(mPos);
    }

    public void pauseMedia(boolean pause) {
        isPause = pause;
        updateViewState(mPos);
    }

    public void updateViewState(long pos) {
        mPos = pos;
        if (CHRoomInterface.getInstance().getMySelf().role == 0){
            if (mSeekBar!=null){
                // Progress as a percentage of the duration. For example, pos 30000 with duration
                // 120000 gives 0.25 * 100 = 25.
                curtime = (int) ((double) pos / (int)onUpdateAttributeAttrs.get("duration")*100);
                mSeekBar.setProgress(curtime);
            }
            if (mPlay!=null){
                if (!isPause){
                    mPlay.setImageResource(R.mipmap.icon_play_file);
                }else{
                    mPlay.setImageResource(R.mipmap.icon_pause_file);
                }
            }

            if (mTvTime!=null){
                // The UTC zone makes the millisecond values format as plain elapsed time: 75000 ms
                // shows as "01:15 ".
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss ");
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date curDate = new Date(pos);
                Date daDate = new Date((int)onUpdateAttributeAttrs.get("duration"));
                String strcur = formatter.format(curDate);
                String strda = formatter.format(daDate);
                mTvTime.setText(strcur+"/ "+strda);
            }
            if (mTvName!=null)
                mTvName.setText((String)onUpdateAttributeAttrs.get("filename"));
            }else {
                // Other roles only start or stop the GIF to show the playing or paused state.
                GifDrawable gifDrawable = (GifDrawable) mStuMp3.getDrawable();
                if (gifDrawable != null) {
                    if (isPause) {
                        if (gifDrawable.isRunning()) {
                            gifDrawable.stop();
                        }
                    } else {
                        gifDrawable.start();

                    }
                }

            }


    }
    // 用户拖动进度条后的进度值
    private int mProgress = 0;
    // 进度变化是否由用户拖动产生
    private boolean isfromUser = false;
    private int curtime;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are recorded; programmatic setProgress calls from updateViewState
        // are ignored here.
        if (fromUser) {
            isfromUser = fromUser;
            mProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (isfromUser && onUpdateAttributeAttrs != null) {
            // Converts the dragged seek-bar value back to milliseconds of the duration.
            double progress = (double) mProgress / seekBar.getMax() * (int) onUpdateAttributeAttrs.get("duration");
        }
    }
}
