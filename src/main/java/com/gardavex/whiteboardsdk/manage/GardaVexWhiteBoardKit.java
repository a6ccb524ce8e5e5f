/*
 * Keeps two maps keyed by id: shared documents by file id, and WhiteBoard objects by board or
 * source instance id. It routes work between the app, the room manager singleton and those boards.
 * Public calls such as joinRoom, pubMsg, delMsg and deleteDocument hand off to GardaVexRoomManage,
 * while shape, page, reload and address calls look up the matching board and pass the data on.
 * Document add and remove both go through onRoomFileChange, which updates the document map and
 * notifies the observer stored by initWhiteSDK.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.utils.OkhttpUtils;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the whiteboard SDK. It keeps the known shared documents and the boards, and
 * forwards room actions to GardaVexRoomManage. Room messages that reach a board id with no board
 * yet create a board for it.
 */
public class GardaVexWhiteBoardKit {
    /**
     * Passed unchanged as the third argument of SharePadMgr.init on every initWhiteSDK call.
     */
    private static final boolean isConfig = true;
    private GardaVexWhiteBoardObserver mWhiteBoardListener;
    /**
     * File id to document. addDocList fills it and onRoomFileChange removes from it; a repeated
     * file id replaces the earlier entry.
     */
    private ConcurrentHashMap<String, ShareDoc> mAllDocDatas = new ConcurrentHashMap<>();
    /**
     * Board id to board. The concurrent map lets the reload loops iterate while boards are being
     * added by message handlers.
     */
    private ConcurrentHashMap<String, WhiteBoard> mWhiteBoardViewItems = new ConcurrentHashMap<>();
    private static GardaVexWhiteBoardKit mInstance;
    /**
     * Refilled in place by getAllDocinfo, so every caller gets this same list object and an
     * earlier result changes on the next call.
     */
    private ArrayList<ShareDoc> mDocs = new ArrayList<>();
    public static final String SDKVERSION = "2.0.4";

    /**
     * The whole check-and-create runs under the class lock. After destroyInstance clears
     * mInstance, the next call builds a fresh kit with empty maps.
     */
    public static GardaVexWhiteBoardKit getInstance() {
        synchronized (GardaVexWhiteBoardKit.class) {
            if (mInstance == null) {
                mInstance = new GardaVexWhiteBoardKit();
            }
            return mInstance;
        }
    }


    /**
     * The observer kept here is the one onRoomFileChange notifies; document changes before this
     * call reach no listener.
     */
    public void initWhiteSDK(Context context, String appid, GardaVexWhiteBoardObserver mObserver) {
        mWhiteBoardListener = mObserver;
        SharePadMgr.getInstance().init(context, appid, isConfig, mObserver);
    }


