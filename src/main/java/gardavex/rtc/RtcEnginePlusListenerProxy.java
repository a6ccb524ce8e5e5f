/*
 * Receives engine callbacks on whatever thread the engine uses and re-posts each one to the
 * Android main thread. There it fans out to one optional primary listener and to a set of
 * secondary listeners. Each posted task copies the current listeners while holding mLock, then
 * calls them after releasing it, so registration calls from any thread, or from inside a callback,
 * never disturb a delivery in progress. Session, publish, media-file and message events reach both
 * kinds of listener. Per-stream audio, video, volume, inject-stream and stats events reach only
 * the primary listener, and the document address event reaches only the set. Join, rejoin, leave
 * and forced-close events also update a volatile in-channel flag on the calling thread before
 * anything is posted.
 */
package gardavex.rtc;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import org.chwebrtc.VideoFrame;

/**
 * Implements the secondary listener interface so it can be handed every event the engine reports.
 * Apart from the two listener fields, its only state is the in-channel flag.
 */
public class RtcEnginePlusListenerProxy implements RtcEnginePlusListener2 {
    /**
     * Secondary listeners, guarded by mLock. Because this is a HashSet, adding the same object
     * twice still yields one call per event. Members are called in no defined order, always after
     * the primary listener.
     */
    private final Set<RtcEnginePlusListener2> mListeners = new HashSet<>();
    /**
     * Primary listener, or null for none. Writes through setListener and reads inside posted tasks
     * hold mLock. The media methods also read it without the lock, to skip posting when it is
     * null.
     */
    private RtcEnginePlusListener mListener;

    /**
     * Bound to the main looper, so every posted task runs on the main thread, one at a time, in
     * the order the engine called into this proxy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One lock guards both listener fields. It is held only while reading or changing them, never
     * while a listener method runs, so a listener can call back into this proxy without blocking.
     */
    private final Object mLock = new Object();

    /**
     * Written on the engine's calling thread and read by isInChannel from any thread. Volatile
     * makes the latest write visible there without taking mLock.
     */
    private volatile boolean mInChannel = false;

    /**
     * Starts with the given object as the only set member and no primary listener. A null argument
     * leaves the set empty, so later deliveries find nothing to call until addListener2 is used.
     */
    public RtcEnginePlusListenerProxy(final RtcEnginePlusListener2 listener) {
        if (listener != null)
            mListeners.add(listener);
    }

    /**
     * Starts with an empty set and the given primary listener. Null is accepted here and simply
     * means no primary listener yet.
     */
    public RtcEnginePlusListenerProxy(final RtcEnginePlusListener listener) {
        mListener = listener;
    }

    /**
     * Replaces the primary listener, and null switches it off. A task that copied the old listener
     * before this call still delivers to it. Tasks that copy afterwards use the new value.
     */
    public void setListener(final RtcEnginePlusListener listener) {
        synchronized (mLock) {
            mListener = listener;
        }
    }

    /**
     * Null is rejected before locking, so the set never holds null. The delivery loops depend on
     * that, because they call each member without a null check.
     */
    public void addListener2(final RtcEnginePlusListener2 listener2) {
        if (listener2 == null)
            return;

        synchronized (mLock) {
            mListeners.add(listener2);
        }
    }

    /**
     * Removing null or an object that was never added changes nothing. A task that copied the set
     * before this call still delivers its pending event to the removed listener.
     */
    public void removeListener2(final RtcEnginePlusListener2 listener2) {
        if (listener2 == null)
            return;

        synchronized (mLock) {
            mListeners.remove(listener2);
        }
    }

    /**
     * Reflects the most recent join, rejoin, leave or forced-close event at the moment the engine
     * reported it. That can be before the matching callback has run on the main thread. The flag
     * is false until the first join or rejoin.
     */
    public boolean isInChannel(){ return mInChannel; };

