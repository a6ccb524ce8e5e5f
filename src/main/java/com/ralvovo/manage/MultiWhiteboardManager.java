/*
 * Keeps the whiteboard, MP4 and MP3 windows shown in one frame layout, keyed by instance id, and
 * passes settings and commands on to them. The shared singleton needs its activity, container,
 * callback and draw view from setWhiteBoard before createWhiteBoard can add anything. A
 * blackboard, once set, takes over focus, draw-view binding and clearing, and it stops hierarchy
 * updates. Focus and visibility changes re-layer every window. During class in multi-whiteboard
 * mode, for role 0, they also publish the sorted layer list, focused id and hide-all flag to other
 * users. Open documents and in-list ids are kept in two separate ordered lists.
 */
package com.ralvovo.manage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.SignalingUtils;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.MediaUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.CustomMp3View;
import com.ralvovo.viewUi.CustomMp4View;
import com.ralvovo.viewUi.CustomWhiteView;
import com.ralvovo.viewUi.paintview.CHDrawView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教室多白板管理者
 */

public class MultiWhiteboardManager {

    /**
     * Plain flag: set through isNotCloseVideoPlayer(boolean), read back by the getter, and reset
     * to false by clear().
     */
    private boolean isNotCloseVideoPlayer;
    /**
     * The single shared instance. It is created lazily in getInstance and set back to null by
     * resetInstance.
     */
    private static MultiWhiteboardManager instance;
    /**
     * When this is non-null it overrides the window map for focus, clearing and draw-view binding.
     * updateHierarchy and onWindowFocus skip their layering work while it is set.
     */
    private BaseMultiWhiteboard mBlackboard;

    /**
     * Shared drawing view. It is re-pointed at the focused CustomWhiteView's WhiteBoard on
     * creation and on focus changes.
     */
    private CHDrawView mDrawView;
    private ShareDoc mDefaultFileDoc;
    //key:窗口Id     value:窗口对象
    private ConcurrentHashMap<String, BaseMultiWhiteboard> mWhiteBoardViewItems = new ConcurrentHashMap<>();
    //文档数据
    private ConcurrentHashMap<String, ShareDoc> mAllDocDatas = new ConcurrentHashMap<>();

    /**
     * Media stream id to window instance id. Writing a stream id that is already present replaces
     * the earlier instance id.
     */
    private ConcurrentHashMap<String, String> mMediaStreamIdMap = new ConcurrentHashMap<>();

    //已打开的文档列表
    private ArrayList<ShareDoc> mOpenDocs = new ArrayList<>();

    //列表中的文档Id
    private ArrayList<String> mInListDocs = new ArrayList<>();

    /**
     * Parent container that receives every created window. While it is null, createWhiteBoard does
     * nothing.
     */
    private FrameLayout mFrameLayoutView;
    private Activity mActivity;
    private IWBStateCallBack mStateCallBack;
    /**
     * Instance id of the focused window. It is sent as "instanceId" in the global state message.
     * updateWindows resets it to the highest visible window, or to "default" when none is visible.
     */
    private String mInstanceId = "";//当前聚焦的窗口Id
    /**
     * Lazily filled by getCurrentMediaDoc, so callers of that getter never receive null.
     */
    private ShareDoc currentMediaDoc;
    /**
     * The last tool settings, cached here so that createWhiteBoard can apply them to whiteboard
     * views made after the setter ran.
     */
    private int mToolsColor;
    private int mToolsSize;
    private ToolsType mToolsType;
    /**
     * Kind of the next global state message: "sort" after a focus change, "visibleToggle" after
     * minOrResetWindow. It stays at its last value until one of those two methods runs again.
     */
    private String mType = "sort";
    /**
     * True when every non-default window was hidden at the last minOrResetWindow. It is published
     * as "hideAll".
     */
    private boolean hideAll;

    /**
     * Cached background settings, applied to whiteboard views created later. Zero and null mean
     * nothing has been set through the setters yet.
     */
    private int mWindowsBgColor = 0;
    private int mBgColor = 0;
    private Drawable mBgDrawable = null;

    /**
     * Synchronized so that two threads calling at once cannot build two managers. After
     * resetInstance the next call creates a fresh, empty manager.
     */
    public synchronized static MultiWhiteboardManager getInstance() {
        if (instance == null) {
            instance = new MultiWhiteboardManager();
        }
        return instance;
    }

    /**
     * Starts with the ToolsType.defaule tool. The colour and size stay at 0 until their setters
     * run.
     */
    private MultiWhiteboardManager() {
        mToolsType = ToolsType.defaule;
    }