    /**
     * An empty channel name or uid is dropped without any callback; an empty user name is passed
     * through.
     */
    public void joinRoom(String channelName, String userName, String uid) {
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(uid)) {
            return;
        }
        GardaVexRoomManage.getInstance().joinRoom(channelName, userName, uid);
    }


    public void leaveRoom() {
        GardaVexRoomManage.getInstance().leaveRoom();
    }

    /**
     * Returns null only when the view is null. An empty board id becomes "default", so
     * createWhiteBoard(a, v, "") twice yields one "default" board. The second call attaches the
     * view again only if that board reports isShow() false.
     */
    public WhiteBoard createWhiteBoard(Activity activity, WhiteBoardView mWhiteBoardView, String boardId) {
        if (mWhiteBoardView == null) {
            return null;
        }
        WhiteBoard mBoard;
        if (TextUtils.isEmpty(boardId)) {
            boardId = "default";
            if (mWhiteBoardViewItems.containsKey(boardId)) {
                mBoard = mWhiteBoardViewItems.get(boardId);
                // A board that is already showing is returned as is, and the view passed in is not
                // attached to it.
                if (!mBoard.isShow()) {
                    mBoard.createWhiteBoard(activity, mWhiteBoardView);
                }
            } else {
                mBoard = new WhiteBoard(boardId);
                mBoard.createWhiteBoard(activity, mWhiteBoardView);
                mWhiteBoardViewItems.put(boardId, mBoard);
            }
        } else {
            if (mWhiteBoardViewItems.containsKey(boardId)) {
                mBoard = mWhiteBoardViewItems.get(boardId);
                if (!mBoard.isShow()) {
                    mBoard.createWhiteBoard(activity, mWhiteBoardView);
                }
            } else {
                mBoard = new WhiteBoard(boardId);
                mBoard.createWhiteBoard(activity, mWhiteBoardView);
                mWhiteBoardViewItems.put(boardId, mBoard);
            }
        }
        return mBoard;
    }



    /**
     * An unknown or empty id does nothing; otherwise the board's view is torn down before the
     * board leaves the map.
     */
    public void destroyWhiteboard(String mInstanceID) {
        if (TextUtils.isEmpty(mInstanceID)) {
            return;
        }
        WhiteBoard mBoard = mWhiteBoardViewItems.get(mInstanceID);
        if (mBoard != null) {
            mBoard.destroyView();
            mWhiteBoardViewItems.remove(mInstanceID);
        }
    }


    void addDocList(ShareDoc mData) {
        if (mData == null){
            return;
        }
        mAllDocDatas.put(mData.getFileid(), mData);
    }

    ConcurrentHashMap<String, ShareDoc> getAllDocDatas() {
        return mAllDocDatas;
    }

  
    /**
     * Returns null rather than an empty list when no document is known. The order follows the
     * map's iteration, not the order the documents were added.
     */
    public ArrayList<ShareDoc> getAllDocinfo() {
        if (mAllDocDatas.size() > 0) {
            mDocs.clear();
            for (ShareDoc mShareDoc : mAllDocDatas.values()) {
                mDocs.add(mShareDoc);
            }
            return mDocs;
        }
        return null;
    }

  
    public ShareDoc getDocinfoByid(String fileid) {
        if (!TextUtils.isEmpty(fileid)) {
            if (mAllDocDatas.containsKey(fileid)) {
                return mAllDocDatas.get(fileid);
            }
        }
        return null;
    }

 
    /**
     * Unlike getDocinfoByid, an empty id is still looked up, and only null is rejected.
     */
    public WhiteBoard getWhiteBoard(String mWbSourceInstanceId) {
        if (mWbSourceInstanceId == null) {
            return null;
        }
        return mWhiteBoardViewItems.get(mWbSourceInstanceId);
    }

  
    public void pubMsg(String msgName, String msgID, String toID, String data, boolean save, String inMsgID, String inAssUsrID, String extraData) {
        GardaVexRoomManage.getInstance().pubMsg(msgName, msgID, toID, data, save, inMsgID, inAssUsrID, extraData);
    }

  
    public void delMsg(String msgName, String msgId, String toID) {
        GardaVexRoomManage.getInstance().delMsg(msgName, msgId, toID, "");
    }

 
    /**
     * Packager.pageSendData builds the broadcast and "isDel" is set on it; if that throws, msg
     * stays null and nothing is sent or removed. Documents with getIsContentDocument() == 1 are
     * broadcast and dropped at once. Any other document is removed only after the server's
     * delroomfile call replies with code 0.
     */
    public void deleteDocument(String mFileId) {
        if (TextUtils.isEmpty(mFileId)) {
            return;
        }
        if (mAllDocDatas.containsKey(mFileId)) {
            final ShareDoc mShareDoc = mAllDocDatas.get(mFileId);
            JSONObject msg = null;
            try {
                msg = Packager.pageSendData(mShareDoc);
                msg.put("isDel", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (msg == null)
                return;
            if (mShareDoc.getIsContentDocument() == 1) {
                GardaVexRoomManage.getInstance().pubMsg("DocumentChange", "DocumentChange", MsgType.__allExceptSender.name(), msg.toString(), false, null, null);
                onRoomFileChange(mShareDoc, true, true);
                return;
            }
            // Built from the room manager's protocol, server and port, so those must be set, for
            // example by joining a room, before a deletion.
            final String url = GardaVexRoomManage.getInstance().getProtocol() + GardaVexRoomManage.getInstance().getServer() + ":" + GardaVexRoomManage.getInstance().getPort() + "/ClientAPI/delroomfile";
            FormBody mFormBody = new FormBody.Builder().add("serial", GardaVexRoomManage.getInstance().getSerial()).add("fileid", mFileId).build();
            final Request request = new Request.Builder().url(url).post(mFormBody).build();
            // Copied into a final local so the anonymous callback can read it.
            final JSONObject finalMsg = msg;
            OkhttpUtils.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {}

                @Override
                public void onResponse(Call call, Response response) {
                    // Only code 0, the server's deletion, is broadcast and removes the document
                    // here; any other reply keeps it.
                    try {
                        // Runs on an OkHttp worker thread, so onRemoveDoc from this path reaches
                        // the observer off the main thread. A reply that is not JSON, or has no
                        // "code", is caught and keeps the document.
                        String string = response.body().string();
                        JSONObject mJson = new JSONObject(string);
                        int code = mJson.getInt("code");
                        mJson.optString("msg");
                        if (code == 0) {
                            Log.e("LogPoint", "Success");
                            GardaVexRoomManage.getInstance().pubMsg("DocumentChange", "DocumentChange", MsgType.__allExceptSender.name(), finalMsg.toString(), false, null, null);
                            onRoomFileChange(mShareDoc, true, true);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

  
    public void setNickname(String nickname) {
        if (!TextUtils.isEmpty(nickname)) {
            GardaVexRoomManage.getInstance().setNickname(nickname);
        }
    }


    /**
     * Resets the collaborating singletons first, then drops this instance; its document and board
     * maps go with it.
     */
    public void destroyInstance() {
        SharePadMgr.getInstance().resetInstance();
        LogPoint.getInstance().resetInstance();
        GardaVexRoomManage.getInstance().destroy();
        if (mInstance != null) {
            mInstance = null;
        }
    }


    /**
     * Targets the board keyed by the document's source instance id and creates and registers one
     * if needed. The download call is made before the new board is put in the map.
     */
    void showPage(ShareDoc mDoc) {
        if (mDoc != null) {
            WhiteBoard mWb = mWhiteBoardViewItems.get(mDoc.getSourceInstanceId());
            if (mWb != null) {
                mWb.DownLoadFile(mDoc, 0);
            } else {
                mWb = new WhiteBoard(mDoc.getSourceInstanceId());
                mWb.DownLoadFile(mDoc, 0);
                mWhiteBoardViewItems.put(mDoc.getSourceInstanceId(), mWb);
            }
        }
    }

  
    /**
     * Static, so it is shared by every kit instance and holds the sequence number of the most
     * recent setShapeActionPub call.
     */
    public static long mSeq;

    /**
     * The sequence is recorded even when whiteboardID is empty and the message itself is then
     * dropped.
     */
    void setShapeActionPub(JSONObject msg, String id, String toID, boolean associatedMsgID, long seq) {
        if (msg == null)
            return;
        mSeq = seq;
        String wid = Tools.optString(msg, "whiteboardID");
        if (!TextUtils.isEmpty(wid)) {
            WhiteBoard mWb = mWhiteBoardViewItems.get(wid);
            if (mWb != null) {
                mWb.acceptPubSharpsChange(msg, id, toID, associatedMsgID, seq);
            } else {
                mWb = new WhiteBoard(wid);
                mWb.acceptPubSharpsChange(msg, id, toID, associatedMsgID, seq);
                mWhiteBoardViewItems.put(wid, mWb);
            }
        }

    }

   
    /**
     * Reads whiteboardID with msg.optString rather than Tools.optString; an empty id drops the
     * message.
     */
    void setShapeActionDel(JSONObject msg, String id, String fromID, long ts) {
        if (msg == null)
            return;
        String wid = msg.optString("whiteboardID");
        if (!TextUtils.isEmpty(wid)) {
            WhiteBoard mWb = mWhiteBoardViewItems.get(wid);
            if (mWb != null) {
                mWb.acceptDelSharpsChange(msg, id, fromID, ts);
            } else {
                mWb = new WhiteBoard(wid);
                mWb.acceptDelSharpsChange(msg, id, fromID, ts);
                mWhiteBoardViewItems.put(wid, mWb);
            }
        }
    }

    
    /**
     * With isDocDel the entry whose key equals the file id is removed, otherwise the document is
     * added. isOnChagne false updates the map without notifying. onRemoveDoc fires whether or not
     * an entry was actually removed.
     */
    public void onRoomFileChange(ShareDoc mShareDoc, boolean isDocDel, boolean isOnChagne) {
        if (mShareDoc == null) {
            return;
        }
        if (isDocDel) {
            String fileid = mShareDoc.getFileid();
            if (TextUtils.isEmpty(fileid) || mAllDocDatas.containsKey(fileid)) {
                for (String key : mAllDocDatas.keySet()) {
                    if (key.equals(fileid)) {
                        mAllDocDatas.remove(key);
                        break;
                    }
                }
            }
            if (mWhiteBoardListener != null && isOnChagne) {
                mWhiteBoardListener.onRemoveDoc(mShareDoc.getFileid());
            }
        } else {
            addDocList(mShareDoc);
            if (mWhiteBoardListener != null && isOnChagne) {
                mWhiteBoardListener.onAddDoc(mShareDoc);
            }
        }
    }

   
    /**
     * optString yields an empty string, not null, for a missing key, so such a message is looked
     * up under "". Unlike shape actions, an unknown id creates no board.
     */
    void repeaterH5(JSONObject msg, String msgName) {
        if (msg == null)
            return;
        String sourceInstanceId = msg.optString("sourceInstanceId");
        if (sourceInstanceId != null) {
            WhiteBoard mNativeBoard = mWhiteBoardViewItems.get(sourceInstanceId);
            if (mNativeBoard != null) {
                mNativeBoard.repeaterH5(msg, msgName);
            }
        }
    }

   
    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public void uploadRoomFile(File f, Context mContext) {
        FileManage.uploadImage(f, (Activity) mContext);
    }

    public String getVersion() {
        return SDKVERSION;
    }

    /**
     * Moves the message's address to the front of the room manager's address list, in place. For
     * example, [A,B,C] with C becomes [C,B,A], and with a new address D becomes [D,A,B,C]. Every
     * board then gets the message and reloads its current document. If the list is null or empty,
     * nothing is reordered and no board reloads.
     */
    void reloadAllDoc(JSONObject msg, String msgName) {
        if (msg != null) {
            String address = msg.optString("address");
            if (!TextUtils.isEmpty(address)) {
                ArrayList<String> mAddrs = GardaVexRoomManage.getInstance().getDocAddress();
                if (mAddrs != null && mAddrs.size() > 0) {
                    boolean isHave = false;
                    int index = -1;
                    for (int i = 0; i < mAddrs.size(); i++) {
                        if (address.equals(mAddrs.get(i))) {
                            isHave = true;
                            index = i;
                            break;
                        }
                    }
                    if (isHave) {
                        Collections.swap(mAddrs, 0, index);
                    } else {
                        mAddrs.add(0, address);
                    }
                    if (mWhiteBoardViewItems != null) {
                        Set<String> set = mWhiteBoardViewItems.keySet();
                        Iterator<String> iterator = set.iterator();
                        while (iterator.hasNext()) {
                            String next = iterator.next();
                            WhiteBoard mWb = mWhiteBoardViewItems.get(next);
                            if (mWb != null) {
                                // Logged once per board, so three boards produce three identical
                                // event uploads and log lines.
                                LogPoint.getInstance().eventUploading(EventType.courseware_line, "课件线路切换", address);
                                GardaVexRoomManage.getInstance().logMessage(EventType.courseware_line.name(), "课件线路切换" + msg.toString());
                                mWb.repeaterH5(msg, msgName);
                                mWb.reloadCurrDocument();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads only the board named by the message's instanceId; an unknown id is ignored.
     */
    protected void changeSelfReloadStatus(JSONObject msg) {
        if (msg != null) {
            String instanceId = msg.optString("instanceId");
            if (!TextUtils.isEmpty(instanceId)) {
                if (mWhiteBoardViewItems.containsKey(instanceId)) {
                    WhiteBoard mBoard = mWhiteBoardViewItems.get(instanceId);
                    if (mBoard != null) {
                        mBoard.reloadCurrDocument();
                    }
                }
            }
        }
    }


    protected void reloadAllDoc() {
        if (mWhiteBoardViewItems != null) {
            Set<String> set = mWhiteBoardViewItems.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                WhiteBoard mWb = mWhiteBoardViewItems.get(next);
                if (mWb != null) {
                    mWb.reloadCurrDocument();
                }
            }
        }
    }

    /**
     * Passes the same address string and serial to every registered board; with no boards, nothing
     * happens.
     */
    public void onDocAddr(String addr, String serial) {
        if (mWhiteBoardViewItems != null) {
            Set<String> set = mWhiteBoardViewItems.keySet();
            Iterator<String> iterator = set.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                WhiteBoard mWb = mWhiteBoardViewItems.get(next);
                if (mWb != null) {
                    mWb.onDocAddr(addr, serial);
                }
            }
        }
    }

}