    /**
     * Session events like this one use the common path: post, copy both listener fields under the
     * lock, log, then call the primary listener followed by each set member.
     */
    @Override
    public void onConnectionStateChanged(final int state) {
        // Posting moves delivery off the engine's thread. The final parameters are captured by the
        // anonymous Runnable, so the task uses the values from this call even though it runs
        // later.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh copy for each task lets a listener add or remove listeners during
                // delivery without a ConcurrentModificationException in the loop below.
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                // Both fields are read inside one locked block, so the task works with a
                // consistent pair even if another thread is calling setListener or addListener2 at
                // the same time.
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                // Logged on the main thread just before delivery, so log order matches the order
                // in which listeners actually receive events.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onConnectionStateChanged(), state="+state, "RtcEnginePlusListenerProxy.java", 0);

                // The primary listener always runs first. If it throws, the set members are not
                // called for this event.
                if (listener != null)
                    listener.onConnectionStateChanged(state);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onConnectionStateChanged(state);
                // Empties only the local copy made for this task. mListeners itself is untouched.
                listeners.clear();
            }
        });
    }

    /**
     * Follows the same copy-then-deliver path with no argument. The in-channel flag is left
     * unchanged, so isInChannel can stay true after a lost connection until a leave or
     * forced-close event arrives.
     */
    @Override
    public void onConnectionLost() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onConnectionLost()", "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onConnectionLost();
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onConnectionLost();
                listeners.clear();
            }
        });
    }

    /**
     * Sets the flag on the calling thread before posting, so isInChannel already returns true
     * while this event is still waiting in the main-thread queue.
     */
    @Override
    public void onJoinChannelSuccess(final String channelId, final String uid) {
        mInChannel = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                // Both the channel id and the uid go into the log line unchanged, followed by
                // delivery to both kinds of listener.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onJoinChannelSuccess(), channelId="+channelId+", uid="+uid, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onJoinChannelSuccess(channelId, uid);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onJoinChannelSuccess(channelId, uid);
                listeners.clear();
            }
        });
    }

    /**
     * Sets the flag true and delivers exactly as onJoinChannelSuccess does. A rejoin after
     * onConnectionLost therefore leaves isInChannel true without needing a separate join event.
     */
    @Override
    public void onRejoinChannelSuccess(final String channelId, final String uid) {
        mInChannel = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onRejoinChannelSuccess(), channelId="+channelId+", uid="+uid, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onRejoinChannelSuccess(channelId, uid);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onRejoinChannelSuccess(channelId, uid);
                listeners.clear();
            }
        });
    }

    /**
     * Clears the flag immediately, then posts the stats. The primary listener and every set member
     * receive the same stats object reference.
     */
    @Override
    public void onLeaveChannel(final Structs.RtcStats stats) {
        mInChannel = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                // The stats are not included in the log line; only the event name is logged.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLeaveChannel()", "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onLeaveChannel(stats);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onLeaveChannel(stats);
                listeners.clear();
            }
        });
    }

    /**
     * Clears the flag just as onLeaveChannel does, so after either event isInChannel reads false
     * until the next join or rejoin.
     */
    @Override
    public void onChannelForceClosed(final String channelId, final int reason) {
        mInChannel = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                // The log shows the channel id and the reason code as given, with no mapping of
                // the code.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onChannelForceClosed(), channelId="+channelId+", reason="+reason, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onChannelForceClosed(channelId, reason);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onChannelForceClosed(channelId, reason);
                listeners.clear();
            }
        });
    }

    /**
     * Forwards the server time unchanged to both kinds of listener and logs it. The flag is not
     * touched.
     */
    @Override
    public void onServerTime(final long serverTime) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onServerTime(), serverTime="+serverTime, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onServerTime(serverTime);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onServerTime(serverTime);
                listeners.clear();
            }
        });
    }

    /**
     * Delivered only to the set. The primary listener is never read here, and unlike the other
     * session events nothing is logged.
     */
    @Override
    public void onDocAddr(final String docAddr, final String serial) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The copy is taken under mLock for the same reason as in the other tasks: the set
                // may change while its members run.
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();

                synchronized (mLock) {
                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onDocAddr(docAddr, serial);
                listeners.clear();
            }
        });
    }

    /**
     * Token expiry notice with no arguments. It is logged and delivered to the primary listener,
     * then to the set.
     */
    @Override
    public void onTokenWillExpire() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onTokenWillExpire()", "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onTokenWillExpire();
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onTokenWillExpire();
                listeners.clear();
            }
        });
    }

    /**
     * Token request with no arguments, delivered along the same path as onTokenWillExpire.
     */
    @Override
    public void onRequestToken() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onRequestToken()", "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onRequestToken();
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onRequestToken();
                listeners.clear();
            }
        });
    }

    /**
     * Role change delivered with both roles as given. No check compares them, so equal old and new
     * values are delivered too.
     */
    @Override
    public void onClientRoleChanged(final int oldRole, final int newRole) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                // The log writes the change as old, an arrow, then new. For example, oldRole 1 and
                // newRole 2 log as 1->2.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onClientRoleChanged(), "+oldRole+"->"+newRole, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onClientRoleChanged(oldRole, newRole);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onClientRoleChanged(oldRole, newRole);
                listeners.clear();
            }
        });
    }

    /**
     * Permission change for one type value. The boolean is passed through as given to both kinds
     * of listener.
     */
    @Override
    public void onLocalUserPermissionChanged(final int type, final boolean hasPermission) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLocalUserPermissionChanged(), type="+type+", hasPermission="+hasPermission, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onLocalUserPermissionChanged(type,hasPermission);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onLocalUserPermissionChanged(type, hasPermission);
                listeners.clear();
            }
        });
    }

    /**
     * Not logged, unlike the session events above. All four values reach both kinds of listener
     * unchanged, including the history flag.
     */
    @Override
    public void onUserJoined(final String uid, final String properties, final boolean isHistory, final String fromSignalChannelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onUserJoined(uid, properties, isHistory, fromSignalChannelId);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onUserJoined(uid, properties, isHistory, fromSignalChannelId);
                listeners.clear();
            }
        });
    }

    /**
     * Departure of one uid, delivered unlogged to both kinds of listener.
     */
    @Override
    public void onUserLeft(final String uid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onUserLeft(uid);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onUserLeft(uid);
                listeners.clear();
            }
        });
    }

    /**
     * From here, per-stream media events reach only the primary listener. The unlocked check
     * avoids posting a task at all when no primary listener is set.
     */
    @Override
    public void onLocalVideoStateChanged(final String cameraId, final int state, final int errorCode) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    // Checked again under mLock because setListener(null) may run after posting
                    // but before this task. In that case the event is dropped.
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                // Logged only once a listener is known to exist, so a dropped event leaves no log
                // line.
                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLocalVideoStateChanged(), cameraId="+cameraId+", state="+state+", error="+errorCode, "RtcEnginePlusListenerProxy.java", 0);

                listener.onLocalVideoStateChanged(cameraId, state, errorCode);
            }
        });
    }

    /**
     * First local frame size for one camera. It uses the same check-twice path, and the log line
     * writes the size as width*height.
     */
    @Override
    public void onFirstLocalVideoFrame(final String cameraId, final int width, final int height) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onFirstLocalVideoFrame(), cameraId="+cameraId+", "+width+"*"+height, "RtcEnginePlusListenerProxy.java", 0);

                listener.onFirstLocalVideoFrame(cameraId, width, height);
            }
        });
    }

    /**
     * Local size change, delivered the same way as onFirstLocalVideoFrame, with the same log
     * format.
     */
    @Override
    public void onLocalVideoSizeChange(final String cameraId, final int width, final int height) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLocalVideoSizeChange(), cameraId="+cameraId+", "+width+"*"+height, "RtcEnginePlusListenerProxy.java", 0);

                listener.onLocalVideoSizeChange(cameraId, width, height);
            }
        });
    }

    /**
     * Raw local frame hook. A null frame is dropped before any reference is taken or task is
     * posted.
     */
    @Override
    public void onHookLocalVideoFrame(final String cameraId, final VideoFrame videoFrame) {
        if (videoFrame == null) {
            return;
        }

        // Takes an extra reference on the engine's thread. The frame stays valid while the task
        // waits in the main-thread queue, even if its other holders release theirs.
        videoFrame.retain();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the other media methods, this one posts even with no primary listener, so
                // the reference taken above is always handed to a task that releases it.
                RtcEnginePlusListener listener = null;
                synchronized (mLock) {
                    if (mListener != null) {
                        listener = mListener;
                    }
                }

                // The frame is only lent to the listener for this call. Keeping it longer would
                // require the listener to retain it itself.
                if (listener != null) {
                    listener.onHookLocalVideoFrame(cameraId, videoFrame);
                }
                // Balances the retain above whether or not a listener ran, so each hooked frame
                // loses exactly the one reference this method added.
                videoFrame.release();
            }
        });
    }

    /**
     * Remote video state for one uid and stream. It uses the check-twice path and is not logged;
     * all six values are passed through unchanged.
     */
    @Override
    public void onRemoteVideoStateChanged(final String uid, final int mediaType, final String sourceId, final String streamId, final int state, final int reason) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onRemoteVideoStateChanged(uid, mediaType, sourceId, streamId, state, reason);
            }
        });
    }

    /**
     * First remote video frame for one stream, delivered the same way as onRemoteVideoStateChanged
     * with width and height as given.
     */
    @Override
    public void onFirstRemoteVideoFrame(final String uid, final int mediaType, final String sourceId, final String streamId, final int width, final int height) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onFirstRemoteVideoFrame(uid, mediaType, sourceId, streamId, width, height);
            }
        });
    }

    /**
     * Remote video size change, delivered the same way and unlogged.
     */
    @Override
    public void onRemoteVideoSizeChange(final String uid, final int mediaType, final String sourceId, final String streamId, final int width, final int height) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onRemoteVideoSizeChange(uid, mediaType, sourceId, streamId, width, height);
            }
        });
    }

    /**
     * Local audio state and error code. It uses the check-twice path and, unlike the remote audio
     * events, is logged.
     */
    @Override
    public void onLocalAudioStateChanged(final int state, final int errorCode) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLocalAudioStateChanged(), state="+state+", error="+errorCode, "RtcEnginePlusListenerProxy.java", 0);

                listener.onLocalAudioStateChanged(state, errorCode);
            }
        });
    }

    /**
     * First local audio frame, with no arguments. It is logged and delivered only to the primary
     * listener.
     */
    @Override
    public void onFirstLocalAudioFrame() {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onFirstLocalAudioFrame()", "RtcEnginePlusListenerProxy.java", 0);

                listener.onFirstLocalAudioFrame();
            }
        });
    }

    /**
     * Remote audio state for one uid, delivered unlogged to the primary listener only.
     */
    @Override
    public void onRemoteAudioStateChanged(final String uid, final int state, final int reason) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onRemoteAudioStateChanged(uid, state, reason);
            }
        });
    }

    /**
     * First remote audio frame for one uid, delivered the same way as onRemoteAudioStateChanged.
     */
    @Override
    public void onFirstRemoteAudioFrame(final String uid) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onFirstRemoteAudioFrame(uid);
            }
        });
    }

    /**
     * Volume level and voice-activity flag for one uid. Each call posts its own task, and this
     * event is not logged.
     */
    @Override
    public void onAudioVolumeIndication(final String uid, final int volumeLevel, final boolean vad) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onAudioVolumeIndication(uid, volumeLevel, vad);
            }
        });
    }

    /**
     * Publish notices go to both kinds of listener along the copy-then-deliver path, without
     * logging.
     */
    @Override
    public void onUserPublished(final String uid, final int mediaType, final String sourceId, final String streamId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onUserPublished(uid, mediaType, sourceId, streamId);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onUserPublished(uid, mediaType, sourceId, streamId);
                listeners.clear();
            }
        });
    }

    /**
     * Unpublish mirrors onUserPublished, with the same four values and the same delivery order.
     */
    @Override
    public void onUserUnpublished(final String uid, final int mediaType, final String sourceId, final String streamId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onUserUnpublished(uid, mediaType, sourceId, streamId);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onUserUnpublished(uid, mediaType, sourceId, streamId);
                listeners.clear();
            }
        });
    }

    /**
     * Inject-stream status goes only to the primary listener. The error message string is passed
     * through as given.
     */
    @Override
    public void onInjectStreamStatus(final String uid, final int mediaType, final String sourceId, final String streamId, final int state, final String errMsg) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onInjectStreamStatus(uid, mediaType, sourceId, streamId, state, errMsg);
            }
        });
    }

    /**
     * Inject-stream position uses the same check-twice path. The long position is forwarded
     * unchanged.
     */
    @Override
    public void onInjectStreamPosition(final String uid, final int mediaType, final String sourceId, final String streamId, final long pos) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onInjectStreamPosition(uid, mediaType, sourceId, streamId, pos);
            }
        });
    }

    /**
     * Media file state reaches both kinds of listener without logging.
     */
    @Override
    public void onMovieStateChanged(final String mediaFile, final int state, final int error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onMovieStateChanged(mediaFile, state, error);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onMovieStateChanged(mediaFile, state, error);
                listeners.clear();
            }
        });
    }

    /**
     * First frame of a media file, with its size, delivered to both kinds of listener.
     */
    @Override
    public void onFirstMovieFrame(final String uid, final String movieFile, final int width, final int height) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onFirstMovieFrame(uid, movieFile, width, height);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onFirstMovieFrame(uid, movieFile, width, height);
                listeners.clear();
            }
        });
    }

    /**
     * Playback position and duration are forwarded as given. No check relates pos to duration
     * here.
     */
    @Override
    public void onMovieProgress(final String mediaFile, final long pos, final long duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onMovieProgress(mediaFile, pos, duration);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onMovieProgress(mediaFile, pos, duration);
                listeners.clear();
            }
        });
    }

    /**
     * Sound-effect completion for one soundId, delivered to both kinds of listener.
     */
    @Override
    public void onAudioEffectFinish(final int soundId){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onAudioEffectFinish(soundId);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onAudioEffectFinish(soundId);
                listeners.clear();
            }
        });
    }

    /**
     * Stream URL addition, delivered to both kinds of listener unlogged.
     */
    @Override
    public void onAddPublishStreamUrl(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onAddPublishStreamUrl(url);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onAddPublishStreamUrl(url);
                listeners.clear();
            }
        });
    }

    /**
     * Stream URL removal, delivered along the same path as onAddPublishStreamUrl.
     */
    @Override
    public void onRemovePublishStreamUrl(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onRemovePublishStreamUrl(url);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onRemovePublishStreamUrl(url);
                listeners.clear();
            }
        });
    }

    /**
     * Media relay state for one channel id, delivered to both kinds of listener.
     */
    @Override
    public void onChannelMediaRelayStateChanged(final String channelId, final int state, final int errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onChannelMediaRelayStateChanged(channelId, state, errorCode);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onChannelMediaRelayStateChanged(channelId, state, errorCode);
                listeners.clear();
            }
        });
    }

    /**
     * Last-mile quality value, delivered to both kinds of listener without logging.
     */
    @Override
    public void onLastmileQuality(final int quality) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onLastmileQuality(quality);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onLastmileQuality(quality);
                listeners.clear();
            }
        });
    }

    /**
     * Probe result object. The same reference is handed to the primary listener and then to each
     * set member.
     */
    @Override
    public void onLastmileProbeResult(final Structs.LastmileProbeResult result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onLastmileProbeResult(result);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onLastmileProbeResult(result);
                listeners.clear();
            }
        });
    }

    /**
     * Server recording state with four long timing values, all forwarded unchanged to both kinds
     * of listener.
     */
    @Override
    public void onServerRecordStateChange(final int state, final long startByPts, final long currTime, final long pauseDuration, final long recordDuration)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onServerRecordStateChange(state, startByPts, currTime, pauseDuration, recordDuration);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onServerRecordStateChange(state, startByPts, currTime, pauseDuration, recordDuration);
                listeners.clear();
            }
        });
    }

    /**
     * Local video stats reach only the primary listener. When none is set, no task is posted, so
     * nothing builds up in the main-thread queue.
     */
    @Override
    public void onLocalVideoStats(final Structs.LocalVideoStats stats) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onLocalVideoStats(stats);
            }
        });
    }

    /**
     * Remote video stats, delivered like onLocalVideoStats.
     */
    @Override
    public void onRemoteVideoStats(final Structs.RemoteVideoStats stats) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onRemoteVideoStats(stats);
            }
        });
    }

    /**
     * Local audio stats, delivered like onLocalVideoStats.
     */
    @Override
    public void onLocalAudioStats(final Structs.LocalAudioStats stats) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onLocalAudioStats(stats);
            }
        });
    }

    /**
     * Remote audio stats, delivered like onLocalVideoStats.
     */
    @Override
    public void onRemoteAudioStats(final Structs.RemoteAudioStats stats) {
        if (mListener == null)
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    if (mListener == null)
                        return;

                    listener = mListener;
                }

                listener.onRemoteAudioStats(stats);
            }
        });
    }

    /**
     * Channel-wide stats reach both kinds of listener, unlike the per-stream stats above. The flag
     * is not changed here, even though onLeaveChannel carries the same stats type.
     */
    @Override
    public void onRtcStats(final Structs.RtcStats stats) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onRtcStats(stats);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onRtcStats(stats);
                listeners.clear();
            }
        });
    }

    /**
     * Network quality for one uid, with separate transmit and receive values, delivered to both
     * kinds of listener.
     */
    @Override
    public void onNetworkQuality(final String uid, final int txQuality, final int rxQuality) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onNetworkQuality(uid, txQuality, rxQuality);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onNetworkQuality(uid, txQuality, rxQuality);
                listeners.clear();
            }
        });
    }

    /**
     * Property change from a uid and signal channel id. The properties string is forwarded as
     * given.
     */
    @Override
    public void onSetProperty(final String uid, final String fromSignalChannelId, final String properties) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onSetProperty(uid, fromSignalChannelId, properties);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onSetProperty(uid, fromSignalChannelId, properties);
                listeners.clear();
            }
        });
    }

    /**
     * Chat message with sender, body and extra data, delivered unlogged to both kinds of listener.
     */
    @Override
    public void onChatMessageArrival(final String fromId, final String message, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onChatMessageArrival(fromId, message, extraData);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onChatMessageArrival(fromId, message, extraData);
                listeners.clear();
            }
        });
    }

    /**
     * Message publication with eleven values, all forwarded in the same order to both kinds of
     * listener. Message bodies never reach the log.
     */
    @Override
    public void onPubMsg(final String msgId, final String msgName, final String fromId, final String toId, final String data, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData, final boolean isHistory) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onPubMsg(msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onPubMsg(msgId, msgName, fromId, toId, data, associatedUserId, associatedMsgId, ts, seq, extraData, isHistory);
                listeners.clear();
            }
        });
    }

    /**
     * Message deletion, delivered like onPubMsg but without the data field or the history flag.
     */
    @Override
    public void onDelMsg(final String msgId, final String msgName, final String fromId, final String toId, final String associatedUserId, final String associatedMsgId, final long ts, final long seq, final String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onDelMsg(msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onDelMsg(msgId, msgName, fromId, toId, associatedUserId, associatedMsgId, ts, seq, extraData);
                listeners.clear();
            }
        });
    }

    /**
     * History-ready notice. It is logged and then delivered to both kinds of listener.
     */
    @Override
    public void onHistoryDataReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onHistoryDataReady()", "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onHistoryDataReady();
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onHistoryDataReady();
                listeners.clear();
            }
        });
    }

    /**
     * Eviction of the local user. The reason is logged, but the in-channel flag is not cleared
     * here, so it changes only on a leave or forced-close event.
     */
    @Override
    public void onLocalUserEvicted(final int reason) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                RtcEnginePlus.logMessage(RtcEnginePlus.SDK_LOG_INFO,"[java-sdk] onLocalUserEvicted(), reason="+reason, "RtcEnginePlusListenerProxy.java", 0);

                if (listener != null)
                    listener.onLocalUserEvicted(reason);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onLocalUserEvicted(reason);
                listeners.clear();
            }
        });
    }

    /**
     * Error code and message, delivered to both kinds of listener without logging. The proxy takes
     * no action of its own based on the code.
     */
    @Override
    public void onError(final int err, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Set<RtcEnginePlusListener2> listeners = new HashSet<RtcEnginePlusListener2>();
                RtcEnginePlusListener listener;
                synchronized (mLock) {
                    listener = mListener;

                    for (RtcEnginePlusListener2 itr : mListeners)
                        listeners.add(itr);
                }

                if (listener != null)
                    listener.onError(err, msg);
                for (RtcEnginePlusListener2 itr : listeners)
                    itr.onError(err, msg);
                listeners.clear();
            }
        });
    }
}