    /**
     * Must run before createWhiteBoard. No window is added while the frame layout is unset.
     */
    public void setWhiteBoard(Activity activity, FrameLayout frameLayout, IWBStateCallBack iwbStateCallBack, CHDrawView drawView) {
        mActivity = activity;
        mFrameLayoutView = frameLayout;
        mStateCallBack = iwbStateCallBack;
        mDrawView = drawView;
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers affect this manager
     * directly.
     */
    protected ConcurrentHashMap<String, BaseMultiWhiteboard> getWhiteBoardViewItems() {
        return mWhiteBoardViewItems;
    }

    /**
     * Builds a view for a new instance id and adds it to the container, or reuses the existing
     * view for a known id. Either way, the view ends up focused. The "default" whiteboard is
     * inserted at child index 0 so it sits beneath every other window. A new view receives its
     * file id, page settings, parent and callback before it is stored in the map. A whiteboard
     * view then gets the cached tool and background settings and becomes the draw view's target,
     * but only when a draw view is present.
     */
    public void createWhiteBoard(String sourceInstanceId, DocumentUtil.DOCUMENT_TYPE type, boolean ispptAnim, String whiteboardID) {
        if (mFrameLayoutView == null) {
            return;
        }
        BaseMultiWhiteboard multiWhiteboard = null;
        if (!mWhiteBoardViewItems.containsKey(sourceInstanceId)) {
            switch (type) {
                case WHITEBOARD://白板;
                    multiWhiteboard = new CustomWhiteView(mActivity, sourceInstanceId);
                    if ("default".equals(sourceInstanceId)) {//空白板的默认实例Id
                        mFrameLayoutView.addView(multiWhiteboard, 0);
                    } else {
                        mFrameLayoutView.addView(multiWhiteboard);
                    }
                    break;
                case MP4:
                    multiWhiteboard = new CustomMp4View(mActivity, sourceInstanceId);
                    mFrameLayoutView.addView(multiWhiteboard);
                    break;
                case MP3:
                    multiWhiteboard = new CustomMp3View(mActivity, sourceInstanceId);
                    mFrameLayoutView.addView(multiWhiteboard);
                    break;
            }
            if ("default".equals(sourceInstanceId)) {
                multiWhiteboard.setdefaultWhiteboard(true);
            }
            multiWhiteboard.setCurrentFileID(whiteboardID);
            multiWhiteboard.setShowPageBean(type, ispptAnim);
            multiWhiteboard.setWhiteboardParentView(mFrameLayoutView);
            multiWhiteboard.setStateCallBack(mStateCallBack);
            mWhiteBoardViewItems.put(sourceInstanceId, multiWhiteboard);
        } else {
            multiWhiteboard = mWhiteBoardViewItems.get(sourceInstanceId);
        }
        if (multiWhiteboard instanceof CustomWhiteView) {
            if (null != mDrawView) {
                mDrawView.setWhiteBoard(multiWhiteboard.getWhiteBoard());
                multiWhiteboard.setToolsColor(mToolsColor);
                multiWhiteboard.setToolsSize(mToolsSize);
                multiWhiteboard.setToolsType(mToolsType);
                multiWhiteboard.setWhiteBoardWindowsBgColor(mWindowsBgColor);
                multiWhiteboard.setWhiteBoardColor(mBgColor);
                multiWhiteboard.setWhiteBoardDrawable(mBgDrawable);
            }
        }

        /**
         * 将当前文档视窗变为焦点窗口
         */
        multiWhiteboard.focus(true);
    }

    /**
     * 黑板对象
     *
     * @param blackboard
     */
    public void createBlackboard(BaseMultiWhiteboard blackboard) {
        // A null argument clears the blackboard. A non-null one becomes the focused instance and
        // is focused straight away.
        mBlackboard = blackboard;
        if (null != mBlackboard) {
            this.mInstanceId = mBlackboard.getWhiteInstanceId();
            mBlackboard.focus(true);
        }
    }

    /**
     * Passes the drawing permission on to every window, including "default".
     */
    public void canDraw(boolean isAdmin) {
        Set<String> keySets = mWhiteBoardViewItems.keySet();
        for (String key : keySets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(key);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.canDraw(isAdmin);
        }
    }

    /**
     * Stores the colour for later windows, then applies it to every current window.
     */
    public void setWhiteBoardWindowsColor(int color) {
        mWindowsBgColor = color;
        Set<String> keySets = mWhiteBoardViewItems.keySet();
        for (String key : keySets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(key);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.setWhiteBoardWindowsBgColor(color);
        }
    }

    /**
     * Same pattern as the window colour: cache the value, then apply it to every existing window.
     */
    public void setWhiteBoardColor(int color) {
        mBgColor = color;
        Set<String> keySets = mWhiteBoardViewItems.keySet();
        for (String key : keySets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(key);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.setWhiteBoardColor(color);
        }
    }

    /**
     * A null drawable is cached and passed on like any other value.
     */
    public void setWhiteBoardDrawable(Drawable drawable) {
        mBgDrawable = drawable;
        Set<String> keySets = mWhiteBoardViewItems.keySet();
        for (String key : keySets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(key);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.setWhiteBoardDrawable(drawable);
        }
    }

    /**
     * 信令同步
     *
     * @param sourceid
     */
    public void setSendStudentSignaling(String sourceid) {
        // Re-sends the create-window signal for one existing window. Unknown ids are ignored.
        BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
        if (null == multiWhiteboard) {
            return;
        }
        multiWhiteboard.SignalingCreateWB(sourceid, false);
    }

    /**
     * 关闭黑板
     */
    public void closeBlackboard(boolean isTeacher) {
        // Closes and releases the blackboard, then drops the reference. That returns focus
        // handling and layering to the window map. The isTeacher argument is not read.
        if (null != mBlackboard) {
            mBlackboard.closeWindow();
            mBlackboard.release();
        }
        mBlackboard = null;
    }

    /**
     * Opens the file in an existing window only. No window is created for an unknown source id.
     */
    public void openDoc(String sourceID, String fileId, boolean isPPTAnim) {
        BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceID);
        if (null != multiWhiteboard) {
            multiWhiteboard.openDoc(fileId, isPPTAnim);
        }
    }

