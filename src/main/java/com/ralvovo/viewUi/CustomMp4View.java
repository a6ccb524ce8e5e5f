/*
 * Wraps an Mp4View child and passes the window's size, maximise state, media controls and
 * drawing-tool settings through to it. The tool type, size and colour are cached, so when
 * setStream creates the video's whiteboard through setCurrentDocStatus it starts with the current
 * tool settings. The listener set in initData sends the child's close and reset-maximise actions
 * back to this window. Most media methods check the child for null before passing a call on.
 */
package com.ralvovo.viewUi;

import android.content.Context;

import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.R;

import java.util.Map;

public class CustomMp4View extends BaseMultiWhiteboard {

    private Mp4View mMp4View;

    /**
     * Last tool settings, kept so that a whiteboard created later in setStream can be given them.
     */
    private ToolsType mToolsType = ToolsType.defaule;
    private int mToolsSize;
    private int mToolsColor;

    public CustomMp4View(Context context, String whiteboardId) {
        super(context, whiteboardId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_mp4;
    }

    @Override
    protected void initView() {
        mMp4View = findViewById(R.id.mp4);
    }

    @Override
    public void doMaxWindow(boolean fill) {
        if (fill) {
            // The child's reset and close controls are shown only while the window is maximised.
            mMp4View.setVideoControllerResetAndCLoseVisibility(VISIBLE);
        } else {
            mMp4View.setVideoControllerResetAndCLoseVisibility(GONE);
        }

    }

    @Override
    protected void initData() {

        mMp4View.setVideoListener(new Mp4View.OnVideoListener() {

            @Override
            public void switchFullscreen(boolean isfull) {
            }

            @Override
            public void closeWindow() {
                // Closing from the child's controller stops the media just as removeMediaWindow
                // does.
                stopMedia();
            }

            @Override
            public void resetMaxWindow() {
                CustomMp4View.this.resetMaxWindow();
            }

        });
    }

    @Override
    public void setChildViewSize(int width, int height) {
        super.setChildViewSize(width, height);
        mMp4View.setChildViewSize(width, height);
    }

    @Override
    public void openDoc(String docName, boolean auth) {

    }

    @Override
    public void setToolsType(ToolsType type) {
        // Each tool setting goes to the base class, the cache, the current whiteboard and the
        // video child, in that order.
        super.setToolsType(type);
        mToolsType = type;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsType(type);
        }
        if (mMp4View != null) {
            mMp4View.setToolsType(type);
        }
    }

    @Override
    public void setToolsSize(int width) {
        super.setToolsSize(width);
        mToolsSize = width;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsSize(width);
        }
        if (mMp4View != null) {
            mMp4View.setToolsSize(width);
        }
    }

    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        mToolsColor = color;
        if (mWhiteBoard != null) {
            mWhiteBoard.setToolsColor(color);
        }
        if (mMp4View != null) {
            mMp4View.setToolsColor(color);
        }
    }

    public void setLiveType(int index) {
        mMp4View.setLiveType(index);
    }

    @Override
    public void setStream(String id, Map<String, Object> attrs) {
        // The whiteboard for this file id is created or looked up first with the cached tools,
        // then the stream is passed to the child.
        mWhiteBoard = mMp4View.setCurrentDocStatus(String.valueOf(attrs.get("fileid")), mToolsType, mToolsSize, mToolsColor);
        mMp4View.setStream(id, attrs);
    }

    public void hideLoading() {
        mMp4View.hideLoading();
    }

    public void setPauseState() {
        if (mMp4View != null) {
            mMp4View.setPauseState();
        }
    }

    public void controlMedia(long pos) {
        mMp4View.controlMedia(pos);
    }

    public void pubVideoWhiteboard() {
        mMp4View.pubVideoWhiteboard();
    }

    public void delVideoWhiteboard() {
        mMp4View.delVideoWhiteboard();
    }

    public void pauseMedia(boolean isPause) {
        if (mMp4View != null) {
            mMp4View.pauseMedia(isPause);
        }
    }

    public void stopVideo() {
        if (mMp4View != null) {
            mMp4View.stopVideo();
        }
    }

    private void stopMedia() {
        if (mMp4View != null) {
            mMp4View.stopMedia();
        }
    }

    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        stopMedia();
    }
}
