/*
 * Runs one whiteboard instance: it puts a drawing view inside a WhiteBoardView, opens documents or
 * a blank board, and downloads and shows page files. It keeps two tables of stroke actions, each
 * keyed file id, then page number as text: mAllPaintDrawData for what is drawn and mActions for
 * undone actions waiting for redo. Local input reaches SendActions from the view, is recorded
 * through BrushUtil and published as a SharpsChange message. Remote messages come back through
 * acceptPubSharpsChange and acceptDelSharpsChange and change the same tables. Undo, redo and clear
 * act on the current page only, and with brush control on they touch only this user's actions.
 * createWhiteBoard must run first, since many methods do nothing while the view fields are null.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.listener.OnDrawViewListener;
import com.gardavex.whiteboardsdk.listener.OnFaceShareControl;
import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.model.WB_Common;
import com.gardavex.whiteboardsdk.room.InterceptDrawViewStatu;
import com.gardavex.whiteboardsdk.utils.BrushUtil;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.FileDownLoad;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.BaseWhiteboard;
import com.gardavex.whiteboardsdk.widget.CustomMultiView;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板类
 */
public class WhiteBoard implements FileDownLoad.FileDownLoadDelegate, OnFaceShareControl {

    private OnDrawViewListener mDrawViewListener; // 工具按钮状态回调
    private String mInstanceId;    // 白板实例ID
    private WhiteBoardView mBoardView; // 显示白板
    private BaseWhiteboard mBaseWhiteboard; // 白板内容
    private Activity mActivity;
    /**
     * Documents opened in this instance, keyed by file id. openDocument and openCustomDocument
     * reuse an entry here before looking in the kit's catalogue, and DownLoadFile adds every
     * document it shows. destroyView sets this to null, after which DownLoadFile returns early and
     * openCustomDocument opens only cached or blank-board documents.
     */
    private ConcurrentHashMap<String, ShareDoc> mShareDocs = new ConcurrentHashMap<>();
    private FileDownLoad mDownload; // 下载文件
    private ShareDoc mCurrentDoc;  // 当前打开的文件
    private InterceptDrawViewStatu onInterceptDraw;
    /**
     * Drawn actions by file id, then by page number as text, then in list order. Lookups always
     * use String.valueOf(currentPage), so page 3 of file "12" lives under "12" then "3"; a page
     * key built any other way misses.
     */
    private HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mAllPaintDrawData = new HashMap<>();
    /**
     * Undone actions that redoEvent can restore, with the same file-then-page layout as
     * mAllPaintDrawData. BrushUtil.clearRedo is called on it before each new local or remote
     * action is recorded, and BrushUtil.removeRedo after a redo is applied.
     */
    private HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> mActions = new HashMap<>();
    /**
     * Becomes true only at the end of createWhiteBoard and is never reset here; isShow reports it.
     */
    private boolean mIsShow = false;
    /**
     * Created by a "show" or the first "move" laser message. Its mapKey ties the pointer to one
     * "fileId-page" key, and moves for other keys are ignored.
     */
    public LaserPenBean mLaserPenBean = null; // 激光笔的位置信息，为空时隐藏
    private OnFileStatusListener mOnFileStatusListener;
    /**
     * Local paths of downloaded page files, keyed "fileId-page" with a hyphen. Signalling ids join
     * file and page with an underscore instead. Once a key is present, DownLoadFile shows the
     * cached file and skips the download.
     */
    private Map<String, String> mPath = new HashMap<>();
    /**
     * Failure count per download key, used by didFailedLoadingFile to cap retries. It is removed
     * only when that key later finishes loading.
     */
    HashMap<String, Integer> mDownLoadFail = new HashMap<>();
    /**
     * Page and file id of the last bitmap that getBitmap decoded without error.
     */
    private String mBtpage;
    private String mBtDoc;
    /**
     * Passed to every BrushUtil.addAction call when an action is turned into a WB_Common, so it
     * controls the payload format of new strokes and of redone strokes. setBaseBrushData sets it.
     */
    private boolean mIsBaseBurshData = false;

    /**
     * Only stores the id. No view, downloader or document exists until createWhiteBoard runs.
     */
    WhiteBoard(String instanceId) {
        mInstanceId = instanceId;
    }

    /**
     * Builds a CustomMultiView, sizes it against boardView, registers this object as its sync
     * interface and adds it to boardView. The view fields must be set before DownLoadFile is
     * called, because DownLoadFile returns early while mBoardView is null.
     */
    void createWhiteBoard(Activity activity, WhiteBoardView boardView) {
        mActivity = activity;
        mBoardView = boardView;
        mDownload = new FileDownLoad(this, mActivity);
        mBaseWhiteboard = new CustomMultiView(mActivity);
        mBaseWhiteboard.setWhiteBoardView(boardView);
        mBaseWhiteboard.calculateWhiteboardSize();
        mBaseWhiteboard.setSyncInterface(this);
        mBaseWhiteboard.setSourceInstanceId(mInstanceId);
        boardView.addView(mBaseWhiteboard);
        // A document can be chosen before the view exists, because DownLoadFile stores mCurrentDoc
        // before its null check. That document is shown now; otherwise the blank board "0" is
        // opened locally, without sending a signal.
        if (mCurrentDoc != null) {
            DownLoadFile(mCurrentDoc, 0);
        } else {
            openDocument("0", false);
        }
        this.mIsShow = true;
    }

