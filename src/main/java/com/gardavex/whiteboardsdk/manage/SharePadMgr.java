/*
 * Relays room events to an app-supplied observer and to the whiteboard kit, moving each callback
 * onto the main thread first. init stores the observer, creates a Handler on the application's
 * main looper, initialises the room manager and registers this object as its whiteboard listener,
 * so it must run before events are expected. Most callbacks wrap their work in RunOnUIThread.
 * Message callbacks are routed by name: document, page, shape, line and H5 action messages go to
 * the whiteboard kit, and the rest are forwarded to the observer. resetInstance drops the
 * singleton and the handler, after which RunOnUIThread runs tasks directly on whatever thread
 * calls it.
 */
package com.gardavex.whiteboardsdk.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.listener.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.utils.Tools;

import org.json.JSONObject;

public class SharePadMgr implements OnWhiteBoardListener {
    /**
     * Volatile because RunOnUIThread reads it outside the lock before deciding whether to post.
     */
    private volatile static Handler mApplicationHandler = null;
    /**
     * Guards the post in RunOnUIThread against resetInstance clearing the handler at the same
     * moment.
     */
    private final static Object mLock = new Object();

    /**
     * Only ever set to true in this class; read through isHistoryDataReady.
     */
    private boolean mHistoryDataReady;
    private String mAppId;
    private GardaVexWhiteBoardObserver mGardaVexWhiteBoardObserver;

    private static SharePadMgr mInstance;

    /**
     * After resetInstance clears mInstance, the next call creates a new object whose observer,
     * handler and app id are unset until init is called on it again.
     */
    public static SharePadMgr getInstance() {
        synchronized (SharePadMgr.class) {
            if (null == mInstance) {
                mInstance = new SharePadMgr();
            }
            return mInstance;
        }
    }

    /**
	 * Run task on UI thread.
	 * 
	 * @param runnable
	 *            runnable of the task.
     */
    static void RunOnUIThread(Runnable runnable) {
        // Tasks are posted only when a handler exists and the caller is off the main thread; on
        // the main thread, or with no handler, they run inline at once. The handler is checked
        // again under mLock because resetInstance may clear it in between, in which case the task
        // is dropped.
        if (mApplicationHandler != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            synchronized (mLock) {
                if (mApplicationHandler != null) {
                    mApplicationHandler.post(runnable);
                }
            }
        } else {
            runnable.run();
        }
    }
    public void init(Context context, String appId, boolean isConfig, GardaVexWhiteBoardObserver listener) {
        mGardaVexWhiteBoardObserver = listener;
        // Using the application context's main looper lets any thread post UI work without holding
        // an Activity.
        mApplicationHandler = new Handler(context.getApplicationContext().getMainLooper());
        mAppId = appId;
        GardaVexRoomManage.getInstance().init(context.getApplicationContext(), appId, isConfig);
        // Registration comes last so that the observer, handler and app id are already set when
        // the first event arrives.
        GardaVexRoomManage.getInstance().registerWhiteBoardObserver(this);
    }

    public void resetInstance() {
        if (null != mInstance) {
            mInstance = null;
        }
        synchronized (mLock) {
            if (mApplicationHandler != null) {
                // Passing null removes every pending posted task, so queued events are not
                // delivered after a reset.
                mApplicationHandler.removeCallbacksAndMessages(null);
            }

            mApplicationHandler = null;
        }
    }

