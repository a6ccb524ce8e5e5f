/*
 * Shows a document whiteboard and can lay a video overlay with its own drawing board on top of it.
 * initView builds the document board from the layout, takes its drawing rights from the room's own
 * user, and connects file-status and text-input listeners. Tool type, size and colour are cached
 * in fields and sent to both the active board and the overlay, so an overlay created later starts
 * with the same tool. setStream points mWhiteBoard at the overlay's board and keeps the document
 * board aside; stopMedia, stopVideo and the overlay's close callback switch back to it. Most
 * public operations act on whatever board mWhiteBoard points at and do nothing while it is null.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.R;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.listener.OnSendClickListener;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.MediaUtil;

import java.util.Map;

import org.json.JSONObject;

public class CustomWhiteView extends BaseMultiWhiteboard {

    private Mp4View mMp4View;
    /**
     * Last tool type, size and colour set through the setters below; setStream hands all three to
     * a newly created overlay.
     */
    private ToolsType mToolsType = ToolsType.defaule;
    private int mToolsColor;
    private int mToolsSize;
    private PagesView mPagesView;
    private WhiteInputPop inputWindowPop;
    private FrameLayout mFrameLayout;
    /**
     * Id of the previously loaded file, kept so its audio URLs can be dropped once another file
     * finishes loading.
     */
    private String mTmpFileId;
    /**
     * Last value passed to doMaxWindow; setStream reads it to decide whether a new overlay shows
     * its reset and close controls.
     */
    private boolean isMax;
    /**
     * Holds the document whiteboard while mWhiteBoard points at the Mp4View's board. It is put
     * back whenever the video overlay is removed.
     */
    private WhiteBoard mWbWhiteboard;
    private IWBStateCallBack mIWBStateCallBack;

    public CustomWhiteView(Context context, String tag) {
        super(context, tag);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_white;
    }

    @Override
    protected void initView() {
        mWhiteBoardView = (WhiteBoardView) findViewById(R.id.white_board_view);
        mFrameLayout = (FrameLayout) findViewById(R.id.frame_sing);
        mPagesView = (PagesView) findViewById(R.id.pageview);
        inputWindowPop = new WhiteInputPop((Activity) mContext);
        // Drawing permission is read from the room's own user only here, when the view is built.
        mWhiteBoardView.setCandraw(CHRoomInterface
                .getInstance().getMySelf().canDraw);
        // Only the teacher role may handle courseware.
        mWhiteBoardView.setCanHandleCourseware(CHRoomInterface
                .getInstance().getMySelf().role ==
                RoomUser.ROLE_TYPE_TEACHER);
        mWhiteBoardView.setBrushcontrol(false);
        mWhiteBoardView.setCanvasRatio(ClassSizeInfo.
                getInstance().getWhiteRatio());
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance()
                .createWhiteBoard((Activity) mContext, mWhiteBoardView,
                        mWhiteInstanceId);
        mPagesView.setWhiteBoard(mWhiteBoard, this);
        // Turns off PPT audio and video publishing if class has already begun when the view is
        // built, matching what onClassBegin does for a class that starts later.
        if (WBSession.isClassBegin) {
            mWhiteBoardView.setAllowPptPubAideo(false);
            mWhiteBoardView.setAllowPptPubVideo(false);
        }
        mWhiteBoard.setFileStatusListener(new OnFileStatusListener() {
            @Override
            public void onLoadFileFinish(String fileId) {
                // Removes the audio URLs recorded for the file shown before, then stores the new
                // id so the next load can remove this file's URLs in turn.
                mCurrentfileId = fileId;
                MediaUtil.removeAudioUrl(mTmpFileId);
                mTmpFileId = fileId;
                if (mPagesView != null)
                    mPagesView.onLoadFileFinish();
                if (mIWBStateCallBack != null) {
                    mIWBStateCallBack.onRoomDocChange();
                }
            }

            @Override
            public void onLoadFileFailed(String fileId) {

            }

            @Override
            public void onStartPlayAudio(String fileId, String url) {
                // Plays the audio through the room interface. The URL is recorded against the file
                // only when there is a file id, so an empty id leaves nothing to remove later.
                CHRoomInterface.getInstance().startPlayingMovie(url, false,
                        false, false, null);
                if (!TextUtils.isEmpty(fileId))
                    MediaUtil.addAudioUrl(fileId, url);
            }

            @Override
            public void onAddInjectStreamUrl(String fileid, String url, JSONObject jsonObject) {
                CHRoomInterface.getInstance().addInjectStreamUrl(url, jsonObject.toString());
                MediaUtil.addMediaUrl(url);
            }

            @Override
            public void onStopPlayAudio(String fileId, String url) {
                // Stops playback and removes the URL recorded for this file, undoing
                // onStartPlayAudio.
                CHRoomInterface.getInstance().stopPlayingMovie(url);
                if (!TextUtils.isEmpty(fileId))
                    MediaUtil.removeAudioUrl(fileId, url);
            }
        });
        mWhiteBoard.setOnTextEventListener(new OnTextEventListener() {
            @Override
            public void onInputText() {
                // Opens the text input popup over the frame layout. mWhiteBoard is read when each
                // edit arrives, so while the video overlay is up the text goes to the overlay's
                // board.
                inputWindowPop.showBoardPopupWindow(mFrameLayout, new OnSendClickListener() {
                    @Override
                    public void onCompleteText(String msg) {
                        if (mWhiteBoard != null)
                            mWhiteBoard.setCompleteText(msg);
                    }

                    @Override
                    public void onChangeText(String msg) {
                        if (mWhiteBoard != null)
                            mWhiteBoard.setInputText(msg);
                    }
                });
            }
        });
    }

    @Override
    public void setChildViewSize(int width, int height) {
        // Sends the new size to the page bar and any overlay, then has the board recompute its own
        // size.
        super.setChildViewSize(width, height);
        if (mPagesView != null)
            mPagesView.setPageParentViewSize(width, height);
        if (mMp4View != null)
            mMp4View.setChildViewSize(width, height);
        if (mWhiteBoard != null) {
            mWhiteBoard.refreshWhiteboardSize();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void setStateCallBack(IWBStateCallBack callBack) {
        super.setStateCallBack(callBack);
        mIWBStateCallBack = callBack;
        if (mPagesView != null)
            mPagesView.setStateCallBack(callBack);
    }

    @Override
    public void openDoc(String fileId, boolean isAdd) {
        // Stores the id right away, before onLoadFileFinish reports it, and opens the file on
        // whichever board mWhiteBoard points at.
        mCurrentfileId = fileId;
        if (mWhiteBoard != null)
            mWhiteBoard.openDocument(fileId, isAdd);
    }

    @Override
    public void clearEvent() {
        super.clearEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.clearEvent();
    }

    @Override
    public void clearSelectEvent() {
        super.clearSelectEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.clearSelectEvent();
    }

    @Override
    public void undoEvent() {
        super.undoEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.undoEvent();
    }

    @Override
    public void redoEvent() {
        super.redoEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.redoEvent();
    }

    @Override
    public void exitFullScreen() {
        super.exitFullScreen();
        if (mPagesView != null)
            mPagesView.setFullScreen(false);
    }

    @Override
    public void doMaxWindow(boolean isMax) {
        super.doMaxWindow(isMax);
        // Remembers the state so an overlay created later can match it; an existing overlay shows
        // its reset and close controls only while maximised.
        this.isMax = isMax;
        if (mPagesView != null)
            mPagesView.setMaxWindow(isMax);
        if (mMp4View != null) {
            mMp4View.setVideoControllerResetAndCLoseVisibility(isMax ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setToolsType(ToolsType type) {
        super.setToolsType(type);
        // Cached so setStream can start a new overlay with the same tool; also sent to both boards
        // now.
        mToolsType = type;
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsType(type);
        if (mMp4View != null) {
            mMp4View.setToolsType(type);
        }
    }

    @Override
    public void setToolsSize(int lineSize) {
        super.setToolsSize(lineSize);
        mToolsSize = lineSize;
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsSize(lineSize);
        if (mMp4View != null) {
            mMp4View.setToolsSize(lineSize);
        }
    }

    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        mToolsColor = color;
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsColor(color);
        if (mMp4View != null) {
            mMp4View.setToolsColor(color);
        }
    }

    @Override
    public void setStream(String streamId, Map<String, Object> attrs) {
        // Only the first stream creates the overlay; later calls reuse it. The document board is
        // kept in mWbWhiteboard, and the board returned by setCurrentDocStatus (built from the
        // "fileid" attribute and the cached tool settings) becomes mWhiteBoard, so drawing and
        // undo go to the video layer.
        if (mMp4View == null) {
            mMp4View = new Mp4View(mContext);
            mWbWhiteboard = mWhiteBoard;
            mWhiteBoard = mMp4View.setCurrentDocStatus(String.valueOf(attrs.get("fileid")),
                    mToolsType, mToolsSize, mToolsColor);
            mMp4View.setChildViewSize(getChildViewWidth(), getChildViewHeight());
            mFrameLayout.addView(mMp4View);
        }
        mMp4View.setStream(streamId, attrs);
        // Only the teacher gets the overlay's close button.
        if (RoomInfo.getInstance().getMySelfRole() == RoomUser.ROLE_TYPE_TEACHER) {
            mMp4View.setCloseVisibility(View.VISIBLE);
        } else {
            mMp4View.setCloseVisibility(View.GONE);
        }
        mMp4View.setVideoControllerResetAndCLoseVisibility(isMax ?
                View.VISIBLE : View.GONE);
        // Each call installs a new listener, replacing the one set on the same overlay before.
        mMp4View.setVideoListener(new Mp4View.OnVideoListener() {
            @Override
            public void resetMaxWindow() {
                maxWindow(false);
            }

            @Override
            public void closeWindow() {
                stopMedia();
                mWhiteBoard = mWbWhiteboard;
            }

            @Override
            public void switchFullscreen(boolean b) {

            }
        });
    }

    /**
     * Stops media and video, removes the overlay from the frame and puts the document board back
     * in mWhiteBoard. With no overlay it does nothing, so calling it again is harmless.
     */
    private void stopMedia() {
        if (mMp4View != null) {
            mMp4View.stopMedia();
            mMp4View.stopVideo();
            mFrameLayout.removeView(mMp4View);
            mMp4View = null;
            mWhiteBoard = mWbWhiteboard;
        }
    }

    /**
     * Like stopMedia but does not call the overlay's stopMedia; it only stops the video before
     * removing the overlay and restoring the document board.
     */
    public void stopVideo() {
        if (mMp4View != null) {
            mMp4View.stopVideo();
            mFrameLayout.removeView(mMp4View);
            mMp4View = null;
            mWhiteBoard = mWbWhiteboard;
        }
    }

    /**
     * This and the following media helpers pass through to the overlay and do nothing when no
     * video is shown.
     */
    public void pubVideoWhiteboard() {
        if (mMp4View != null)
            mMp4View.pubVideoWhiteboard();
    }

    public void controlMedia(long progress) {
        if (mMp4View != null)
            mMp4View.controlMedia(progress);
    }

    public void pauseMedia(boolean flag) {
        if (mMp4View != null)
            mMp4View.pauseMedia(flag);
    }

    public void hideLoading() {
        if (mMp4View != null)
            mMp4View.hideLoading();
    }

    public void setPauseState() {
        if (mMp4View != null)
            mMp4View.setPauseState();
    }

    public void delVideoWhiteboard() {
        if (mMp4View != null)
            mMp4View.delVideoWhiteboard();
    }

    @Override
    public void removeMediaWindow() {
        super.removeMediaWindow();
        stopMedia();
    }

    @Override
    public void reloadCurrDocument() {
        super.reloadCurrDocument();
        if (mWhiteBoard != null)
            mWhiteBoard.reloadCurrDocument();
    }

    @Override
    public void onClassBegin() {
        super.onClassBegin();
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setAllowPptPubVideo(false);
            mWhiteBoardView.setAllowPptPubAideo(false);
            reloadCurrDocument();
        }
    }
}