    /**
     * 聚焦窗口
     *
     * @param sourceid
     */
    public void onWindowFocus(String sourceid, boolean isChange) {
        // Any focus change marks the next published state as a "sort" message. With a blackboard
        // present, only the draw view is re-pointed. Otherwise the layers are rebuilt only when
        // the id actually changes, so focusing the already-focused window sends nothing.
        mType = "sort";
        if (null != mBlackboard) {
            mDrawView.setWhiteBoard(mBlackboard.getWhiteBoard());
            return;
        } else {
            if (!sourceid.equals(this.mInstanceId)) {
                this.mInstanceId = sourceid;
                updateHierarchy(sourceid, isChange);
                if (mWhiteBoardViewItems.containsKey(sourceid)) {
                    BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
                    if (multiWhiteboard instanceof CustomWhiteView) {
                        if (null != mDrawView) {
                            mDrawView.setWhiteBoard(multiWhiteboard.getWhiteBoard());
                        }
                    }
                }
            }
        }
        // Records the id even when the id did not change.
        this.mInstanceId = sourceid;
    }

    /**
     * 白板最小化和还原窗口
     */
    public void minOrResetWindow() {
        // Toggles as a group. If at least one non-default window is visible, all of them are
        // hidden; only when every one is already hidden are they all shown. Example: A is visible
        // and B is hidden, so isAllWindowMin is false and minAllWindow(true) hides both.
        minAllWindow(!isAllWindowMin());
        Set<String> keySets = mWhiteBoardViewItems.keySet();
        for (String key : keySets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(key);
            if (null == multiWhiteboard) {
                continue;
            }
            if ("default".equals(key)) {
                continue;
            }
            multiWhiteboard.minOrResetWindow();
        }
        // hideAll is read after the toggle, so it reports the new state. The message is always
        // published, subject to the checks in pubMoreWhiteboardGlobalStateMsg.
        mType = "visibleToggle";
        hideAll = isAllWindowMin();
        pubMoreWhiteboardGlobalStateMsg(true);
    }

    /**
     * Drops the view from the map and every open-doc entry whose file id matches. The view is not
     * closed here. fileId must be non-null, because fileId.equals would throw otherwise.
     */
    private void clearData(String sourceID, String fileId) {
        if (mWhiteBoardViewItems.containsKey(sourceID)) {
            mWhiteBoardViewItems.remove(sourceID);
        }
        Iterator<ShareDoc> iterator = mOpenDocs.iterator();
        while (iterator.hasNext()) {
            ShareDoc doc = iterator.next();
            if (null != doc && fileId.equals(String.valueOf(doc.getFileid()))) {
                iterator.remove();
            }
        }
    }

