/*
 * Receives whiteboard SDK observer callbacks (room join, published and deleted signaling, document
 * init, add and remove) and turns them into window operations on MultiWhiteboardManager and
 * notifications through NoticeManager. Signaling and document-init callbacks are first queued in
 * messageBuffer and replayed in arrival order by dispatchObserverCache, but only once
 * initWhiteSucess has set isRoomJoin, so no window is touched before the whiteboard is ready.
 * Per-window state messages that arrive before their window view exists are parked in
 * mWhiteboardCacheMap by instanceId and replayed by dispatchMsgCache right after CreateMoreWB
 * creates that window. The static flags isClassBegin, isBigRoom and isParentRoomLecture are set by
 * published messages and cleared by the matching delete messages or by release.
 */
package com.ralvovo.manage;

import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomCacheMessage;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.bean.WhiteboardMsgCache;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.tools.DocumentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WBSession implements GardaVexWhiteBoardObserver {

    ////////////////////////通知

    public static final int onInitFileFilish = 102;
    /**
     * Used both as the messageBuffer key for published signaling and as the notification id posted
     * to NoticeManager by doPubMsg.
     */
    public static final int onRemoteMsg = 103;
    /**
     * Buffer key and notification id for deleted signaling, handled by doDelMsg.
     */
    public static final int onRemoteDelMsg = 118;



    // 上课状态，true，已上课，false 未上课
    public static boolean isClassBegin = false;

    //是否是大班课
    public static boolean isBigRoom = false;

    /**
     * Shared instance, created lazily by getInstance and dropped by resetInstance.
     */
    private static WBSession mInstance = null;
    /**
     * Gate for replaying messageBuffer: while false, callbacks only enqueue. It becomes true in
     * initWhiteSucess, and release sets it back to false, so later callbacks are queued again
     * until the next initWhiteSucess.
     */
    private boolean isRoomJoin = false;

    /**
     * Pending MoreWhiteboardState messages per window instanceId, kept until that window's view
     * exists; addMsgCache and dispatchMsgCache guard it with the MultiWhiteboardManager class
     * lock.
     */
    private Map<String, List<WhiteboardMsgCache>> mWhiteboardCacheMap = new HashMap<>();

    // 上课信令缓存队列
    private List<RoomCacheMessage> messageBuffer = Collections
            .synchronizedList(new ArrayList<RoomCacheMessage>());

    public static boolean isParentRoomLecture = false; //聚合小房间的状态，是否在听老师讲课

    /**
     * Both the null check and the construction happen inside the class lock, so concurrent first
     * calls still create only one instance.
     */
    public static WBSession getInstance() {
        synchronized (WBSession.class){
            if (mInstance == null) {
                mInstance = new WBSession();
            }
        }
        return mInstance;
    }

    /**
     * After release, the static reference is cleared so the next getInstance builds a fresh object
     * with empty buffers.
     */
    public void resetInstance() {
        release();
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * The flags cleared here are static, so every caller reading WBSession.isClassBegin and the
     * others sees them reset too.
     */
    public void release() {
        isRoomJoin = false;
        isClassBegin = false;
        isBigRoom = false;
        isParentRoomLecture = false;
        messageBuffer.clear();
        mWhiteboardCacheMap.clear();
    }

    /**
     * The varargs order is the contract with dispatchObserverCache, which casts by position; for
     * onRemoteMsg, ts and seq are autoboxed to Long at indexes 7 and 8 and isEarlier to Boolean at
     * index 10. It takes the same class lock as the replay loop.
     */
    private void addMessageToBuffer(int key, Object...msgs) {
        synchronized (WBSession.class){
            if (messageBuffer != null) {
                RoomCacheMessage cacheMessage = new RoomCacheMessage();
                cacheMessage.setKey(key);
                cacheMessage.setObjects(msgs);
                messageBuffer.add(cacheMessage);
            }
        }
    }

    /**
     * Replays queued callbacks first-in first-out under the class lock, removing each entry after
     * its handler returns; entries with an unknown key are dropped without action. If a handler
     * throws, that entry and the ones after it stay queued for the next dispatch.
     */
    private void dispatchObserverCache() {
        synchronized (WBSession.class){
            Iterator<RoomCacheMessage>  it = messageBuffer.iterator();
            while (it.hasNext()) {
                RoomCacheMessage cacheMessage = it.next();
                int key = cacheMessage.getKey();
                Object[] objects = cacheMessage.getObjects();
                switch (key) {
                    case onInitFileFilish:
                        doInitFileFilish();
                        break;
                    case onRemoteMsg:
                        // Indexes follow the onPubMsg argument order: 0 msgId through 6
                        // associatedMsgId, 7 ts, 8 seq, 9 extraData, 10 isEarlier.
                        doPubMsg((String)objects[0], (String)objects[1], (String)objects[2], (String)objects[3], (String)objects[4], (String)objects[5],
                                (String)objects[6], (Long)objects[7], (Long)objects[8], (String)objects[9], (Boolean)objects[10]);
                        break;
                    case onRemoteDelMsg:
                        doDelMsg((String)objects[0], (String)objects[1], (String)objects[2], (String)objects[3], (String)objects[4], (String)objects[5],
                                (Long)objects[6], (Long)objects[7], (String)objects[8]);
                        break;

                }
                // Removing only after the handler means an entry is consumed once it has been
                // handled.
                it.remove();
            }
        }
    }

    /**
     * Appends to the list for whiteboardId, creating the list when absent; for example, two state
     * messages for "docModule_42" before its window exists give a two-entry list, replayed in that
     * order.
     */
    public void addMsgCache(String whiteboardId, String key, Object... msgs) {
        synchronized (MultiWhiteboardManager.class) {
            if (mWhiteboardCacheMap == null) return;
            List<WhiteboardMsgCache> msgCaches = mWhiteboardCacheMap.get(whiteboardId);
            if (msgCaches == null) {
                msgCaches = new ArrayList<>();
            }
            WhiteboardMsgCache whiteboardMsgCache = new WhiteboardMsgCache();
            whiteboardMsgCache.setKey(key);
            whiteboardMsgCache.setMsg(msgs);

            msgCaches.add(whiteboardMsgCache);

            mWhiteboardCacheMap.put(whiteboardId, msgCaches);
        }
    }

    /**
     * Replays and empties the list for one window, then removes its map entry; a window with
     * nothing cached returns at once.
     */
    public void dispatchMsgCache(String whiteboardId) {
        synchronized (MultiWhiteboardManager.class){
            List<WhiteboardMsgCache> msgCaches = mWhiteboardCacheMap.get(whiteboardId);
            if (msgCaches == null) return;
            Iterator<WhiteboardMsgCache> it = msgCaches.iterator();
            while (it.hasNext()) {
                WhiteboardMsgCache msgCache = it.next();
                String key = msgCache.getKey();
                switch (key) {
                    case "MoreWhiteboardState":
                        // Element 0 is the original inList flag and element 1 the state JSON, so
                        // the replay takes the same branch the live message would have.
                        acceptMoreWhiteboardState((Boolean) msgCache.getMsg()[0], Tools.objectToJsonObject(msgCache.getMsg()[1]));
                        break;
                }
                it.remove();
            }
            mWhiteboardCacheMap.remove(whiteboardId);
        }
    }

    /**
     * Passes the local user's role and nickname to LogPoint. It does not set isRoomJoin; buffered
     * messages still wait for initWhiteSucess.
     */
    @Override
    public void onRoomJoined(String channelId, String userId) {
        // 把角色和昵称传入到日志上传对象中
        RoomUser myself = CHRoomInterface.getInstance().getMySelf();
        if (myself != null) {
            LogPoint.getInstance().setUserInfo(myself.role, myself.nickName);
        }
    }

    @Override
    public void onRoomLeaved() {

    }

    @Override
    public void onConnectionStateChanged(int states) {
    }

    @Override
    public void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId,
                         String associatedMsgId, long ts, long seq, String extraData, boolean isEarlier) {
        // Every message is queued, even when ready, so a flush replays any older buffered messages
        // ahead of this one and order is kept.
        addMessageToBuffer(onRemoteMsg, msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isEarlier);
        if (isRoomJoin) {
            dispatchObserverCache();
        }
    }

    @Override
    public void onDelMsg(String msgId, String msgName, String fromId, String toid, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData) {
        addMessageToBuffer(onRemoteDelMsg, msgId, msgName, fromId, toid, associatedUserId, associatedMsgId, ts, seq, extraData);
        if (isRoomJoin) {
            dispatchObserverCache();
        }
    }

    //已经初始化了doc工程
    @Override
    public void onInitFileFilish() {
        // Like onPubMsg, the init event waits in the queue until initWhiteSucess has run.
        addMessageToBuffer(onInitFileFilish);
        if (isRoomJoin) {
            dispatchObserverCache();
        }
    }

    @Override
    public void onAddDoc(ShareDoc doc) {
        // In multi-whiteboard mode each added document gets its own window named "docModule_" plus
        // its file id (file id 42 gives "docModule_42"); otherwise it opens in the single
        // "default" window.
        if(RoomControler.isMultiWhiteboard()){
            String instanceId = "docModule_" + doc.getFileid();
            MultiWhiteboardManager.getInstance().createWhiteBoard(instanceId, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, doc.getFileid());
            // Only when the local user's role equals 2 is the new instance marked for student
            // signaling.
            if (CHRoomInterface.getInstance().getMySelf().role == 2) {
                MultiWhiteboardManager.getInstance().setSendStudentSignaling(instanceId);
            }
            MultiWhiteboardManager.getInstance().openDoc(instanceId, doc.getFileid(), isClassBegin);
        }else{
            MultiWhiteboardManager.getInstance().openDoc("default", doc.getFileid(), isClassBegin);
        }
    }

    @Override
    public void onRoomRejoined(String roomID, String nickname) {
    }

    @Override
    public void onError(int i, String s) {

    }

    @Override
    public void onRemoveDoc(String fileId) {
        // 被删除的文档处理信息，
        if (mIWBStateCallBack != null){
            // The callback is optional; without one, removal is ignored here.
            mIWBStateCallBack.onRoomDocChange();
        }
    }

    /**
     * Optional listener for document events; every use checks it for null.
     */
    private IWBStateCallBack mIWBStateCallBack;

    public void setIWBStateCallBack(IWBStateCallBack stateCallBack) {
        this.mIWBStateCallBack = stateCallBack;
    }

    private void doInitFileFilish(){
        // The "default" window with file id "0" is created first so single-window openDoc calls
        // have a target; acceptSignalingClassBegin treats file id "0" as this default window.
        MultiWhiteboardManager.getInstance().createWhiteBoard("default", DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, "0");
        // 文档初始化完成，打开第一个文档
        ArrayList<ShareDoc> docArrayList = GardaVexWhiteBoardKit.getInstance().getAllDocinfo();
        ShareDoc shareDoc = null;
        if(docArrayList != null && docArrayList.size() > 0){
            // Every warm-video document is reported; each type 1 document is cloned and stored as
            // the default, so with several type 1 documents the last one wins.
            for(ShareDoc doc : docArrayList){
                if(doc.isWarmvideo()){
                    if (mIWBStateCallBack != null){
                        mIWBStateCallBack.setWarmVideo(doc);
                    }
                }
                if(doc.getType() == 1 ){//白板
                    shareDoc = doc.clone();
                    MultiWhiteboardManager.getInstance().setDefaultFileDoc(shareDoc);
                }
            }
        }
        // The default document is opened only before class has begun; once ClassBegin has been
        // handled, this step is skipped.
        if(shareDoc != null && !isClassBegin){
            if(RoomControler.isMultiWhiteboard()){
                String instanceId = "docModule_" + shareDoc.getFileid();
                // In multi-whiteboard mode the default document gets its own "docModule_" window,
                // created with true as its third argument, and is opened without class-begin
                // state.
                MultiWhiteboardManager.getInstance().createWhiteBoard(instanceId, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, true, shareDoc.getFileid());
                MultiWhiteboardManager.getInstance().openDoc(instanceId, shareDoc.getFileid(), false);
            }else{
                MultiWhiteboardManager.getInstance().openDoc("default", shareDoc.getFileid(), false);
            }
            if (mIWBStateCallBack != null){
                mIWBStateCallBack.onDefaultDoc(shareDoc);
            }
            MultiWhiteboardManager.getInstance().addOpenDocList(shareDoc);
        }
    }

    //白板初始化成功后，分发缓存的消息
    public void initWhiteSucess(){
        // The flag is set before the flush so callbacks arriving during or after it are dispatched
        // immediately instead of waiting in the queue.
        isRoomJoin = true;
        dispatchObserverCache();
    }

    // 对外表现接口，信令接口的处理
    private void doPubMsg(String msgId, String msgName, String fromId, String toId, String data,
                          String associatedUserId, String associatedMsgId, long ts, long seq,
                          String extraData, boolean isEarlier){
        // 首先需要对该消息进行解析
        JSONObject jsonObject = Tools.objectToJsonObject(data);
        switch (msgName) {
            case "ClientNotice_ParentRoomLecture":
                isParentRoomLecture = true;
                break;
            // Both names start class the same way; isEarlier tells acceptSignalingClassBegin
            // whether this is an initial or delayed message.
            case "ClassBegin":
            case "GroupRoomBegin":
                isClassBegin = true;
                acceptSignalingClassBegin(isEarlier);
                break;
            case "BigRoom":
                // 进入大班课
                isBigRoom = true;
                break;
            case "MoreWhiteboardGlobalState":
                acceptMoreWhiteboardGlobalState(isEarlier, jsonObject);
                break;
            case "MoreWhiteboardState":
                //一个窗口的状态变化|初始化|延迟消息|插入文档后的同步消息
                acceptMoreWhiteboardState(isEarlier, jsonObject);
                break;
            case "CreateMoreWB":
                //创建一个新窗口（初始化已有窗口/插入新窗口）
                String instanceId = Tools.optString(jsonObject, "instanceId");
                JSONObject fileInfo = jsonObject.optJSONObject("fileInfo");
                RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                // This return leaves doPubMsg entirely, so no NoticeManager notification is posted
                // for a CreateMoreWB without fileInfo or before the local user is known.
                if (fileInfo == null || mySelf == null) return;
                //提前插入为多窗口文档列表
                String myselfID = mySelf.peerId;
                //初始化、延迟消息、或者来自自己操作的，则显示在文档列表里
                if (isEarlier || (!TextUtils.isEmpty(myselfID) && !TextUtils.isEmpty(fromId) && fromId.equals(myselfID))) {
                    MultiWhiteboardManager.getInstance().addInListDoc(instanceId);
                }

                String filetype = Tools.optString(fileInfo, "filetype");
                String fileid = Tools.optString(fileInfo, "fileid");
                // Passes true as the third argument only when the room type equals 4.
                MultiWhiteboardManager.getInstance().createWhiteBoard(instanceId, DocumentUtil.documentType(filetype), RoomInfo.getInstance().getRoomType() == 4, fileid);
                // Order matters: the window must exist first, then the state carried in the
                // creation message is applied, and only then are the state messages cached for
                // this instanceId replayed, so they land on top of the creation state.
                conversionMoreStatus(jsonObject, isEarlier);
                dispatchMsgCache(instanceId);
                break;
            case "VideoWhiteboard":
                //插入视频半透明白板
                if(RoomControler.isMultiWhiteboard()){
                    MultiWhiteboardManager.getInstance().pubVideoWhiteboard();
                }
                break;
        }

        //抛出到外部会议页面或tab
        NoticeManager.getInstance().postNotificationName(
                onRemoteMsg,
                msgId,
                msgName,
                ts,
                seq,
                data,
                isEarlier,
                fromId,
                associatedMsgId,
                associatedUserId);
    }

    /**
     * Builds a state object with explicit defaults: missing x and y become 0 and missing width and
     * height become 1.0, so a creation message without geometry yields a window at scale origin
     * (0, 0) with scale size 1.0 by 1.0. The inList argument is the message's isEarlier flag.
     */
    private void conversionMoreStatus(JSONObject jsonObject, boolean inList){
        JSONObject data = new JSONObject();
        try {
            data.put("type", Tools.optString(jsonObject, "type"));
            data.put("small", jsonObject.optBoolean("small"));
            data.put("full", jsonObject.optBoolean("full"));
            data.put("x", jsonObject.optDouble("x", 0));
            data.put("y", jsonObject.optDouble("y", 0));
            data.put("width", jsonObject.optDouble("width", 1.0));
            data.put("height", jsonObject.optDouble("height", 1.0));
            data.put("instanceId", Tools.optString(jsonObject, "instanceId"));
            acceptMoreWhiteboardState(inList, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //删除某条信令
    private void doDelMsg(String msgId, String msgName, String fromId, String toid,
                          String associatedUserId, String associatedMsgId,
                          long ts, long seq, String extraData){
        Tools.objectToString(extraData);
        CHRoomInterface.getInstance().getUser(fromId);

        // Names not listed keep key -1: no local state changes, but the deletion is still posted
        // to NoticeManager.
        int key = -1;
        switch (msgName){
            case "ClassBegin":
                key = 0; //下课
                break;
            case "BigRoom":
                key = 1;
                break;
            case "CreateMoreWB":
                key = 2;
                break;
            case "VideoWhiteboard":
                key = 3;
                break;
            case "ClientNotice_ParentRoomLecture":
                key = 4;
                break;
        }

        switch (key){
            case 0:
                isClassBegin = false;
                break;
            case 1:
                isBigRoom = false;
                break;
            case 2:
                // The window to close is derived from the deleted message's id, not from its data.
                String instanceId = DocumentUtil.getInstanceIdFromDelMsgId(msgId);
                MultiWhiteboardManager.getInstance().closeWindow(instanceId);
                break;
            case 3:
                //删除视频半透明白板
                if(RoomControler.isMultiWhiteboard()){
                    MultiWhiteboardManager.getInstance().delVideoWhiteboard();
                }
                break;

            case 4:
                isParentRoomLecture = false;
                break;
        }

        // 抛出到外部会议页面或者其他tab
        NoticeManager.getInstance().postNotificationName(
                onRemoteDelMsg,
                msgId,
                msgName,
                fromId,
                toid,
                associatedUserId,
                associatedMsgId,
                ts,
                seq,
                extraData);
    }

    private void acceptSignalingClassBegin(boolean inList){
        // 这里开始了上课，则处理多文档的逻辑
        RoomUser myself = CHRoomInterface.getInstance().getMySelf();
        // For role 0, an initial or delayed ClassBegin closes the default document's window unless
        // its file id is "0" (file id 42 closes "docModule_42"), while a live ClassBegin calls
        // classBegin; every other role, or an unknown local user, closes all windows except
        // whiteboard and media. acceptClassBegin runs in every case.
        if (myself != null && myself.role == 0) {
            if (inList) {
                ShareDoc doc = MultiWhiteboardManager.getInstance().getDefaultFileDoc();
                if (doc != null && !doc.getFileid().equals("0")) {
                    String instanceId = "docModule_" + doc.getFileid();
                    MultiWhiteboardManager.getInstance().closeWindow(instanceId);
                }
            } else {
                MultiWhiteboardManager.getInstance().classBegin();
            }
        } else {
            MultiWhiteboardManager.getInstance().closeAllWindowExcludeWhiteboardAndMedia();
        }
        MultiWhiteboardManager.getInstance().acceptClassBegin();
    }

    // 处理其他白板窗口的位置及显示状态
    private void acceptMoreWhiteboardGlobalState(boolean inList, JSONObject jsonObject){
        // A missing or unparsable payload is ignored.
        if (jsonObject == null) return;

        String type = Tools.optString(jsonObject, "type");
        String instanceId = Tools.optString(jsonObject, "instanceId");
        Tools.getFileIdFromInstanceId(instanceId);
        JSONArray sort = jsonObject.optJSONArray("sort"); //窗口id排序
        boolean hideAll = jsonObject.optBoolean("hideAll");
        // For initial or delayed state, visibility is applied on visibleToggle and the sort order
        // is always passed to focusWindows, even when absent; live messages apply only the change
        // named by type, and sort only when present, then refresh the layout.
        if (inList) {
            if ("visibleToggle".equals(type)) {
                MultiWhiteboardManager.getInstance().minAllWindow(hideAll);
            }
            MultiWhiteboardManager.getInstance().focusWindows(sort);
        } else {
            if ("visibleToggle".equals(type)) {
                MultiWhiteboardManager.getInstance().minAllWindow(hideAll);
            } else if ("sort".equals(type) && sort != null) {
                MultiWhiteboardManager.getInstance().focusWindows(sort);
            }
            MultiWhiteboardManager.getInstance().updateWindows();
        }
    }



    // 处理其他白板窗口的位置及显示状态
    // 这里处理消息之后的问题
    //@param inList 是否是消息缓存:true是消息缓存，false是远端消息
    private void acceptMoreWhiteboardState(boolean inList, JSONObject jsonObject){
        // Missing payloads are ignored, so no state is cached for them.
        if (jsonObject == null) return;

        String type = Tools.optString(jsonObject, "type");
        String instanceId = Tools.optString(jsonObject, "instanceId");
        boolean small = jsonObject.optBoolean("small");
        boolean full = jsonObject.optBoolean("full");
        // optDouble without a fallback returns NaN for a missing key; conversionMoreStatus
        // supplies explicit values so its generated state never has NaN geometry.
        double x = jsonObject.optDouble("x");
        double y = jsonObject.optDouble("y");
        double width = jsonObject.optDouble("width");
        double height = jsonObject.optDouble("height");

        // 首先判断当前父布局内是否已经存在instanceId的view
        //判断当前是否存在对应instanceId的BasicWhiteboardView，不存在则缓存消息
        if(!MultiWhiteboardManager.getInstance().getWhiteBoardViewItems().containsKey(instanceId)){
            addMsgCache(instanceId, "MoreWhiteboardState", inList, jsonObject);
            return;
        }
        //初始化或延迟
        if(inList || "init".equals(type)){
            boolean isAnimation = small || full;
            MultiWhiteboardManager.getInstance().maxWindow(instanceId, full);
            MultiWhiteboardManager.getInstance().moveWindowOfScale(instanceId, new double[]{x, y}, isAnimation);
            MultiWhiteboardManager.getInstance().setViewSizeOfScale(instanceId, new double[]{width, height}, isAnimation);
            if(small){
                MultiWhiteboardManager.getInstance().minWindow(instanceId, small);
            }
            MultiWhiteboardManager.getInstance().focus(instanceId);
        }else{
            // A resize with zero width or height is ignored, so the window keeps its previous
            // size.
            if ("resize".equals(type) && width != 0 && height != 0) {
                MultiWhiteboardManager.getInstance().setViewSizeOfScale(instanceId, new double[]{width, height}, false);
            } else if ("drag".equals(type)) {
                MultiWhiteboardManager.getInstance().moveWindowOfScale(instanceId, new double[]{x, y}, false);
            } else if ("small".equals(type)) {
                // Minimizing and maximizing animate the size and position to the given values
                // before switching the window state.
                MultiWhiteboardManager.getInstance().setViewSizeOfScale(instanceId, new double[]{width, height}, true);
                MultiWhiteboardManager.getInstance().moveWindowOfScale(instanceId, new double[]{x, y}, true);
                MultiWhiteboardManager.getInstance().minWindow(instanceId, small);
            } else if ("full".equals(type)) {
                MultiWhiteboardManager.getInstance().setViewSizeOfScale(instanceId, new double[]{width, height}, true);
                MultiWhiteboardManager.getInstance().moveWindowOfScale(instanceId, new double[]{x, y}, true);
                MultiWhiteboardManager.getInstance().maxWindow(instanceId, full);
            }
            // Every live state change ends with a layout refresh and focus on the changed window.
            MultiWhiteboardManager.getInstance().updateWindows();
            MultiWhiteboardManager.getInstance().focus(instanceId);
        }
    }
}
