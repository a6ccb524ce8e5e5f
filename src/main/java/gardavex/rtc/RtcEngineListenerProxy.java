/*
 * Each engine event is wrapped in a Runnable and posted to the main thread's handler; the call
 * returns at once. On the main thread the runnable reads the current listener under a lock and
 * calls it if there is one. Events are posted in the order the engine reports them. setListener
 * may be called from any thread, and it decides who receives every event that has not run yet.
 */
package gardavex.rtc;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands between RtcEngineImpl (and its native part) and the app's RtcEngineListener: each event
 * is posted to the main looper and delivered there to the listener of the moment, so
 * setListener can swap the listener without touching the native side.
 */
public class RtcEngineListenerProxy implements RtcEngineListener {
    /**
     * Posts without delay run one by one on the main looper in the order they were posted. So
     * listeners see events in engine order, and all on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards mListener between setListener on any thread and the reads inside the posted
     * runnables.
     */
    private final Object mLock = new Object();
    private RtcEngineListener mListener;

    /**
     * The listener may be null. Every delivery checks for that, so events are simply dropped until
     * one is set.
     */
    public RtcEngineListenerProxy(RtcEngineListener listener) {
        mListener = listener;
    }

    /**
     * This also affects events already posted but not yet run. For example, an onUserLeft posted
     * just before setListener(null) is dropped when it runs.
     */
    public void setListener(RtcEngineListener listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    /**
     * The listener is read under the lock once and held in a local. The null check and the call
     * then use the same object, even if it is swapped in between.
     */
    private RtcEngineListener listener() {
        synchronized (mLock) {
            return mListener;
        }
    }

    @Override
    public void onJoinChannelSuccess(final String channelId, final String uid) {
        // The arguments are captured by the runnable, so the engine's thread never waits for app
        // code.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                // A null listener drops the event; nothing is queued for a listener set later.
                if (listener != null)
                    listener.onJoinChannelSuccess(channelId, uid);
            }
        });
    }

    @Override
    public void onLeaveChannel(final Structs.RtcStats stats) {
        // The stats object is handed over as the same reference the engine passed in.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onLeaveChannel(stats);
            }
        });
    }

    @Override
    public void onUserJoined(final String uid, final String properties, final boolean isHistory) {
        // The isHistory flag and the properties string are passed on unchanged. The proxy does not
        // parse or filter them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onUserJoined(uid, properties, isHistory);
            }
        });
    }

    @Override
    public void onUserLeft(final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onUserLeft(uid);
            }
        });
    }

    @Override
    public void onSetProperty(final String uid, final String fromId, final String properties) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onSetProperty(uid, fromId, properties);
            }
        });
    }

    @Override
    public void onChatMessageArrival(final String fromId, final String message, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onChatMessageArrival(fromId, message, extraData);
            }
        });
    }

    @Override
    public void onPubMsg(final String msgId, final String msgName, final String fromId, final String toId, final String data, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData, final boolean isHistory) {
        // The primitive ts and seq are captured as final copies at posting time, along with all
        // the string fields.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onPubMsg(msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
            }
        });
    }

    @Override
    public void onDelMsg(final String msgId, final String msgName, final String fromId, final String toId, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onDelMsg(msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
            }
        });
    }

    @Override
    public void onLocalUserEvicted(final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onLocalUserEvicted(reason);
            }
        });
    }

    @Override
    public void onError(final int err, final String msg) {
        // Errors go through the same queue, so they arrive after every event posted before them,
        // not ahead of them.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onError(err, msg);
            }
        });
    }

    @Override
    public void onLocalVideoStateChanged(final int state, final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onLocalVideoStateChanged(state, errorCode);
            }
        });
    }

    @Override
    public void onFirstLocalVideoFrame(final int width, final int height) {
        // Width and height are the values at the moment of posting; a later size change arrives as
        // its own event.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onFirstLocalVideoFrame(width, height);
            }
        });
    }

    @Override
    public void onLocalVideoSizeChange(final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onLocalVideoSizeChange(width, height);
            }
        });
    }

    @Override
    public void onLocalAudioStateChanged(final int state, final int errorCode) {
        // Local audio and video state changes come through separate callbacks but share the one
        // queue, so their order between each other is kept.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEngineListener listener = listener();
                if (listener != null)
                    listener.onLocalAudioStateChanged(state, errorCode);
            }
        });
    }
}