    @Override
    public void onRoomJoined(final String channelId, final String uid) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onRoomJoined(channelId, uid);
                }
            }
        });
    }

    @Override
    public void onRoomLeaved() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onRoomLeaved();
                }
            }
        });
    }

    @Override
    public void onRoomRejoined(final String channelId, final String uid) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Documents are reloaded before the observer hears about the rejoin.
                GardaVexWhiteBoardKit.getInstance().reloadAllDoc();
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onRoomRejoined(channelId, uid);
                }
            }
        });
    }

    @Override
    public void onError(final int errorCode, final String errMsg) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onError(errorCode, errMsg);
                }
            }
        });
    }
    @Override
    public void onFileList(final Object object) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                LogPoint.getInstance().setRoomInfo(mAppId,"2.0.4");
                // The courseware list is handed to the packager before the observer is told that
                // initial files are ready.
                Packager.AddCourseware(object);
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onInitFileFilish();
                }
            }
        });


    }

    @Override
    public void onConnectionStateChanged(final int state) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (null != mGardaVexWhiteBoardObserver) {
                    mGardaVexWhiteBoardObserver.onConnectionStateChanged(state);
                }
            }
        });
    }
    @Override
    public void onPubMsg(final String id, final String msgName, final String fromId, final String toId, final String data, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData, final boolean inList) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The payload is parsed once here for internal handlers, while the observer still
                // receives the raw data string.
                JSONObject jsonData = Tools.objectToJsonObject(data);
                switch (msgName) {
                    case "H5DocumentAction":
                    case "NewPptTriggerActionClick":
                    case "ExtendNewPptTriggerActionClick":
                    case "ExtendH5DocumentAction":
                        GardaVexWhiteBoardKit.getInstance().repeaterH5(jsonData,msgName);
                        break;
                    // DocumentChange is consumed here and never reaches the observer.
                    case "DocumentChange":
                        acceptDocumentChange(jsonData);
                        break;
                    case "ShowPage":
                    case "ExtendShowPage":
                        // Page messages go both to the kit and to the observer; the observer is
                        // notified even when pageDoc returns null.
                        ShareDoc shareDoc = Packager.pageDoc(jsonData);
                        if (null != shareDoc) {
                            GardaVexWhiteBoardKit.getInstance().showPage(shareDoc);
                        }
                        if (null != mGardaVexWhiteBoardObserver) {
                            mGardaVexWhiteBoardObserver.onPubMsg(id,msgName, fromId, toId, data,associatedUserId,associatedMsgId,ts,seq,extraData,inList);
                        }

                        break;
                    // This case and the H5, shape and courseware-control cases are handled
                    // internally and are not forwarded to the observer.
                    case "UseCdnLine":
                        GardaVexWhiteBoardKit.getInstance().reloadAllDoc(jsonData, "UseCdnLine");
                        break;
                    case "SharpsChange":
                        GardaVexWhiteBoardKit.getInstance().setShapeActionPub(jsonData, fromId, id, inList, seq);
                        break;
                    case "RemoteControlCourseware":
                        GardaVexWhiteBoardKit.getInstance().changeSelfReloadStatus(jsonData);
                        break;
                    default:
                        if (null != mGardaVexWhiteBoardObserver) {
                            mGardaVexWhiteBoardObserver.onPubMsg(id,msgName, fromId, toId, data,associatedUserId,associatedMsgId,ts,seq,extraData,inList);
                        }
                        break;
                }
            }
        });
        

    }

    @Override
    public void onDelMsg(final String id, final String name, final String fromID, final String toId, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Deletions carry no data argument, so the JSON comes from extraData instead.
                JSONObject jsonData = Tools.objectToJsonObject(extraData);
                switch (name) {
                    // Only shape deletions are handled by the kit; every other deleted message
                    // goes to the observer unchanged.
                    case "SharpsChange":
                        GardaVexWhiteBoardKit.getInstance().setShapeActionDel(jsonData, id, fromID, seq);
                        break;
                    default:
                        if (null != mGardaVexWhiteBoardObserver) {
                            mGardaVexWhiteBoardObserver.onDelMsg(id, name, fromID, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onHistoryDataReady() {
        // Runs on the calling thread without posting, unlike the other callbacks.
        this.mHistoryDataReady = true;

    }



    @Override
    public void onDocAddr(String devHost, String serial) {
        // Passed straight to the kit on the calling thread, without RunOnUIThread.
        GardaVexWhiteBoardKit.getInstance().onDocAddr(devHost, serial);
    }
    /**
     * 接受课件改变
     *
     * @param jsmdata 课件数据
     */
    private void acceptDocumentChange(JSONObject jsmdata) {
        // Tools.isTrue decides removal from the isDel field, which FileManage sets to false when
        // announcing an upload.
        boolean isdel = Tools.isTrue(jsmdata.opt("isDel"));
        ShareDoc shareDoc = Packager.pageDoc(jsmdata);
        // The last argument is false here, whereas FileManage passes true after its own upload.
        GardaVexWhiteBoardKit.getInstance().onRoomFileChange(shareDoc,isdel,false);
    }


    /**
     * 判断历史数据是否准备好
     *
     * @return true 是，false 否
     */
    public boolean isHistoryDataReady() {
        return this.mHistoryDataReady;
    }


}