    /**
     * 关闭窗口
     *
     * @param sourceID
     */
    protected void closeWindow(String sourceID) {
        // For MP4 windows, removes the stored audio url for the window's base file before closing.
        // The window stays in the map, since clearData is what removes entries.
        if (null != sourceID && !TextUtils.isEmpty(sourceID) && mWhiteBoardViewItems.containsKey(sourceID)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceID);
            if (null == multiWhiteboard) {
                return;
            }
            if (DocumentUtil.isMp4(multiWhiteboard.getDocument_type())) {
                MediaUtil.removeAudioUrl(multiWhiteboard.getBaseFileID());
            }
            multiWhiteboard.closeWindow();
        }
    }

    /**
     * 隐藏所有窗口
     *
     * @param isHide
     */
    protected void minAllWindow(boolean isHide) {
        // Uses GONE so hidden windows take no layout space. The "default" whiteboard is never
        // hidden here.
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 隐藏窗口
     *
     * @param sourceid
     * @param isHide
     */
    protected void minWindow(String sourceid, boolean isHide) {
        // Empty or unknown ids are ignored.
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            if (null == multiWhiteboard) {
                return;
            }
            multiWhiteboard.setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 最大化窗口
     *
     * @param sourceid
     * @param isMax
     */
    protected void maxWindow(String sourceid, boolean isMax) {
        // A GONE window is made visible first, so maximising a minimised window also shows it.
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            if (null == multiWhiteboard) {
                return;
            }
            if (multiWhiteboard.getVisibility() == View.GONE) {
                multiWhiteboard.setVisibility(View.VISIBLE);
            }
            multiWhiteboard.maxWindow(isMax);
        }
    }

    /**
     * 判断是否所有窗口都被隐藏
     *
     * @return 返回true,全部隐藏;返回false,显示;
     */
    private boolean isAllWindowMin() {
        // Returns true when the map is empty or holds only "default". Example: with only "default"
        // and a GONE window A, the loop finds nothing VISIBLE and the result is true.
        boolean isMin = true;
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            if ("default".equals(s)) {
                continue;
            }
            if (multiWhiteboard.getVisibility() == View.VISIBLE) {
                isMin = false;
                break;
            }
        }
        return isMin;
    }

    /**
     * 焦点窗口(通知非本地操作)
     *
     * @param sort
     */
    protected void focusWindows(JSONArray sort) {
        // Applies an order received from elsewhere. A blackboard wins over the list. Otherwise
        // each listed id is focused in array order without publishing anything, and ids that have
        // no window are skipped.
        if (null != mBlackboard) {
            mBlackboard.focus(false);
        } else {
            if (null == sort) {
                return;
            }

            for (int i = 0; i < sort.length(); i++) {
                String instanceId = sort.optString(i);
                BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(instanceId);
                if (null != multiWhiteboard) {
                    multiWhiteboard.focus(false);
                }
            }
        }
    }

    /**
     * Focuses without publishing. The false argument matches the remote path in focusWindows.
     */
    public void focus(String instanceId) {
        if (!TextUtils.isEmpty(instanceId) && mWhiteBoardViewItems.containsKey(instanceId)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(instanceId);
            if (null == multiWhiteboard) {
                return;
            }

            multiWhiteboard.focus(false);
        }
    }

    /**
     * 通知端上关闭窗口
     *
     * @param fileId
     * @param sourceID
     */
    public void closeWindowByAdmin(String fileId, String sourceID) {
        /**
         * 删除播放的媒体播放路径
         */
        MediaUtil.removeAudioUrl(fileId);
        // Order matters: local records are cleared before updateHierarchy, so the published sort
        // list no longer contains the closed window.
        clearData(sourceID, fileId);
        removeInList(fileId);
        updateHierarchy(sourceID, true);
        /**
         * 通知文档变化
         */
        if (null != mStateCallBack) {
            // The callback fires after the lists change, so a listener reading getOpenDocs sees
            // the document already removed.
            mStateCallBack.onRoomDocChange();
        }

        /**
         * 管理员删除创建窗口的信令
         */
        if (RoomControler.isMultiWhiteboard()) {
            // Only role 0 in multi-whiteboard mode deletes the stored create message. Its id is
            // built from the file id; for example, file id "12" gives "CreateMoreWB_docModule_12".
            if (RoomInfo.getInstance().getMySelfRole() == 0) {
                String instanceId = "docModule_" + fileId;
                GardaVexWhiteBoardKit.getInstance().delMsg("CreateMoreWB", "CreateMoreWB_" + instanceId, MsgType.__allExceptSender.name());
            }
        }
    }

    /**
     * 更新层次排列
     *
     * @param sourceid
     */
    private void updateHierarchy(String sourceid, boolean isCloseOrFocus) {
        // Skipped while a blackboard is shown, and for "default", which keeps its bottom layer.
        if (null != mBlackboard) {
            return;
        }
        if ("default".equals(sourceid)) {
            return;
        }

        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            // Each window learns whether it is the target, so exactly one window, if any, receives
            // true.
            multiWhiteboard.updateHierarchy(sourceid.equals(s));
        }
        pubMoreWhiteboardGlobalStateMsg(isCloseOrFocus);
    }

    /**
     * 根据具体百分比来设置宽高
     *
     * @param sourceid
     * @param scale
     * @param isLocal
     */
    protected void setViewSizeOfScale(String sourceid, double[] scale, boolean isLocal) {
        // MP3 windows ignore resize requests. Empty or unknown ids are also ignored.
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            if (null == multiWhiteboard) {
                return;
            }
            if (multiWhiteboard instanceof CustomMp3View) {
                return;
            } else {
                multiWhiteboard.setViewSizeOfScale(scale, isLocal);
            }
        }
    }

    /**
     * 根据具体百分比来设置WindowX和WindowY值
     */
    protected void moveWindowOfScale(String sourceid, double[] scale, boolean isLocal) {
        // Same guards as the resize path: MP3 windows are never moved.
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            if (null == multiWhiteboard) {
                return;
            }
            if (multiWhiteboard instanceof CustomMp3View) {
                return;
            } else {
                multiWhiteboard.moveWindowsOfScale(scale, isLocal);
            }
        }
    }

    /**
     * 退出全屏
     */
    public void exitFullScreen() {
        // Only windows that report full screen are asked to leave it.
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String fileId : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(fileId);
            if (null == multiWhiteboard) {
                continue;
            }
            if (multiWhiteboard.isFullScreen()) {
                multiWhiteboard.exitFullScreen();
            }
        }
    }

    /**
     * 更新所有白板尺寸
     */
    public void updateAllWhiteboardSize() {
        // No null check is needed here, because a ConcurrentHashMap never stores null values.
        for (BaseMultiWhiteboard multiWhiteboard : mWhiteBoardViewItems.values()) {
            multiWhiteboard.updateWhiteboardSize();
        }
    }

    /**
     * Empty or unknown ids return without any change.
     */
    public void updateWhiteboardSize(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return;
        }
        BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceId);
        if (null == multiWhiteboard) {
            return;
        }
        multiWhiteboard.updateWhiteboardSize();
    }

    /**
     * Views without a WhiteBoard are skipped.
     */
    public void refreshWhiteboardSize() {
        for (BaseMultiWhiteboard multiWhiteboard : mWhiteBoardViewItems.values()) {
            WhiteBoard whiteBoard = multiWhiteboard.getWhiteBoard();
            if (whiteBoard == null) {
                continue;
            }
            whiteBoard.refreshWhiteboardSize();
        }
    }

    /**
     * The remove before put has the same effect as a plain put: the newest instance id replaces
     * any earlier one.
     */
    public void addStreamIdMap(String streamId, String mInstanceId) {
        if (mMediaStreamIdMap.containsKey(streamId)) {
            mMediaStreamIdMap.remove(streamId);
        }
        mMediaStreamIdMap.put(streamId, mInstanceId);
    }

    /**
     * Unknown stream ids are ignored.
     */
    public void removeStreamIdMap(String streamId) {
        if (mMediaStreamIdMap.containsKey(streamId)) {
            mMediaStreamIdMap.remove(streamId);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public ConcurrentHashMap<String, String> getMediaStreamIdMap() {
        return mMediaStreamIdMap;
    }


    /**
     * The file id is used as the window key. MP4 windows stop and close. Whiteboard views only
     * stop their video and stay open. MP3 windows close without an explicit stop. When any
     * document is still open, the layers are then rebuilt and published with the file id as the
     * target.
     */
    public void closeMediaWindow(String fileid) {
        if (!TextUtils.isEmpty(fileid) && mWhiteBoardViewItems.containsKey(fileid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(fileid);
            if (null == multiWhiteboard) {
                return;
            }
            if (multiWhiteboard instanceof CustomMp4View) {
                ((CustomMp4View) multiWhiteboard).stopVideo();
                closeWindow(fileid);
            } else if (multiWhiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) multiWhiteboard).stopVideo();
            } else if (multiWhiteboard instanceof CustomMp3View) {
                closeWindow(fileid);
            }
            if (mOpenDocs.size() > 0) {
                updateHierarchy(fileid, true);
            }
        }
    }

    /**
     * 删除窗口的翻页信令
     *
     * @param sourceInstanceId 该窗口的实例Id
     */
    private void delExtendShowPageMsg(String sourceInstanceId) {
        // Wraps the id in a one-field JSON object, {"sourceInstanceId": id}, and asks the
        // signalling helper to delete that window's page message.
        try {
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("sourceInstanceId", sourceInstanceId);
            SignalingUtils.delShowPageSignaling(sourceInstanceId, dataJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an empty ShareDoc on first use and keeps it, so later calls return the same object.
     */
    public ShareDoc getCurrentMediaDoc() {
        if (null == currentMediaDoc) {
            return currentMediaDoc = new ShareDoc();
        }
        return currentMediaDoc;
    }

    /**
     * Stores the reference as given. A null value makes the next get create a new empty doc.
     */
    public void setCurrentMediaDoc(ShareDoc clone) {
        this.currentMediaDoc = clone;
    }

    /**
     * 维护一个打开的列表,文档用
     *
     * @param doc
     */
    public void addOpenDocList(ShareDoc doc) {
        // Keeps the list newest-first, with one entry per file id. The argument is cloned, any
        // entry with the same file id is removed, and the clone is inserted at index 0. Example:
        // [A(1), B(2)] plus a new doc with id 2 becomes [B'(2), A(1)]. A doc already equal to an
        // entry is ignored.
        if (null != doc && !mOpenDocs.contains(doc)) {
            ShareDoc shareDoc = doc.clone();
            int index = getIndexByDocId(shareDoc.getFileid(), mOpenDocs);
            if (index != -1) {
                if (mOpenDocs.size() > index) {
                    mOpenDocs.remove(index);
                }
            }
            mOpenDocs.add(0, shareDoc);
        }
    }

    /**
     * Linear search that returns the first match, or -1 when nothing matches. Null entries are
     * skipped.
     */
    private int getIndexByDocId(String docId, List<ShareDoc> mDataSource) {
        for (int i = 0; i < mDataSource.size(); i++) {
            ShareDoc shareDoc = mDataSource.get(i);
            if (null != shareDoc && shareDoc.getFileid().equals(docId)) {
                return i;
            }
        }
        return -1;
    }

    public ShareDoc getDefaultFileDoc() {
        return mDefaultFileDoc;
    }

    public void setDefaultFileDoc(ShareDoc defaultFileDoc) {
        this.mDefaultFileDoc = defaultFileDoc;
    }

    public ArrayList<ShareDoc> getOpenDocs() {
        return mOpenDocs;
    }

    /**
     * Removing before adding moves an existing id to the end, so the list never holds duplicates
     * and its last entry is the most recent. Empty ids are ignored.
     */
    public void addInListDoc(String sourceID) {
        if (TextUtils.isEmpty(sourceID)) {
            return;
        }
        mInListDocs.remove(sourceID);
        mInListDocs.add(sourceID);
    }

    /**
     * Empty ids are ignored. Absent ids leave the list unchanged.
     */
    public void removeInList(String sourceID) {
        if (TextUtils.isEmpty(sourceID)) {
            return;
        }
        mInListDocs.remove(sourceID);
    }

    public ArrayList<String> getInListDocs() {
        return mInListDocs;
    }

    /**
     * 调用白板清空内容
     */
    public void clearEvent() {
        // With a blackboard, only it is cleared. Otherwise every window that reports itself as
        // front is cleared.
        if (null != mBlackboard) {
            mBlackboard.clearEvent();
            return;
        }

        for (BaseMultiWhiteboard multiWhiteboard : mWhiteBoardViewItems.values()) {
            if (multiWhiteboard != null && multiWhiteboard.isFront()) {
                multiWhiteboard.clearEvent();
            }
        }
    }

    /**
     * 调用白板清除选中内容
     */
    public void clearSelectEvent() {
        // Same precedence as clearEvent: the blackboard first, otherwise the front windows.
        if (null != mBlackboard) {
            mBlackboard.clearSelectEvent();
            return;
        }
        for (BaseMultiWhiteboard multiWhiteboard : mWhiteBoardViewItems.values()) {
            if (multiWhiteboard != null && multiWhiteboard.isFront()) {
                multiWhiteboard.clearSelectEvent();
            }
        }
    }

    /**
     * Drops the static reference and the callback. Holders of the old manager still see its maps,
     * and the next getInstance builds a new, empty one.
     */
    public void resetInstance() {
        if (null != instance) {
            instance = null;
        }
        if (null != mStateCallBack) {
            mStateCallBack = null;
        }
    }

    /**
     * Empties every collection, which only drops the references. Views already added to the frame
     * layout are not removed here.
     */
    protected void clear() {
        isNotCloseVideoPlayer = false;
        mAllDocDatas.clear();
        mWhiteBoardViewItems.clear();
        mInListDocs.clear();
        mOpenDocs.clear();
    }

    public void clearAllStatus() {
        // Erases the drawing in every window. All windows except "default" also go through the
        // media and document close paths, keyed by their base file id. Iterating a
        // ConcurrentHashMap key set does not throw if entries change during the loop.
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null != multiWhiteboard) {
                String fileid = multiWhiteboard.getBaseFileID();
                multiWhiteboard.clearPaint();
                if (!"default".equals(s)) {
                    //关闭所有媒体资源
                    closeMediaWindow(fileid);
                    //关闭所有文档资源
                    closeWindow(fileid);
                }
            }
        }
    }

    /**
     * Passes the stream to the window that has this instance id. Empty or unknown ids are ignored.
     */
    public void setStream(String sourceid, String streamId, Map<String, Object> map) {
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            multiWhiteboard.setStream(streamId, map);
        }
    }

    /**
     * Passes the pause state to MP4 and whiteboard views, skipping "default". MP3 views are not
     * included.
     */
    public void setPauseState() {
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            if (multiWhiteboard instanceof CustomMp4View) {
                ((CustomMp4View) multiWhiteboard).setPauseState();
            } else if (multiWhiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) multiWhiteboard).setPauseState();
            }
        }
    }

    /**
     * Same dispatch as setPauseState: MP4 and whiteboard views only, with "default" skipped.
     */
    public void hideLoading() {
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            if (multiWhiteboard instanceof CustomMp4View) {
                ((CustomMp4View) multiWhiteboard).hideLoading();
            } else if (multiWhiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) multiWhiteboard).hideLoading();
            }
        }
    }

    /**
     * Publishes video-whiteboard data for every non-default MP4 or whiteboard view. The instanceof
     * checks also rule out a null result.
     */
    protected void pubVideoWhiteboard() {
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (multiWhiteboard instanceof CustomMp4View) {
                ((CustomMp4View) multiWhiteboard).pubVideoWhiteboard();
            } else if (multiWhiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) multiWhiteboard).pubVideoWhiteboard();
            }
        }
    }

    /**
     * Mirrors pubVideoWhiteboard, deleting instead of publishing for the same set of views.
     */
    protected void delVideoWhiteboard() {
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (multiWhiteboard instanceof CustomMp4View) {
                ((CustomMp4View) multiWhiteboard).delVideoWhiteboard();
            } else if (multiWhiteboard instanceof CustomWhiteView) {
                ((CustomWhiteView) multiWhiteboard).delVideoWhiteboard();
            }
        }
    }

    /**
     * Seeks to playTime in an MP4 or whiteboard view. Other window types ignore the call.
     */
    public void controlMedia(String sourceId, long playTime) {
        if (!TextUtils.isEmpty(sourceId) && mWhiteBoardViewItems.containsKey(sourceId)) {
            BaseMultiWhiteboard mediaView = mWhiteBoardViewItems.get(sourceId);
            if (mediaView instanceof CustomMp4View) {
                ((CustomMp4View) mediaView).controlMedia(playTime);
            } else if (mediaView instanceof CustomWhiteView) {
                ((CustomWhiteView) mediaView).controlMedia(playTime);
            }
        }
    }

    /**
     * Pause or resume applies only to MP4 and whiteboard views. MP3 windows use pauseMp3.
     */
    public void pauseMedia(String sourceId, boolean isPause) {
        if (!TextUtils.isEmpty(sourceId) && mWhiteBoardViewItems.containsKey(sourceId)) {
            BaseMultiWhiteboard mediaView = mWhiteBoardViewItems.get(sourceId);
            if (mediaView instanceof CustomMp4View) {
                ((CustomMp4View) mediaView).pauseMedia(isPause);
            } else if (mediaView instanceof CustomWhiteView) {
                ((CustomWhiteView) mediaView).pauseMedia(isPause);
            }
        }
    }

    /**
     * The MP3-only counterpart of pauseMedia.
     */
    public void pauseMp3(String sourceId, boolean isPause) {
        if (!TextUtils.isEmpty(sourceId) && mWhiteBoardViewItems.containsKey(sourceId)) {
            BaseMultiWhiteboard mediaView = mWhiteBoardViewItems.get(sourceId);
            if (mediaView instanceof CustomMp3View) {
                ((CustomMp3View) mediaView).pauseMedia(isPause);
            }
        }
    }

    /**
     * Passes a value only to MP3 views. Other window types ignore it.
     */
    public void updateViewState(String sourceid, long value) {
        if (!TextUtils.isEmpty(sourceid) && mWhiteBoardViewItems.containsKey(sourceid)) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceid);
            if (multiWhiteboard instanceof CustomMp3View) {
                ((CustomMp3View) multiWhiteboard).updateViewState(value);
            }
        }
    }

    /**
     * 通知所有窗口开始上课
     */
    public void acceptClassBegin() {
        // Unlike most bulk calls, this one also reaches the "default" whiteboard.
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            multiWhiteboard.onClassBegin();
        }
    }

    /**
     * Outside multi-whiteboard mode, the newest open document, at index 0 of mOpenDocs, is
     * published as the shown page when it has an instance id. Then only the "default" window
     * reopens its base file. In multi-whiteboard mode, every non-default media window is removed
     * and closed, the other windows re-send their create signal and reopen their file, and the
     * global state is published.
     */
    protected void classBegin() {
        if (!RoomControler.isMultiWhiteboard()) {
            if (mOpenDocs.size() > 0) {
                /**
                 * 获取当前的文档数据，发送信令！
                 */
                ShareDoc defaultShowDoc = mOpenDocs.get(0);
                JSONObject jsonObject = Packager.pageSendData(defaultShowDoc);
                if (!TextUtils.isEmpty(defaultShowDoc.getSourceInstanceId())) {
                    SignalingUtils.pubShowPageSignaling(defaultShowDoc.getSourceInstanceId(), jsonObject.toString());
                }
            }
            /**
             * 默认打开文档
             */
            Set<String> sets = mWhiteBoardViewItems.keySet();
            for (String s : sets) {
                BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
                if (null == multiWhiteboard) {
                    continue;
                }
                if ("default".equals(s)) {
                    multiWhiteboard.openDoc(multiWhiteboard.getBaseFileID(), true);
                    break;
                }
            }
            return;
        }

        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }

            if (multiWhiteboard instanceof CustomMp4View || multiWhiteboard instanceof CustomMp3View) {
                multiWhiteboard.removeMediaWindow();
                multiWhiteboard.closeWindow();
            } else {
                multiWhiteboard.SignalingCreateWB(s, true);
                multiWhiteboard.openDoc(multiWhiteboard.getBaseFileID(), true);
            }
        }
        pubMoreWhiteboardGlobalStateMsg(true);
    }

    /**
     * Publishes only when class has begun, the room is in multi-whiteboard mode, the local role is
     * 0 and the caller passes true. The message carries type, instanceId, hideAll and the sorted
     * window ids, is sent to everyone except the sender, and uses the same name and id each time.
     */
    private void pubMoreWhiteboardGlobalStateMsg(boolean isCloseOrFocus) {
        //多窗口模式,这里操作将同步给其他用户!
        if (WBSession.isClassBegin) {
            if (RoomControler.isMultiWhiteboard() && RoomInfo.getInstance().getMySelfRole() == 0) {
                if (!isCloseOrFocus) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", mType);
                    jsonObject.put("instanceId", mInstanceId);
                    jsonObject.put("hideAll", hideAll);
                    jsonObject.put("sort", getWindowHierarchy());
                    String Name = "MoreWhiteboardGlobalState";
                    String inteId = "MoreWhiteboardGlobalState";
                    GardaVexRoomManage.getInstance().pubMsg(Name, inteId, MsgType.__allExceptSender.name(), jsonObject.toString(), true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //SORT:数组      元素为:whiteboardId
    private JSONArray getWindowHierarchy() {
        // Lists the non-default windows from lowest to highest hierarchy value. Example: A=2, B=0,
        // C=1 gives [B, C, A]. Two windows with the same value share one map key, so only the one
        // iterated last appears.
        JSONArray sort = new JSONArray();
        Map<Integer, String> sortMap = new HashMap<>();
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            if ("default".equals(s)) {
                continue;
            }
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            int hierarchy = multiWhiteboard.getHierarchy();
            //key:层的下标,value:窗口Id
            sortMap.put(hierarchy, s);
        }

        Set<Integer> keySets = sortMap.keySet();
        List<Integer> tempEntryList = new ArrayList<>(keySets);
        Collections.sort(tempEntryList);
        for (int key : tempEntryList) {
            String value = sortMap.get(key);
            sort.put(value);
        }
        return sort;
    }

    /**
     * Closes every non-default window that is not an MP4 or MP3 view. Media windows stay open.
     */
    protected void closeAllWindowExcludeWhiteboardAndMedia() {
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String sourceID : sets) {
            if ("default".equals(sourceID)) {
                continue;
            }
            /**
             * 如果是本地的媒体播放窗口，不需要关闭
             */
            if (!TextUtils.isEmpty(sourceID) && mWhiteBoardViewItems.containsKey(sourceID)) {
                BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(sourceID);
                if (null == multiWhiteboard) {
                    continue;
                }
                if (multiWhiteboard instanceof CustomMp4View || multiWhiteboard instanceof CustomMp3View) {
                    continue;
                }
                closeWindow(sourceID);
            }
        }
    }

    /**
     * Only stores the flag. Nothing else in this class reads it.
     */
    public void isNotCloseVideoPlayer(boolean isNotCloseVideoPlayer) {
        this.isNotCloseVideoPlayer = isNotCloseVideoPlayer;
    }

    public boolean isNotCloseVideoPlayer() {
        return isNotCloseVideoPlayer;
    }

    /**
     * Caches the colour for later windows, then applies it to the blackboard and to whiteboard
     * views. Media windows never receive tool settings.
     */
    public void setToolsColor(int color) {
        mToolsColor = color;
        if (null != mBlackboard) {
            mBlackboard.setToolsColor(color);
        }
        if (mWhiteBoardViewItems.size() > 0) {
            for (BaseMultiWhiteboard baseWhiteboard : mWhiteBoardViewItems.values()) {
                if (baseWhiteboard instanceof CustomWhiteView) {
                    baseWhiteboard.setToolsColor(color);
                }
            }
        }
    }

    /**
     * Same pattern as setToolsColor, for the tool size.
     */
    public void setToolsSize(int size) {
        mToolsSize = size;
        if (null != mBlackboard) {
            mBlackboard.setToolsSize(size);
        }
        if (mWhiteBoardViewItems.size() > 0) {
            for (BaseMultiWhiteboard baseWhiteboard : mWhiteBoardViewItems.values()) {
                if (baseWhiteboard instanceof CustomWhiteView) {
                    baseWhiteboard.setToolsSize(size);
                }
            }
        }
    }

    /**
     * Same pattern as setToolsColor, for the tool type.
     */
    public void setToolsType(ToolsType toolsType) {
        mToolsType = toolsType;
        if (null != mBlackboard) {
            mBlackboard.setToolsType(toolsType);
        }
        if (mWhiteBoardViewItems.size() > 0) {
            for (BaseMultiWhiteboard baseWhiteboard : mWhiteBoardViewItems.values()) {
                if (baseWhiteboard instanceof CustomWhiteView) {
                    baseWhiteboard.setToolsType(toolsType);
                }
            }
        }
    }

    /**
     * Picks the focus from the visible windows, "default" included, ordered by ascending hierarchy
     * value. Example: visible A=1 and B=3 with C hidden makes B focused. With nothing visible,
     * focus falls back to "default". The chosen window then refreshes its draw view, and nothing
     * is published.
     */
    public void updateWindows() {
        List<String> sortList = new ArrayList<>();
        Map<Integer, String> sortMap = new HashMap<>();
        Set<String> sets = mWhiteBoardViewItems.keySet();
        for (String s : sets) {
            BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(s);
            if (null == multiWhiteboard) {
                continue;
            }
            if (multiWhiteboard.getVisibility() == View.GONE) {
                continue;
            }
            int hierarchy = multiWhiteboard.getHierarchy();
            sortMap.put(hierarchy, s);
        }

        Set<Integer> keySets = sortMap.keySet();
        List<Integer> tempEntryList = new ArrayList<>(keySets);
        Collections.sort(tempEntryList);
        for (int key : tempEntryList) {
            String whiteboardId = sortMap.get(key);
            sortList.add(whiteboardId);
        }

        // 层级最高的可见窗口作为当前窗口
        if (sortList.size() >= 1) {
            mInstanceId = sortList.get(sortList.size() - 1);
        } else {
            mInstanceId = "default";
        }

        BaseMultiWhiteboard multiWhiteboard = mWhiteBoardViewItems.get(mInstanceId);
        if (null != multiWhiteboard) {
            multiWhiteboard.refreshDrawView();
        }
    }
}