    /**
     * 设置白板画笔工具类型
     * @param toolsType
     */
    public void setToolsType(ToolsType toolsType) {
        // Tool settings made before createWhiteBoard are dropped, not stored for later.
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.setToolsType(toolsType);
        }
    }

    /**
     * 设置白板画笔大小
     * @param penSize
     */
    public void setToolsSize(int penSize) {
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.setToolsSize(penSize);
        }
    }

    /**
     * 设置白板画笔颜色
     * @param pencolor
     */
    public void setToolsColor(int pencolor) {
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.setToolsColor(pencolor);
        }
    }

    /**
     * 设置工具按钮状态的监听接口
     * @param mDrawViewListener
     */
    public void setDrawViewListener(OnDrawViewListener mDrawViewListener) {
        // Refreshes at once, so the new listener gets the current page's button states without
        // waiting for the next stroke.
        this.mDrawViewListener = mDrawViewListener;
        refreshDrawViewStatu();
    }

    /**
     *  下一页
     */
    public void nextPage() {
        // true moves forward and false moves back; with no view yet, page changes are ignored.
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.leftOrRightPage(true);
        }
    }

    /**
     * 上一页
     */
    public void prevPage() {
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.leftOrRightPage(false);
        }
    }

    /**
     * 缩放
     * @param isLarge
     */
    public void scaleView(boolean isLarge) {
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.scaleView(isLarge);
        }
    }

    /**
     * 打开文档
     * @param fileId
     * @param isSync
     */
    public void openDocument(String fileId, boolean isSync) {
        // Tries three sources in order: a document already opened here, a fresh blank board for id
        // "0", and a clone of the kit's catalogue entry. An id found in none of these opens
        // nothing and gives no callback.
        ShareDoc doc = null;
        if (null != mShareDocs && mShareDocs.containsKey(fileId)) { // 之前打过开该文档
            doc = mShareDocs.get(fileId);
            openDoc(doc, isSync);
        } else if (fileId.equals("0")) { // 打开黑板
            doc = CreateBlackBoard();
            openDoc(doc, isSync);
        } else { //打开个人私有文档
            ConcurrentHashMap<String, ShareDoc> allDocDatas = GardaVexWhiteBoardKit.getInstance().getAllDocDatas();
            doc = allDocDatas.get(fileId);
            // This branch opens a clone, not the catalogue object that is returned.
            ShareDoc cloneDoc = null == doc ? null : doc.clone();
            if (null != cloneDoc) {
                openDoc(cloneDoc, isSync);
            }
        }
    }

    /**
     * 打开自定义文档
     * @param shareDoc
     * @param isSync
     */
    public void openCustomDocument(ShareDoc shareDoc, boolean isSync) {
        // Null input returns at once. Unlike openDocument, a catalogue match is opened as it is,
        // without cloning. A document unknown to the catalogue is first added to the kit's list
        // and then opened itself.
        ShareDoc doc = null;
        if (null == shareDoc) {
            return;
        }
        if (null != mShareDocs && mShareDocs.containsKey(shareDoc.getFileid())) { // 之前打过开该文档
            doc = mShareDocs.get(shareDoc.getFileid());
            openDoc(doc, isSync);
        } else if (shareDoc.getFileid().equals("0")) { // 打开黑板
            doc = CreateBlackBoard();
            openDoc(doc, isSync);
        } else {
            if (null == mShareDocs) {
                return;
            }
            //打开个人文档
            ConcurrentHashMap<String, ShareDoc> allDocDatas = GardaVexWhiteBoardKit.getInstance().getAllDocDatas();
            ShareDoc localDoc = allDocDatas.get(shareDoc.getFileid());
            if (null != localDoc) {
                openDoc(localDoc, isSync);
            } else {
                GardaVexWhiteBoardKit.getInstance().addDocList(shareDoc);
                openDoc(shareDoc, isSync);
            }
        }
    }

    /**
     * 清空本机所有画笔
     */
    public void clearLocalPaint() {
        // Clears both tables and the view only when the view exists. No message is published, so
        // other clients keep their strokes.
        if (mBaseWhiteboard != null) {
            mAllPaintDrawData.clear();
            mActions.clear();
            mBaseWhiteboard.clearLocalPaint();
        }
    }

    /**
     * 清空当前页所有人画笔
     */
    public synchronized void clearEvent() {
        // Clears the current page: for everyone when brush control is off, and with this user's id
        // attached as toAuthorUserId when it is on. It publishes the clear only if the page holds
        // something to clear.
        if (mCurrentDoc == null) {
            return;
        }
        try {
            // Page key with an underscore; file "12" on page 3 gives "12_3".
            String strkey = mCurrentDoc.getFileid() + "_" + mCurrentDoc.getCurrentPage();
            // Unique-ish action id: "clear_", then the current milliseconds, then a random number
            // from Tools.getRandom(1001, 9999).
            String clearActionId = "clear_" + String.valueOf(System.currentTimeMillis()) + Tools.getRandom(1001, 9999);
            // The message id has the form actionId###_SharpsChange_fileId_page. Other parts of
            // this class split on "#" and "_" to get the pieces back, so the layout must stay the
            // same.
            String id = clearActionId + "###" + "_SharpsChange_" + strkey;
            // 当前文件id下的所有数据
            HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(mCurrentDoc.getFileid());
            if (filesData == null) {
                return;
            }
            // 当前PageID下的所有数据
            List<TL_PadAction> pagesData = filesData.get(String.valueOf(mCurrentDoc.getCurrentPage()));
            String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
            // 遍历当前页里是否存在同一个人的笔迹
            if (pagesData != null && myselfId != null) {
                // With brush control on, any action whose fromID is this user makes the clear go
                // ahead, an earlier clear included. With it off, any action that is not itself a
                // clearAll does. If nothing qualifies, the method returns and nothing is
                // published.
                boolean isFlage = false;
                for (TL_PadAction datum : pagesData) {
                    if (getBrushcontrol()) {
                        if (TextUtils.isEmpty(datum.fromID)) {
                            continue;
                        } else {
                            if (datum.fromID.equals(myselfId)) {
                                isFlage = true;
                                break;
                            }
                        }
                    } else {
                        if (!datum.eventType.equals("clearAll")) {
                            isFlage = true;
                            break;
                        }
                    }
                }
                if (!isFlage) {
                    return;
                }
                // 清空白板需要发送的信令消息
                JSONObject jsonObject_wbCommon = new JSONObject();
                jsonObject_wbCommon.put("clearActionId", clearActionId);
                jsonObject_wbCommon.put("eventType", "clearEvent");
                jsonObject_wbCommon.put("actionName", "ClearAction");
                jsonObject_wbCommon.put("whiteboardID", mInstanceId);
                jsonObject_wbCommon.put("nickname", GardaVexRoomManage.getInstance().getNickname());
                // Under brush control the clear names this user as its target author.
                // Tools.optString reads it back, so the local apply and the published message
                // carry the same value.
                if (getBrushcontrol()) {
                    jsonObject_wbCommon.put("toAuthorUserId", myselfId);
                }
                // Order: drop the matching redo entry, apply the clear to the local tables with
                // seq one past the kit's current seq, turn off the delete-selected button, then
                // publish to all.
                BrushUtil.clearRedo(id, mActions);
                String toAuthorUserId = Tools.optString(jsonObject_wbCommon, "toAuthorUserId");
                BrushUtil.ClearEvent(this, id, false, "clearEvent", "ClearAction",
                        clearActionId, GardaVexWhiteBoardKit.mSeq + 1, myselfId, toAuthorUserId,
                        mInstanceId, mAllPaintDrawData, mActions);
                drawSelectBrush(false);
                GardaVexRoomManage.getInstance().pubMsg("SharpsChange", id, MsgType.__all.name(), jsonObject_wbCommon.toString(), true, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除选中笔迹
     */
    public synchronized void clearSelectEvent() {
        // Deletes the shapes currently selected in the view. getChooseEvent's result is sent as
        // "delIds" and cast to JSONArray for the local apply, so the view must return a JSONArray.
        // A null selection does nothing.
        if (mCurrentDoc == null) {
            return;
        }
        if (this.mBaseWhiteboard != null) {
            Object object = this.mBaseWhiteboard.getChooseEvent();
            if (null != object) {
                try {
                    String strkey = mCurrentDoc.getFileid() + "_" + mCurrentDoc.getCurrentPage();
                    // The "delsels_" prefix matters: undoEvent and redoEvent tell a
                    // delete-selected apart from a page clear by mActionId.startsWith("delsels"),
                    // since both are stored as clearAll entries.
                    String actionId = "delsels_" + System.currentTimeMillis() + Tools.getRandom(1001, 9999);
                    String id = actionId + "###" + "_SharpsChange_" + strkey;
                    //删除选同笔迹需要发送的信令消息
                    JSONObject jsonObject_wbCommon = new JSONObject();
                    jsonObject_wbCommon.put("actionId", actionId);
                    jsonObject_wbCommon.put("eventType", "deleteSelectedShapes");
                    // The author id here comes from the whiteboard manager's getUsersID, while the
                    // local apply below uses the room manager's getMySelfId.
                    jsonObject_wbCommon.put("authorUserId", GardaVexWhiteManage.getInstance().getUsersID());
                    jsonObject_wbCommon.put("whiteboardID", mInstanceId);
                    jsonObject_wbCommon.put("nickname", GardaVexRoomManage.getInstance().getNickname());
                    jsonObject_wbCommon.put("delIds", object);
                    String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
                    BrushUtil.clearRedo(id, mActions);
                    BrushUtil.ClearChooseEvent((JSONArray) object, this, id, false, "deleteSelectedShapes", actionId,
                            GardaVexWhiteBoardKit.mSeq + 1, myselfId, mInstanceId, mAllPaintDrawData, mActions);
                    drawSelectBrush(false);
                    GardaVexRoomManage.getInstance().pubMsg("SharpsChange", id, MsgType.__all.name(), jsonObject_wbCommon.toString(), true, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 撤销自己的操作
     */
    public synchronized void undoEvent() {
        // Undoes exactly one action on the current page and publishes the undo. It returns early
        // if the file or page has no entry in mAllPaintDrawData.
        if (mCurrentDoc != null) {
            String fileId = mCurrentDoc.getFileid();
            int currpage = mCurrentDoc.getCurrentPage();
            if (!mAllPaintDrawData.containsKey(fileId)) {
                return;
            }
            HashMap<String, ArrayList<TL_PadAction>> filesData = mAllPaintDrawData.get(fileId);
            if (!filesData.containsKey(String.valueOf(currpage))) {
                return;
            }
            ArrayList<TL_PadAction> list = filesData.get(String.valueOf(currpage));
            // The list is sorted with BrushUtil.SortAction and walked from the end, so the last
            // action in that order is undone first. Each branch breaks after one undo, and a null
            // entry stops the scan.
            BrushUtil.SortAction(list, true);
            String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
            if (list != null && list.size() > 0) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    TL_PadAction action = list.get(i);
                    if (action == null) {
                        return;
                    }
                    // clearAll entries cover both page clears and delete-selected actions. They
                    // are undone through BrushUtil with the undo flag true, and SignalingUtils
                    // publishes the removal.
                    if (action.eventType.equals("clearAll")) {   // 清空当前网页时
                        // Without brush control the newest action is undone whoever made it. With
                        // it, actions whose fromID is empty or someone else's are skipped, and the
                        // scan goes on to older ones.
                        if (!getBrushcontrol()) {  //撤销清空事件，需要加入到撤销表
                            if (action.mActionId.startsWith("delsels")) { //删除选同笔迹
                                BrushUtil.ClearChooseEvent(null, this, action.id, true, null, action.mActionId,
                                        1, myselfId, null, mAllPaintDrawData, mActions);
                                SignalingUtils.delUndoChooseClear(action);
                            } else {
                                BrushUtil.ClearEvent(this, action.id, true, null, null, action.mActionId, 1, myselfId, null, null, mAllPaintDrawData, mActions);
                                SignalingUtils.delUndoClear(action);
                            }
                            break;
                        } else {
                            // If this user's id is unknown, no clearAll entry can match under
                            // brush control, so the scan passes over all of them.
                            if (TextUtils.isEmpty(myselfId)) {
                                continue;
                            } else if (TextUtils.isEmpty(action.fromID)) {
                                continue;
                            } else {
                                if (myselfId.equals(action.fromID)) {
                                    if (action.mActionId.startsWith("delsels")) { //删除选同笔迹
                                        BrushUtil.ClearChooseEvent(null, this, action.id, true, null, action.mActionId,
                                                1, myselfId, null, mAllPaintDrawData, mActions);
                                        SignalingUtils.delUndoChooseClear(action);
                                    } else {
                                        BrushUtil.ClearEvent(this, action.id, true, null, null,
                                                action.mActionId, 1, myselfId, null, null, mAllPaintDrawData, mActions);
                                        SignalingUtils.delUndoClear(action);
                                    }

                                    break;
                                }
                            }
                        }
                    } else if (action.eventType.equals("move_event")) {
                        if (!getBrushcontrol()) {  // 不带播放控制，撤销所有笔迹
                            BrushUtil.undoMoveEventBrush(this,action.mActionId, action.id, "ShapesMoveAction", mAllPaintDrawData, mActions);
                            SignalingUtils.delUndoMoveAdd(action);
                            break;
                        } else {   // 带播放控制，撤销自己笔迹
                            if (!TextUtils.isEmpty(myselfId) && !TextUtils.isEmpty(action.fromID) &&
                                    myselfId.equals(action.fromID)) {
                                BrushUtil.undoMoveEventBrush(this,action.mActionId, action.id, "ShapesMoveAction", mAllPaintDrawData, mActions);
                                SignalingUtils.delUndoMoveAdd(action);
                                break;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        if (!getBrushcontrol()) {
                            // The shape id is the part of the action id before the first "#";
                            // "abc123###_SharpsChange_12_3" gives "abc123".
                            String shapeId = action.id.substring(0, action.id.indexOf("#"));
                            BrushUtil.undoEventBrush(this, shapeId, action.id, "undoEvent", "AddShapeAction", mAllPaintDrawData, mActions);
                            SignalingUtils.delUndoAdd(action);
                            break;
                        } else {   // 带播放控制，撤销自己笔迹
                            if (!TextUtils.isEmpty(myselfId) && !TextUtils.isEmpty(action.fromID) &&
                                    myselfId.equals(action.fromID)) {
                                String shapeId = action.id.substring(0, action.id.indexOf("#"));
                                BrushUtil.undoEventBrush(this, shapeId, action.id, "undoEvent", "AddShapeAction", mAllPaintDrawData, mActions);
                                SignalingUtils.delUndoAdd(action);
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 取消撤销
     */
    public synchronized void redoEvent() {
        // Restores one action from mActions for the current page and publishes it. The list is
        // walked from the end without sorting, so the newest entry in stored order is tried first,
        // and the ownership rules match undoEvent.
        if (mCurrentDoc != null) {
            String fileId = mCurrentDoc.getFileid();
            String strkey = String.valueOf(mCurrentDoc.getCurrentPage());
            HashMap<String, ArrayList<TL_PadAction>> filesData = mActions.get(fileId);
            if (filesData != null) {
                ArrayList<TL_PadAction> list = filesData.get(strkey);
                String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
                if (list != null && list.size() > 0) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        TL_PadAction action = list.get(i);
                        if (action == null) {
                            return;
                        }
                        if ("clearAll".equals(action.eventType)) { // 恢复清屏笔迹
                            if (!getBrushcontrol()) {  //取消撤销清空事件，需要加入到撤销表
                                JSONArray jsonArray;
                                // A delete-selected redo rebuilds the list of shape ids from the
                                // saved cleared actions. If conversionEvent gives null, the method
                                // returns and leaves the redo entry in place.
                                if (action.mActionId.startsWith("delsels")) { //删除选同笔迹
                                    jsonArray = conversionEvent(action.mClearPaint);
                                    if (null == jsonArray) {
                                        return;
                                    }
                                    BrushUtil.ClearChooseEvent(jsonArray, this, action.id, false, "redoEvent", action.mActionId,
                                            action.seq, action.fromID, action.whiteboardID, mAllPaintDrawData, mActions);
                                    BrushUtil.removeRedo(action.id, mActions, this);
                                    SignalingUtils.pubRedoChooseClear(action, getBrushcontrol(), jsonArray);
                                } else { //清空当前页
                                    // A page clear is applied again with the author field set to
                                    // this user's id under brush control, and to the empty string
                                    // otherwise. Then the redo entry is removed and the redo is
                                    // published.
                                    BrushUtil.ClearEvent(this, action.id, false, "redoEvent", "ClearAction",
                                            action.mActionId, action.seq, action.fromID, (getBrushcontrol() ? myselfId : ""),
                                            action.whiteboardID, mAllPaintDrawData, mActions);
                                    BrushUtil.removeRedo(action.id, mActions, this);
                                    SignalingUtils.pubRedoClear(action, getBrushcontrol());
                                }
                                break;
                            } else {
                                if (TextUtils.isEmpty(myselfId) || TextUtils.isEmpty(action.fromID)) {
                                    continue;
                                } else {
                                    if (myselfId.equals(action.fromID)) {
                                        JSONArray jsonArray;
                                        if (action.mActionId.startsWith("delsels")) { //删除选同笔迹
                                            jsonArray = conversionEvent(action.mClearPaint);
                                            if (null == jsonArray) {
                                                return;
                                            }
                                            BrushUtil.ClearChooseEvent(jsonArray, this, action.id, false, "redoEvent",
                                                    action.mActionId, action.seq, action.fromID, action.whiteboardID,
                                                    mAllPaintDrawData, mActions);
                                            BrushUtil.removeRedo(action.id, mActions, this);
                                            SignalingUtils.pubRedoChooseClear(action, getBrushcontrol(), jsonArray);
                                        } else {
                                            BrushUtil.ClearEvent(this, action.id, false, "redoEvent", "ClearAction",
                                                    action.mActionId, action.seq, action.fromID, (getBrushcontrol() ? myselfId : ""),
                                                    action.whiteboardID, mAllPaintDrawData, mActions);
                                            BrushUtil.removeRedo(action.id, mActions, this);
                                            SignalingUtils.pubRedoClear(action, getBrushcontrol());
                                        }
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        } else if (action.eventType.equals("move_event")) {
                            // Without brush control, a move redo goes to
                            // BrushUtil.removeRedoOffset for any author. With it, only this user's
                            // move is redone, and that branch also removes the entry from this
                            // list by index first.
                            if (!getBrushcontrol()) { // 无播放控制时，不区分人删除
                                BrushUtil.removeRedoOffset(action.id, action, mAllPaintDrawData, mActions, this);
                                SignalingUtils.pubRedoMove(action);
                                break;
                            } else {   // 有播放控制时，恢复自己绘制笔迹
                                if (TextUtils.isEmpty(myselfId) || TextUtils.isEmpty(action.fromID)) {
                                    continue;
                                } else {
                                    if (myselfId.equals(action.fromID)) {
                                        list.remove(i);
                                        BrushUtil.removeRedoOffset(action.id, action, mAllPaintDrawData, mActions, this);
                                        SignalingUtils.pubRedoMove(action);
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        } else {
                            // A shape redo turns the action back into a WB_Common, parses it as
                            // JSON, assembles it with inList true and adds it to the draw table,
                            // then removes it from mActions. The publish sits outside the try, so
                            // it runs even if parsing failed.
                            if (!getBrushcontrol()) { // 无播放控制时，不区分人删除(撤销后需要把所有的笔迹恢复到绘制列表里)
                                try {
                                    JSONObject jsonObject = new JSONObject(BrushUtil.addAction(action, mIsBaseBurshData).toString());
                                    BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(jsonObject, action.id, true),
                                            mAllPaintDrawData, this);
                                    BrushUtil.removeRedo(action.id, mActions, this);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The published payload is built again from the same action with
                                // the same format flag as the local copy.
                                SignalingUtils.pubRedoAdd(action, BrushUtil.addAction(action, mIsBaseBurshData).toString());
                                break;
                            } else {  // 恢复自己的笔迹
                                if (TextUtils.isEmpty(myselfId) || TextUtils.isEmpty(action.fromID)) {
                                    continue;
                                } else {
                                    if (myselfId.equals(action.fromID)) {  // 恢复自己所有笔迹
                                        try {
                                            JSONObject jsonObject = new JSONObject(BrushUtil.addAction(action, mIsBaseBurshData).toString());
                                            BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(jsonObject, action.id, true),
                                                    mAllPaintDrawData, this);
                                            BrushUtil.removeRedo(action.id, mActions, this);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        SignalingUtils.pubRedoAdd(action, BrushUtil.addAction(action, mIsBaseBurshData).toString());
                                        break;
                                    } else {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 将需要删除选中笔迹的种类字符串转为 jsonArray
     * @param mClearPaint
     */
    private JSONArray conversionEvent(ArrayList<TL_PadAction> mClearPaint) {
        // Collects each saved action's shapeId into a JSONArray; actions with shapeIds "s1" and
        // "s2" give ["s1","s2"]. Both a null list and an empty result return null, and redoEvent
        // treats either one as nothing to restore.
        JSONArray jsonArray;
        if (null == mClearPaint) {
            return null;
        }
        jsonArray = new JSONArray();
        for (TL_PadAction action : mClearPaint) {
            jsonArray.put(action.shapeId);
        }
        return jsonArray.length() > 0 ? jsonArray : null;
    }

    /**
     * 重新计算白板显示大小
     */
    public void refreshWhiteboardSize() {
        if (this.mBaseWhiteboard != null) {
            this.mBaseWhiteboard.resetWhiteboardSize();
        }
    }

    /**
     * 获取白板实例ID
     * @return
     */
    public String getInstanceId() {
        return this.mInstanceId;
    }

    /**
     * The listener is kept for DownLoadFile's finish callbacks even before the view exists. It is
     * passed to the view only when both the view and the listener are non-null.
     */
    public void setFileStatusListener(OnFileStatusListener listener) {
        this.mOnFileStatusListener = listener;
        if (this.mBaseWhiteboard != null && listener != null) {
            this.mBaseWhiteboard.setFileStatusListener(listener);
        }
    }

    /**
     * 重新下载打开当前文档
     */
    public void reloadCurrDocument() {
        // Deletes the cached file for the current page and forgets its path, so the DownLoadFile
        // call that follows has to download it again. Then it tells the view to reload.
        if (mCurrentDoc != null) {
            String key = mCurrentDoc.getFileid() + "-" + mCurrentDoc.getCurrentPage();
            if (this.mPath != null && this.mPath.containsKey(key)) {
                String filestr = this.mPath.get(key);
                mPath.remove(key);
                FileUtils.deleteFile(filestr);
            }
            DownLoadFile(mCurrentDoc, 0);
            if (mBaseWhiteboard != null) {
                mBaseWhiteboard.reloadCurrDocument();
            }
        }
    }

    /**
     * 开始下载推送的文件
     * @param shareDoc
     * @param index
     */
    void DownLoadFile(ShareDoc shareDoc, int index) {
        // Makes shareDoc current even when the method returns early, so createWhiteBoard can show
        // it later. The rest is posted to the view's message queue, and it stops if the view or
        // downloader has gone by then.
        mCurrentDoc = shareDoc;
        if (null == mBoardView || null == mShareDocs) {
            return;
        }
        mShareDocs.put(shareDoc.getFileid(), shareDoc);
        mBoardView.post(new Runnable() {

            @Override
            public void run() {
                String mapKey = shareDoc.getFileid() + "-" + shareDoc.getCurrentPage();
                String fileid = shareDoc.getFileid();
                if (null == mBaseWhiteboard || null == mDownload) {
                    return;
                }
                mBaseWhiteboard.setShareDoc(shareDoc);
                // The blank board has nothing to fetch, so its finish callback fires at once with
                // "0".
                if (fileid.equals("0")) {
                    if (null != mOnFileStatusListener) {
                        mOnFileStatusListener.onLoadFileFinish("0");
                    }
                }
                // 不是网页文档，不是黑板
                if (!CHDocumentUtil.isWebView(shareDoc) && !fileid.equals("0")) {
                    if (!mPath.containsKey(mapKey)) {
                        // Content flag 0 uses the default download and passes the retry index. Any
                        // other value uses the custom download, which takes no index. Results come
                        // back in didFinishLoadingFile or didFailedLoadingFile.
                        if (shareDoc.getIsContentDocument() == 0) {  // 默认文档打开
                            mDownload.downFileDefault(mActivity, shareDoc, index);  // 下载普通文档
                        } else {
                            mDownload.downFileCustom(mActivity, shareDoc);
                        }
                    } else {  // 已下载，直接显示
                        // A cached page is shown as a PDF only when the document has a non-empty
                        // cospdfpath and the stored path is non-null; in every other case it is
                        // decoded as a bitmap.
                        if (!TextUtils.isEmpty(shareDoc.getCospdfpath())) {
                            if (mPath.get(mapKey) != null) {
                                mBaseWhiteboard.setPdfPath(new File(mPath.get(mapKey)), mapKey, shareDoc);
                            } else {
                                Bitmap bitmap = getBitmap(shareDoc);
                                mBaseWhiteboard.refreshImage(bitmap, shareDoc);
                            }
                        } else {
                            Bitmap bitmap = getBitmap(shareDoc);
                            mBaseWhiteboard.refreshImage(bitmap, shareDoc);
                        }
                        if (null != mOnFileStatusListener) {
                            mOnFileStatusListener.onLoadFileFinish(shareDoc.getFileid());
                        }
                    }
                }
            }
        });
    }

    /**
     * 文件下载完成将地址缓存并打开展示
     * @param mapKey
     * @param file
     * @param shareDoc
     */
    @Override
    public void didFinishLoadingFile(String mapKey, File file, ShareDoc shareDoc) {
        // The path must be stored before getBitmap runs, because getBitmap returns null for a key
        // that is not in mPath. A ".pdf" suffix sends the file to the PDF view, and any other file
        // goes through bitmap decoding.
        mDownLoadFail.remove(mapKey);
        mPath.put(mapKey, file.getAbsolutePath());
        if (file.getAbsolutePath().endsWith(".pdf")) {
            mBaseWhiteboard.setPdfPath(new File(mPath.get(mapKey)), mapKey, shareDoc);
        } else {
            Bitmap bitmap = getBitmap(shareDoc);
            mBaseWhiteboard.refreshImage(bitmap, shareDoc);
        }
        if (null != mOnFileStatusListener) {
            mOnFileStatusListener.onLoadFileFinish(shareDoc.getFileid());
        }
    }

    /**
     * 文件下载失败进行重试
     * @param key
     * @param shareDoc
     */
    @Override
    public void didFailedLoadingFile(String key, ShareDoc shareDoc) {
        // Counts failures per key. The first failure retries with index 1, the second with 2 and
        // the third with 3; the fourth makes total 4 and stops, so there are at most three
        // retries. Because a retry goes through DownLoadFile, it also makes shareDoc the current
        // document.
        int total = 1;
        if (mDownLoadFail.containsKey(key)) {
            total = mDownLoadFail.get(key) + 1;
            mDownLoadFail.put(key, total);
        } else {
            mDownLoadFail.put(key, 1);
        }
        if (total <= 3) {
            DownLoadFile(shareDoc, total);
        }
    }

    /**
     * 创建一个黑板
     */
    private ShareDoc CreateBlackBoard() {
        // Builds a one-page document with id "0", page 1 and content flag 0. openDocument and
        // DownLoadFile look for id "0" to skip catalogue lookups and downloads, and its source
        // instance is this whiteboard.
        ShareDoc mBlankShareDoc = new ShareDoc();
        mBlankShareDoc.setSourceInstanceId(mInstanceId);
        mBlankShareDoc.setFileid("0");
        mBlankShareDoc.setCurrentPage(1);
        mBlankShareDoc.setPagenum(1);
        mBlankShareDoc.setFilename("黑板");
        mBlankShareDoc.setFiletype("whiteboard");
        mBlankShareDoc.setSwfpath("");
        mBlankShareDoc.setPptslide(1);
        mBlankShareDoc.setPptstep(0);
        mBlankShareDoc.setSteptotal(0);
        mBlankShareDoc.setGeneralFile(true);
        mBlankShareDoc.setDynamicPPT(false);
        mBlankShareDoc.setH5Document(false);
        mBlankShareDoc.setMedia(false);
        mBlankShareDoc.setIsContentDocument(0);
        return mBlankShareDoc;
    }

    /**
     * 刷新白板内容的
     */
    public void updatePaintData() {
        // 重新刷新笔迹数据
        if (mCurrentDoc != null && mBaseWhiteboard != null) {
            // Sends the current page's action list to the view. A file with no strokes sends null,
            // and so does a file that has strokes on other pages only, because the page lookup
            // misses.
            HashMap<String, ArrayList<TL_PadAction>> fileIdData = mAllPaintDrawData.get(mCurrentDoc.getFileid());
            if (fileIdData != null) { // 已经有当前文件的笔迹
                ArrayList<TL_PadAction> actions = fileIdData.get(String.valueOf(mCurrentDoc.getCurrentPage()));
                mBaseWhiteboard.updatePaintData(actions);
            } else {
                mBaseWhiteboard.updatePaintData(null);
            }
        }
    }

    /**
     * 更新当前页的工具按钮状态
     */
    public void refreshDrawViewStatu() {
        // Does nothing until a document is current.
        if (mCurrentDoc != null) {
            updateDrawView(mCurrentDoc.getFileid(), String.valueOf(mCurrentDoc.getCurrentPage()));
        }
    }

    /**
     * 删除选中按钮状态控制
     * @param isSelect
     */
    public void drawSelectBrush(boolean isSelect) {
        if (mDrawViewListener == null) {
            return;
        }
        mDrawViewListener.onDelSelectState(isSelect);
    }

    /**
     * 根据当前页的笔迹和撤销数据回调各按钮状态
     * @param fileId
     * @param pageKey
     */
    public void updateDrawView(String fileId, String pageKey) {
        // Recomputes the five button states for one page and sends each to the listener. Eraser,
        // clear, select and undo go on as soon as one qualifying drawn action is found. Redo goes
        // on when mActions holds a qualifying entry. Any state not turned on is sent as false,
        // along with delete-selected off.
        if (mDrawViewListener == null) {
            return;
        }
        // 根据文件ID和页码获取笔迹数据
        HashMap<String, ArrayList<TL_PadAction>> filesDataMap = mAllPaintDrawData.get(fileId);
        boolean isFlageDraw = false;  // 当前页是否有绘制动作(false 表示没有， true表示有)
        boolean isFlageRedo = false;  // 当前页是否有撤销动作(false 表示没有， true表示有)
        String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
        // If this user's id is unknown, the drawn-actions check is skipped, so the four drawing
        // buttons end up off.
        if (filesDataMap != null && myselfId != null) {
            ArrayList<TL_PadAction> actions = filesDataMap.get(pageKey);
            if (actions != null && actions.size() > 0) {
                for (TL_PadAction action : actions) {
                    if (getBrushcontrol()) {
                        // 带播放控制，只处理自己的笔迹事件，查询是否有此人的笔迹
                        if (!TextUtils.isEmpty(myselfId) && action.fromID != null &&
                                (!action.eventType.equals("clearAll") && !action.eventType.equals("move_event"))) {
                            if (action.fromID.equals(myselfId)) {
                                isFlageDraw = true;
                                mDrawViewListener.onEraserState(true);
                                mDrawViewListener.onClearState(true);
                                mDrawViewListener.onSelectState(true);
                                mDrawViewListener.onUndoState(true);
                                break;
                            }
                        }
                    } else {
                        // 不带播放控制，只处理非清屏事件和移动事件
                        if (!(action.eventType.equals("clearAll") || action.eventType.equals("move_event"))) {
                            isFlageDraw = true;
                            mDrawViewListener.onEraserState(true);
                            mDrawViewListener.onClearState(true);
                            mDrawViewListener.onSelectState(true);
                            mDrawViewListener.onUndoState(true);
                            break;
                        }
                    }
                }
            }
        }
        HashMap<String, ArrayList<TL_PadAction>> instanceMap = mActions.get(fileId);
        if (instanceMap != null) {
            ArrayList<TL_PadAction> actions = instanceMap.get(pageKey);
            if (actions != null && actions.size() > 0) {
                for (TL_PadAction action : actions) {
                    // Without brush control, any entry in the redo list turns redo on. With it,
                    // only this user's entries do.
                    if (!getBrushcontrol()) {
                        isFlageRedo = true;
                        mDrawViewListener.onRedoState(true);
                        break;
                    } else {
                        if (!TextUtils.isEmpty(myselfId) && action.fromID != null) {
                            if (action.fromID.equals(myselfId)) {
                                isFlageRedo = true;
                                mDrawViewListener.onRedoState(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (!isFlageDraw) {
            mDrawViewListener.onEraserState(false);
            mDrawViewListener.onClearState(false);
            mDrawViewListener.onSelectState(false);
            mDrawViewListener.onUndoState(false);
            drawSelectBrush(false);
        }
        if (!isFlageRedo) {
            mDrawViewListener.onRedoState(false);
        }
    }

    /**
     * 自有协议数据回调
     * @param nActs
     * @param padaction
     */
    @Override
    public void SendActions(int nActs, Object padaction) {
        // Called by the view. Code 1 with a TL_PadAction is a new stroke or erase: the redo entry
        // is cleared, the action is recorded with inList false and published. Code 2 carries a
        // JSONObject of moved positions. Any other code, or code 1 with another type, is ignored.
        if (nActs == 1 && padaction instanceof TL_PadAction) { //绘制，删除
            TL_PadAction padAction = (TL_PadAction) padaction;
            BrushUtil.clearRedo(padAction.id, mActions);
            try {
                WB_Common wb_common = BrushUtil.addAction(padAction, mIsBaseBurshData);
                if (wb_common != null) {
                    JSONObject jsonObject = new JSONObject(wb_common.toString());
                    BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(jsonObject, padAction.id, false),
                            mAllPaintDrawData, this);
                    pubSharpsChange(wb_common);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (nActs == 2) {  // 移动选中笔迹事件
            try {
                // Move ids use the "moves_" prefix with the same
                // actionId###_SharpsChange_file_page layout as clears.
                String strkey = mCurrentDoc.getFileid() + "_" + mCurrentDoc.getCurrentPage();
                String actionId = "moves_" + System.currentTimeMillis() + Tools.getRandom(1001, 9999);
                String id = actionId + "###" + "_SharpsChange_" + strkey;
                // 移动选中笔迹需要发送的信令消息
                JSONObject jsonObject_wbCommon = new JSONObject();
                jsonObject_wbCommon.put("actionId", actionId);
                jsonObject_wbCommon.put("eventType", "selectedShapesMoved");
                jsonObject_wbCommon.put("authorUserId", GardaVexWhiteManage.getInstance().getUsersID());
                jsonObject_wbCommon.put("whiteboardID", mInstanceId);
                jsonObject_wbCommon.put("nickname", GardaVexRoomManage.getInstance().getNickname());
                jsonObject_wbCommon.put("posInfos", padaction);
                String myselfId = GardaVexWhiteManage.getInstance().getUsersID();
                BrushUtil.clearRedo(id, mActions);
                BrushUtil.moveEvent(true, (JSONObject) padaction, this, id, actionId, GardaVexWhiteBoardKit.mSeq + 1,
                        myselfId, mInstanceId, mAllPaintDrawData);
                // Message name: "DocumentFilePage_ShowPage" for the "default" instance,
                // "DocumentFilePage_ExtendShowPage_" plus the id for others, and
                // "small-black-board" overrides both for that instance.
                String msgId = "DocumentFilePage_ShowPage";
                if (!"default".equals(mInstanceId)){
                    msgId = "DocumentFilePage_ExtendShowPage_" + mInstanceId;
                }
                // 小黑板类型消息标识不同
                if (!TextUtils.isEmpty(mInstanceId) && "small-black-board".equals(mInstanceId)){
                    msgId = "small-black-board";
                }
                GardaVexRoomManage.getInstance().pubMsg("SharpsChange", id, MsgType.__all.name(), jsonObject_wbCommon.toString(), true, msgId, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据shareDoc获取缓存路径处理图片
     * @param shareDoc
     */
    Bitmap getBitmap(ShareDoc shareDoc) {
        // Returns null for a null document, for a page with no cached path, and for a PDF path,
        // since PDFs go to setPdfPath. Otherwise it decodes the cached file scaled toward
        // 1920x1080.
        if (shareDoc == null) {
            return null;
        }
        String key = shareDoc.getFileid() + "-" + shareDoc.getCurrentPage();
        String file = this.mPath.get(key);
        if (file == null) {
            return null;
        }
        if (file.endsWith(".pdf")) { // 处理PDF文件
            return null;
        }
        if (mBtpage != null && shareDoc.getFileid().equals(mBtDoc)) {
            Integer.parseInt(mBtpage);
        }
        Bitmap btcurrentImage = decodeSampledBitmapFromResource(file, 1920, 1080);
        // The last-decoded document and page are updated only when decoding produced a bitmap.
        if (btcurrentImage != null) {
            mBtDoc = shareDoc.getFileid();
            mBtpage = String.valueOf(shareDoc.getCurrentPage());
        }
        return btcurrentImage;
    }

    /**
     * Two passes: the first decode only fills in the image size and allocates no pixels, and the
     * second decodes with the sample factor worked out from that size. BitmapFactory returns null
     * for a file it cannot decode.
     */
    public Bitmap decodeSampledBitmapFromResource(String file,
                                                  int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Returns a power of two, 1 or more, that keeps both decoded sides at or above the requested
     * size. Height is compared to reqHeight and width to reqWidth.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both sides within their limits keep 1. For 1920x1200 the loop is entered because 1200 >
        // 1080, but the half height 600 is under 1080, so the result stays 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Starts at 1 and doubles while both halved sides
            // still reach the request. For 8000x6000 against 1920x1080, the halves are 4000x3000,
            // 2 passes (2000>=1920, 1500>=1080), 4 fails (1000<1920), so the result is 4 and the
            // decode is about 2000x1500. For 4000x3000 the result is 2.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 发布笔迹内容事件
     * @param wb_common
     */
    void pubSharpsChange(WB_Common wb_common) {
        // Publishes a recorded action to all under the WB_Common's own id. The message name
        // follows the same instance rules as moves. The payload is parsed into a JSONObject and
        // written out again before sending.
        if (wb_common == null) {
            return;
        }
        try {
            String msgId = "DocumentFilePage_ShowPage";
            if (!wb_common.getWhiteboardID().equals("default")){
                msgId = "DocumentFilePage_ExtendShowPage_" + wb_common.getWhiteboardID();
            }
            // 小黑板类型消息标识不同
            if (!TextUtils.isEmpty(wb_common.getWhiteboardID()) && "small-black-board".equals(wb_common.getWhiteboardID())){
                msgId = "small-black-board";
            }
            JSONObject jsonObject_wbCommon = new JSONObject(wb_common.toString());
            GardaVexRoomManage.getInstance().pubMsg("SharpsChange", wb_common.getId(), MsgType.__all.name(), jsonObject_wbCommon.toString(), true, msgId, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开文档
     * @param doc
     * @param isSync
     */
    void openDoc(ShareDoc doc, boolean isSync) {
        // Stamps the document with this instance's id. With isSync it only publishes a show-page
        // signal and leaves the local view unchanged here. Without it, the document is downloaded
        // and shown locally and nothing is sent.
        doc.setSourceInstanceId(mInstanceId);
        JSONObject jsonObject = Packager.pageSendData(doc);
        // 打开文档发送信令，否则下载文档打开页面
        if (isSync) {
            SignalingUtils.pubShowPageSignaling(mInstanceId, jsonObject.toString());
        } else {
            DownLoadFile(doc, 0);
        }
    }

    /**
     * 收到笔迹事件处理
     * @param json
     * @param fromID
     * @param id
     * @param inList
     * @param seq
     */
    void acceptPubSharpsChange(JSONObject json, String fromID, String id, boolean inList, long seq) {
        // Applies a remote SharpsChange to the tables. fromID and seq are written into the JSON
        // first, so assembled actions carry them. For this user's own events, the updataDrawSeq
        // and updataRedoSeq results decide: the event is applied only when both are false. Events
        // from others always clear the matching redo entry and are applied. Unknown event types
        // are ignored.
        try {
            String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
            json.put("fromID", fromID);
            json.put("seq", seq);
            String eventType = Tools.optString(json, "eventType");
            String actionName = Tools.optString(json, "actionName");
            String whiteboardID = Tools.optString(json, "whiteboardID");
            String clearActionId = Tools.optString(json, "clearActionId");

            switch (eventType) {
                case "selectedShapesMoved":
                    String selectactionId = Tools.optString(json, "actionId");
                    JSONObject posInfos = json.optJSONObject("posInfos");
                    // An echo of this user's own move is applied only if neither table already
                    // holds an action with this id.
                    if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                        boolean draw = BrushUtil.updataDrawSeq(id, seq, mAllPaintDrawData);
                        boolean redo = BrushUtil.updataRedoSeq(id, seq, mActions);
                        if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                            BrushUtil.clearRedo(id, mActions);
                            BrushUtil.moveEvent(false, posInfos, this, id, selectactionId, GardaVexWhiteBoardKit.mSeq + 1,
                                    myselfId, mInstanceId, mAllPaintDrawData);
                        }
                    } else {
                        BrushUtil.clearRedo(id, mActions);
                        BrushUtil.moveEvent(false, posInfos, this, id, selectactionId, GardaVexWhiteBoardKit.mSeq + 1,
                                myselfId, mInstanceId, mAllPaintDrawData);
                    }

                    break;
                case "deleteSelectedShapes":
                    String actionId = Tools.optString(json, "actionId");
                    // delIds lists the shapes to remove, as built in clearSelectEvent.
                    JSONArray delIds = json.optJSONArray("delIds");
                    if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                        boolean draw = BrushUtil.updataDrawSeq(id, seq, mAllPaintDrawData);
                        boolean redo = BrushUtil.updataRedoSeq(id, seq, mActions);
                        if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                            BrushUtil.clearRedo(id, mActions);
                            BrushUtil.ClearChooseEvent(delIds, this, id, false, eventType, actionId, seq,
                                    fromID, whiteboardID, mAllPaintDrawData, mActions);
                        }
                    } else {
                        BrushUtil.clearRedo(id, mActions);
                        BrushUtil.ClearChooseEvent(delIds, this, id, false, eventType, actionId, seq,
                                fromID, whiteboardID, mAllPaintDrawData, mActions);
                    }
                    break;
                case "shapeSaveEvent":  // 存储笔迹信令事件
                    // Saved shapes are applied only when actionName is "AddShapeAction"; a missing
                    // actionName ends the method.
                    if (actionName == null) {
                        return;
                    }
                    if (actionName.equals("AddShapeAction")) {
                        if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                            boolean draw = BrushUtil.updataDrawSeq(id, seq, mAllPaintDrawData);
                            boolean redo = BrushUtil.updataRedoSeq(id, seq, mActions);
                            if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                                BrushUtil.clearRedo(id, mActions);
                                BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(json, id, inList), mAllPaintDrawData, this);
                            }
                        } else {   // 清空redo表中的当前笔迹
                            BrushUtil.clearRedo(id, mActions);
                            BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(json, id, inList), mAllPaintDrawData, this);
                        }
                    }
                    break;
                case "clearEvent":  // 清空 消息信令事件
                    // An absent toAuthorUserId gives optString's empty string, which is passed to
                    // BrushUtil.ClearEvent as it is.
                    String toAuthorUserId = json.optString("toAuthorUserId");
                    if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                        boolean draw = BrushUtil.updataDrawSeq(id, seq, mAllPaintDrawData);
                        boolean redo = BrushUtil.updataRedoSeq(id, seq, mActions);
                        if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                            BrushUtil.clearRedo(id, mActions);
                            BrushUtil.ClearEvent(this, id, false, eventType, actionName,
                                    clearActionId, seq, fromID, toAuthorUserId, whiteboardID, mAllPaintDrawData, mActions);
                        }
                    } else {  // 清空redo表中的当前笔迹
                        BrushUtil.clearRedo(id, mActions);
                        BrushUtil.ClearEvent(this, id, false, eventType, actionName,
                                clearActionId, seq, fromID, toAuthorUserId, whiteboardID, mAllPaintDrawData, mActions);
                    }
                    break;
                case "redoEvent":  // 取消撤销消息信令事件
                    // otherInfo, when present, replaces fromID and seq in the JSON with the
                    // original author and sequence. So redoseq and the assembled action refer to
                    // the restored action, not the redo message.
                    JSONObject otherinfo = json.optJSONObject("otherInfo");
                    if (otherinfo != null) {
                        String authorUserId1 = Tools.optString(otherinfo, "authorUserId");
                        long seq1 = otherinfo.optLong("seq");
                        json.put("fromID", authorUserId1);
                        json.put("seq", seq1);
                    }
                    // The redo seq is taken from otherInfo when present and is used to match local
                    // copies in the branches below.
                    long redoseq = json.optLong("seq");
                    // Each redo kind removes its redo entry, where the code calls removeRedo, and
                    // applies the action again. Added shapes go back into the draw table, clears
                    // are applied again with the original and target authors from otherInfo,
                    // delete-selected removes delIds again, and moves are rebuilt from the JSON by
                    // BrushUtil.
                    if (actionName != null && actionName.equals("AddShapeAction")) {
                        if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                            boolean draw = BrushUtil.updataDrawSeq(id, redoseq, mAllPaintDrawData);
                            boolean redo = BrushUtil.updataRedoSeq(id, redoseq, mActions);
                            if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                                BrushUtil.removeRedo(id, mActions, this);
                                BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(json, id, inList), mAllPaintDrawData, this);
                            }
                        } else {
                            BrushUtil.removeRedo(id, mActions, this);
                            BrushUtil.AddDefaultMap(BrushUtil.AssembleBrush(json, id, inList), mAllPaintDrawData, this);
                        }
                    } else if (actionName != null && actionName.equals("ClearAction")) {
                        String authorUserId2 = Tools.optString(otherinfo, "authorUserId");
                        String toAuthorUserId2 = Tools.optString(otherinfo, "toAuthorUserId");
                        if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                            boolean draw = BrushUtil.updataDrawSeq(id, redoseq, mAllPaintDrawData);
                            boolean redo = BrushUtil.updataRedoSeq(id, redoseq, mActions);
                            if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                                BrushUtil.removeRedo(id, mActions, this);
                                BrushUtil.ClearEvent(this, id, false, eventType, actionName,
                                        clearActionId, redoseq, authorUserId2, toAuthorUserId2, whiteboardID, mAllPaintDrawData, mActions);
                            }
                        } else {
                            BrushUtil.removeRedo(id, mActions, this);
                            BrushUtil.ClearEvent(this, id, false, eventType, actionName,
                                    clearActionId, redoseq, authorUserId2, toAuthorUserId2, whiteboardID, mAllPaintDrawData, mActions);
                        }
                    } else if (actionName != null && actionName.equals("DelSelectedShapesAction")) {
                        String actionId1 = Tools.optString(json, "actionId");
                        JSONArray delIds1 = json.optJSONArray("delIds");
                        if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                            boolean draw = BrushUtil.updataDrawSeq(id, redoseq, mAllPaintDrawData);
                            boolean redo = BrushUtil.updataRedoSeq(id, redoseq, mActions);
                            if (!draw && !redo) { // 队列中未保存过当前seq事件，判断是撤销还是恢复事件
                                BrushUtil.ClearChooseEvent(delIds1, this, id, false, eventType, actionId1, seq, fromID, whiteboardID, mAllPaintDrawData, mActions);
                            }
                        } else {
                            BrushUtil.ClearChooseEvent(delIds1, this, id, false, eventType, actionId1, seq, fromID, whiteboardID, mAllPaintDrawData, mActions);
                        }

                    } else if (actionName != null && actionName.equals("ShapesMoveAction")) {
                        if (!TextUtils.isEmpty(fromID) && myselfId != null && fromID.equals(myselfId)) {
                            boolean draw = BrushUtil.updataDrawSeq(id, redoseq, mAllPaintDrawData);
                            boolean redo = BrushUtil.updataRedoSeq(id, redoseq, mActions);
                            if (!draw && !redo) {
                                BrushUtil.removeRedoOffset(id, BrushUtil.conversionMoveJsontoPadAction(id, seq, json), mAllPaintDrawData, mActions,this);
                            }
                        } else {
                            BrushUtil.removeRedoOffset(id, BrushUtil.conversionMoveJsontoPadAction(id, seq, json), mAllPaintDrawData, mActions,this);
                        }
                    }
                    break;
                case "laserMarkEvent": // 激光笔消息信令事件
                    // Laser ids must contain "###". Split on "_", an id such as
                    // "a###_SharpsChange_12_3" gives parts "a###", "SharpsChange", "12", "3", so
                    // mapKey is "12-3" in mPath's key format and docid is "12".
                    if (!id.contains("###")) {
                        return;
                    }
                    String[] idParts = id.split("_");
                    String mapKey = idParts[2] + "-" + idParts[3];
                    String docid = idParts[2];
                    // "show" only creates the pointer state and draws nothing. The first "move"
                    // creates it if needed, ignores moves for any other page key, stores left and
                    // top, and tells the view.
                    if (actionName.equals("show")) {
                        if (mLaserPenBean == null) {
                            mLaserPenBean = new LaserPenBean();
                            mLaserPenBean.mapKey = mapKey;
                        }
                    }
                    if (actionName.equals("move")) {
                        if (mLaserPenBean == null) {
                            mLaserPenBean = new LaserPenBean();
                            mLaserPenBean.mapKey = mapKey;
                        }
                        if (!mapKey.equals(mLaserPenBean.mapKey)) {
                            return;
                        }
                        JSONObject laser = json.optJSONObject("laser");
                        double left = laser.optDouble("left");
                        double top = laser.optDouble("top");
                        mLaserPenBean.left = left;
                        mLaserPenBean.top = top;

                        if (idParts[2].equals(docid) && this.mBaseWhiteboard != null) {
                            this.mBaseWhiteboard.onChangeActionPen(mLaserPenBean);
                        }
                    }
                    // "hide" clears the pointer and passes null to the view so it stops drawing
                    // it.
                    if (actionName.equals("hide")) {
                        mLaserPenBean = null;
                        if (this.mBaseWhiteboard != null) {
                            this.mBaseWhiteboard.onChangeActionPen(mLaserPenBean);
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 收到删除笔迹消息改变增量缓存表的信令事件
     * @param json
     * @param id
     * @param fromID
     * @param seq
     */
    void acceptDelSharpsChange(JSONObject json, String id, String fromID, long seq) {
        // Applies undo messages published by other users; this user's own undos were already
        // applied by undoEvent. AddShapeAction removes a shape by shapeId, ClearAction and
        // DelSelectedShapesAction undo a clear or deletion with the undo flag true, and
        // ShapesMoveAction reverts a move. Other action names are ignored.
        String eventType = Tools.optString(json, "eventType");
        String actionName = Tools.optString(json, "actionName");
        String myselfId = GardaVexRoomManage.getInstance().getMySelfId();
        if (actionName != null && actionName.equals("AddShapeAction")) {
            String shapeId = Tools.optString(json, "shapeId");
            if (!TextUtils.isEmpty(fromID) && myselfId != null && !fromID.equals(myselfId)) {
                BrushUtil.undoEventBrush(this, shapeId, id, eventType, actionName, mAllPaintDrawData, mActions);
            }
        } else if (actionName != null && actionName.equals("ClearAction")) {
            if (!TextUtils.isEmpty(fromID) && myselfId != null && !fromID.equals(myselfId)) {
                String clearActionId = Tools.optString(json, "clearActionId");
                BrushUtil.ClearEvent(this, id, true, eventType, actionName,
                        clearActionId, seq, fromID, null, null, mAllPaintDrawData, mActions);
            }
        } else if (actionName != null && actionName.equals("DelSelectedShapesAction")) {
            if (!TextUtils.isEmpty(fromID) && myselfId != null && !fromID.equals(myselfId)) {
                String actionId = Tools.optString(json, "actionId");
                BrushUtil.ClearChooseEvent(null, this, id, true, eventType, actionId, seq, fromID, null,
                        mAllPaintDrawData, mActions);
            }
        } else if (actionName != null && actionName.equals("ShapesMoveAction")) {
            if (!TextUtils.isEmpty(fromID) && myselfId != null && !fromID.equals(myselfId)) {
                String actionId = Tools.optString(json, "actionId");
                BrushUtil.undoMoveEventBrush(this,actionId,id, "ShapesMoveAction",mAllPaintDrawData, mActions);
            }
        }
    }

    boolean isShow() {
        return this.mIsShow;
    }

    /**
     * 带权限控制的时候自己只能处理自己
     * @return
     */
    boolean getBrushcontrol() {
        // Without a board view this is false, so undo, redo, clear and the button states act for
        // all authors.
        if (mBoardView != null) {
            return mBoardView.isBrushcontrol();
        }
        return false;
    }

    public void setonPageStatusListener(OnPageStatusListener listener) {
        if (mBaseWhiteboard != null) {
            this.mBaseWhiteboard.setonPageStatusListener(listener);
        }
    }

    public void setOnTextEventListener(OnTextEventListener listener) {
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.setOnTextEventListener(listener);
        }
    }

    /**
     * Clears both tables and drops the document cache and downloader. After this, DownLoadFile
     * returns early, and runnables it has already posted return without drawing. The view itself
     * stays attached.
     */
    public void destroyView(){
        mShareDocs = null;
        this.mAllPaintDrawData.clear();
        this.mActions.clear();
        this.mDownload = null;
    }

    public void setVirtualWbId(String virtualWbId) {
        if (mBaseWhiteboard != null) {
            this.mBaseWhiteboard.setVirtualWbId(virtualWbId);
        }
    }

    /**
     * 设置生成笔迹数据时使用的格式标志
     * @param b
     */
    public void setBaseBrushData(boolean b) {
        // Affects only actions converted after this call, in SendActions and redoEvent.
        mIsBaseBurshData = b;
    }

    public void setCompleteText(String text) {
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.setCompleteText(text);
        }
    }

    public void setInputText(String text) {
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.setInputText(text);
        }
    }

    /**
     * Forwards a named message and its data to the view; ignored before createWhiteBoard.
     */
    void repeaterH5(JSONObject jsonData, String msgName) {
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.repeaterH5(jsonData, msgName);
        }
    }
    public void updateTheme(){
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.updateTheme();
        }
    }

    /**
     * 更新文档地址
     * @param address
     * @param serial
     */
    public void onDocAddr(String address, String serial) {
        // Forwards a new document address and serial to the view; ignored before createWhiteBoard.
        if (mBaseWhiteboard != null) {
            mBaseWhiteboard.onDocAddr(address, serial);
        }
    }
}
