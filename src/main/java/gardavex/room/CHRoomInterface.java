/*
 * Exposes room and real-time media features through one shared object. Each wrapper method passes
 * its arguments to a static call on RtcEnginePlus and returns the int or long that call produced.
 * Every such call goes through RunOnUIThread, which runs it at once on the main thread or before
 * init has installed a handler, and otherwise posts it to the main looper. Results come back
 * through the shared fields mResult and mPosition, so the value a caller sees depends on whether
 * the call ran at once. Users come from the RoomListener singleton and joining goes through the
 * CHRoomInterfaceImpl singleton. init sets both up and creates the handler, registerRoomObserver
 * gives one observer to both, and destroy tears both down and clears the cached instance.
 */
package gardavex.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import gardavex.bean.RoomUser;
import gardavex.rtc.RtcEnginePlus;
import gardavex.rtc.RtcSurfaceViewRenderer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide entry point reached through getInstance. Apart from the last engine result and
 * movie position, it keeps no state of its own and relies on the two singletons it captures in the
 * constructor.
 */
public class CHRoomInterface {

    /**
     * Created lazily by getInstance and set back to null by destroy. It is volatile so the
     * double-checked locking in getInstance sees a fully built object.
     */
    private static volatile CHRoomInterface mInstance;
    /**
     * Main-thread Handler installed by init. While it is null, RunOnUIThread runs every task on
     * the calling thread, whatever thread that is.
     */
    private static volatile Handler ApplicationHandler = null;
    /**
     * Monitor for the post in RunOnUIThread; it is separate from the class lock used by
     * getInstance.
     */
    private static final Object Lock = new Object();

    /**
     * Listener singleton holding the local user, the user map and an observer slot; getMySelf,
     * getUser and getUsers read from it.
     */
    private RoomListener mManager;
    /**
     * Implementation singleton that owns the connection URL, performs joinRoom and holds the
     * multi-camera flag.
     */
    private CHRoomInterfaceImpl mRoomImpl;
    /**
     * Last value stored by any int engine call run through RunOnUIThread. It starts at -1 and is
     * shared by every int wrapper, so each call overwrites the value stored by the one before.
     */
    private int mResult;
    /**
     * Last position stored by getMovieCurrentPosition. It is kept apart from mResult because the
     * engine returns a long for it.
     */
    private long mPosition;

    /**
     * Fetches both singletons once, so this object works with the same instances that init
     * configures. An instance rebuilt after destroy fetches them again.
     */
    public CHRoomInterface() {
        mManager = RoomListener.getInstance();
        mRoomImpl = CHRoomInterfaceImpl.getInstance();
        mResult = -1;
        mPosition = 0;
    }

    /**
     * Decides where a task runs. With no handler yet, or when already on the main thread, the task
     * runs now and its result is in the shared field before the wrapper returns. Otherwise the
     * task is queued on the main looper and the caller goes on at once. A wrapper called from a
     * worker thread therefore returns whatever an earlier task stored, for example -1 if none has
     * run.
     */
    static void RunOnUIThread(Runnable runnable) {
        if (ApplicationHandler == null || Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            // The null check is repeated under the lock because the first read of the handler
            // happened without it.
            synchronized (Lock) {
                if (ApplicationHandler != null) {
                    ApplicationHandler.post(runnable);
                }
            }
        }
    }

    /**
     * Double-checked locking. The unlocked read skips synchronization once the instance exists,
     * and the second read inside the class lock stops two racing threads from each creating an
     * instance.
     */
    public static CHRoomInterface getInstance() {
        if (mInstance == null) {
            synchronized (CHRoomInterface.class) {
                if (mInstance == null) {
                    mInstance = new CHRoomInterface();
                }
            }
        }
        return mInstance;
    }

    /**
     * Call this before room calls that should be moved to the main thread. It builds the handler,
     * passes the options to the implementation singleton, and then passes the context to the
     * listener singleton.
     */
    public static void init(Context context, String verifyID, HashMap<String, Object> initOptions) {
        // Uses the context's main looper, so tasks posted later run on the main thread whichever
        // thread calls init.
        ApplicationHandler = new Handler(context.getMainLooper());
        CHRoomInterfaceImpl.getInstance().init(context, initOptions);
        RoomListener.getInstance().init(context);
    }

    /**
     * Stores the same observer in both singletons, so events raised by either one reach a single
     * callback. Passing null sets both slots to null.
     */
    public void registerRoomObserver(CHRoomObserver callBack) {
        if (mManager != null) {
            mManager.mRoomObserver = callBack;
        }

        if (mRoomImpl != null) {
            mRoomImpl.mRoomObserver = callBack;
        }
    }

    /**
     * Writes host and port into the implementation's URL object before joinRoom runs. This call is
     * not routed through RunOnUIThread, so it runs on the caller's thread. If the implementation
     * or its URL is null, nothing happens and nothing is returned to say so.
     */
    public void joinRoom(final String serverAddr, final int serverPort, Map<String, Object> userInfo) {
        if (mRoomImpl != null && mRoomImpl.mUrl != null) {
            mRoomImpl.mUrl.setHost(serverAddr);
            mRoomImpl.mUrl.setPort(serverPort);
            mRoomImpl.joinRoom(userInfo);
        }
    }

    /**
     * Like every int wrapper below, it returns mResult after RunOnUIThread. Only a call that ran
     * at once yields this call's own leaveChannel result.
     */
    public int leaveRoom() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.leaveChannel();
            }
        });
        return mResult;
    }

    /**
     * Returns the listener's current local user object itself, not a copy. It returns null only
     * when the listener reference is null.
     */
    public final RoomUser getMySelf() {
        if (mManager != null) {
            return mManager.mRoomUser;
        }
        return null;
    }

    /**
     * Looks up the user by peer id through the listener. Unlike getMySelf, it does not check
     * mManager for null first.
     */
    public RoomUser getUser(String peerId) {
        return mManager.getUserFromID(peerId);
    }

    /**
     * Copies the listener's map into a new HashMap, so callers can add or remove entries without
     * touching the shared map. The RoomUser values are the same objects, so a change to a user
     * shows in both maps.
     */
    public final Map<String, RoomUser> getUsers() {
        Map<String, RoomUser> users = new HashMap<String, RoomUser>();
        users.putAll(mManager.mUsers);
        return users;
    }

    /**
     * Turns the attributes map into JSON inside the task. When the task is posted, the map is read
     * only when it runs on the main thread, so changes made to it before then are included.
     */
    public int sendMessage(final String message, final String toId, final Map<String, Object> atts) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject attsJs = new JSONObject(atts);
                mResult = RtcEnginePlus.sendChatMsg(toId, message, attsJs.toString());
            }
        });
        return mResult;
    }

    /**
     * Same JSON conversion as sendMessage, but the string goes to setProperty along with the
     * target peer and the tellWhom recipient.
     */
    public int changeUserProperty(final String peerId, final String tellWhom, final HashMap<String, Object> property) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject propertyJs = new JSONObject(property);
                mResult = RtcEnginePlus.setProperty(peerId, tellWhom, propertyJs.toString());
            }
        });
        return mResult;
    }

    /**
     * Builds a one-entry JSON object. If put throws, the exception is only printed and an empty
     * object, {}, is still sent to setProperty.
     */
    public int changeUserProperty(final String peerId, final String tellWhom, final String key, final Object value) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                JSONObject property = new JSONObject();
                try {
                    property.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mResult = RtcEnginePlus.setProperty(peerId, tellWhom, property.toString());
            }
        });

        return mResult;
    }

    /**
     * 广播信息
     *
     * @param msgName          消息名（必填）
     * @param msgId            消息ID（必填，需唯一）
     * @param toID             发送给谁
     * @param data             消息
     * @param save             是否存储在服务器
     * @param associatedMsgID  关联消息ID
     * @param associatedUserID 关联用户ID
     * @param extendInfo       消息的扩展信息
     * @return 0：正常；非0：失败
     */
    public int pubMsg(final String msgName, final String msgId, final String toID, final String data, final boolean save, final String associatedMsgID,
                      final String associatedUserID, final String extendInfo) {
        // The engine takes msgId before msgName, and associatedUserID before associatedMsgID,
        // which is the reverse of this method's parameter order. Keep that mapping when editing
        // either side.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.pubMsg(msgId, msgName, toID, data, associatedUserID, associatedMsgID, save, extendInfo);
            }
        });
        return mResult;
    }

    /**
     * Seven-argument form of pubMsg that sends an empty string as the extension info. The same
     * swap of ids and names applies.
     */
    public int pubMsg(final String msgName, final String msgId, final String toID, final String data, final boolean save, final String associatedMsgID,
                      final String associatedUserID) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.pubMsg(msgId, msgName, toID, data, associatedUserID, associatedMsgID, save, "");
            }
        });
        return mResult;
    }

    /**
     * 删除消息
     *
     * @param msgName 要删除的消息名称(必须)
     * @param msgId   要删除的消息的ID(必须)
     * @param toID    删除通知发给谁
     * @param data    要从该消息中移除的属性
     * @return 0：正常；非0：失败
     */
    public int delMsg(final String msgName, final String msgId, final String toID, final String data) {
        // Passes msgId ahead of msgName to the engine, the reverse of this method's parameter
        // order.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.delMsg(msgId, msgName, toID, data);
            }
        });
        return mResult;
    }

    /**
     * 设置是否回调本地视频帧
     *
     * @param sourceId 视频源ID, 空字符串表示系统默认视频源
     * @param isHooked true:启用回调；false:不启用回调功能
     * @return int 错误码，0：正常；
     */
    public int hookLocalVideoFrame(final String sourceId, final boolean isHooked) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.hookLocalVideoFrame(sourceId, isHooked);
            }
        });
        return mResult;
    }

    /**
     * The horizontal and vertical flip flags are passed through unchanged and independently for
     * the one source.
     */
    public int setCameraFlipMode(final String sourceId, final boolean horizontalFlip, final boolean verticalFlip) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setCameraFlipMode(sourceId, horizontalFlip, verticalFlip);
            }
        });
        return mResult;
    }

    /**
     * 摄像头梯形校正
     *
     * @param fromX 起点X
     * @param fromY 起点Y
     * @param toX   终点X
     * @param toY   终点Y
     * @return int 错误码，0：正常；
     */
    public int correctCameraKeystoning(final String sourceId, final float fromX, final float fromY,
                                       final float toX, final float toY) {
        // The four coordinates are passed through as given; no range check is made here.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.correctCameraKeystoning(sourceId, fromX, fromY, toX, toY);
            }
        });
        return mResult;
    }


    /**
     * 重置摄像头梯形校正
     *
     * @return int 错误码，0：正常；
     */
    public int resetCameraKeystoning(final String sourceId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.resetCameraKeystoning(sourceId);
            }
        });
        return mResult;
    }

    /**
     * The task captures the renderer and hands it to the engine on whichever thread runs the task,
     * which is the main thread whenever the call was posted.
     */
    public int startPlayLocalVideo(final String sourceId, final RtcSurfaceViewRenderer renderer, final int renderMode, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.startPlayingLocalVideo(sourceId, renderer, renderMode, mirrorMode);
            }
        });
        return mResult;
    }

    public int stopPlayLocalVideo(final String sourceId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.stopPlayingLocalVideo(sourceId);
            }
        });
        return mResult;
    }

    /**
     * 切换本地视频的显示模式。
     *
     * @param sourceId         指定本地视频标识
     * @param videoDisplayMode 本地视频显示模式。
     * @return <p>返回如下的错误代码：</p>
     * <ul>
     * <li>0：方法调用成功。</li>
     * <li>-1：失败。</li>
     * </ul>
     */
    public int setLocalVideoRenderMode(final String sourceId, final int videoDisplayMode) {
        // The display mode integer is passed straight through; this class defines no constants for
        // it.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setLocalVideoRenderMode(sourceId, videoDisplayMode);
            }
        });
        return mResult;
    }

    /**
     * 设置本地视频流发布时的镜像模式。
     *
     * @param sourceId   视频源ID
     * @param mirrorMode 本地视频发布镜像模式
     * @return <p>返回如下的错误代码：</p>
     * <ul>
     * <li>0：方法调用成功。</li>
     * <li>-1：失败。</li>
     * </ul>
     */
    public int setLocalVideoMirrorMode(final String sourceId, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setLocalVideoMirrorMode(sourceId, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 切换远端视频的显示模式。
     *
     * @param streamId            视频流ID
     * @param remoteDisplayMode 远端视频显示模式。
     * @return <p>返回如下的错误代码：</p>
     * <ul>
     * <li>0：方法调用成功。</li>
     * <li>-1：失败。</li>
     * </ul>
     */
    public int setRemoteVideoRenderMode(final String streamId, final int remoteDisplayMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setRemoteVideoRenderMode(streamId, remoteDisplayMode);
            }
        });
        return mResult;
    }

    /**
     * 设置用户远端视频的镜像模式。
     *
     * @param streamId         标志用户的视频流
     * @param remoteMirrorMode 用户观看远端视频的镜像模式。
     * @return <p>返回如下的错误代码：</p>
     * <ul>
     * <li>0：方法调用成功。</li>
     * <li>-1：失败。</li>
     * </ul>
     */
    public int setRemoteVideoMirrorMode(final String streamId, final int remoteMirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setRemoteVideoMirrorMode(streamId, remoteMirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 指定是否停止播放指定用户的音频流。
     *
     * @param uid       指定用户的ID。
     * @param doNotPlay true:不播放；false:播放。
     * @return <p>返回值定义如下：</p>
     * <ul>
     * <li>0：方法调用成功。</li>
     * <li>-1：失败。</li>
     * </ul>
     */
    public int muteRemoteAudioStream(final String uid, final boolean doNotPlay) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.muteRemoteAudioStream(uid, doNotPlay);
            }
        });
        return mResult;
    }

    /**
     * 播放远端视频流。
     *
     * @param streamId     要播放的视频流ID
     * @param renderer     视频窗口。参见{@link RtcSurfaceViewRenderer}
     * @param renderMode   显示模式
     * @param mirrorMode   镜像模式
     * @see
     * <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int startPlayRemoteVideo(final String streamId, final RtcSurfaceViewRenderer renderer, final int renderMode, final int mirrorMode) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.startPlayingRemoteVideo(streamId, renderer, renderMode, mirrorMode);
            }
        });
        return mResult;
    }

    /**
     * 停止播放远端视频流。
     *
     * @param streamId 要停止播放的视频流ID。
     * @see
     * <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int stopPlayRemoteVideo(final String streamId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.stopPlayingRemoteVideo(streamId);
            }
        });
        return mResult;
    }

    /**
     * 启用旁路直推的媒体数据流
     *
     * @param rtmpUrl  推流事的rtmpUrl
     * @param attsMap 直推旁路配置
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int addInjectStreamUrl(final String rtmpUrl, final String attsMap) {
        // attsMap is already a string here, so unlike sendMessage no JSON conversion happens and
        // it goes to the engine as given.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.addInjectStreamUrl(rtmpUrl, attsMap);
            }
        });
        return mResult;
    }

    /**
     * 禁用旁路直推的媒体数据流
     *
     * @param rtmpUrl 推流时的rtmpUrl
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int removeInjectStreamUrl(final String rtmpUrl) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.removeInjectStreamUrl(rtmpUrl);
            }
        });
        return mResult;
    }

    /**
     * seek旁路直推的媒体数据流
     *
     * @param rtmpUrl  推流时的rtmpUrl
     * @param position 跳转的视屏文件的时间
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int seekInjectStreamUrl(final String rtmpUrl, final long position) {
        // position is passed through unchanged; it is not clamped or checked here.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.seekInjectStreamUrl(rtmpUrl, position);
            }
        });
        return mResult;
    }

    /**
     * pause旁路直推的媒体数据流
     *
     * @param rtmpUrl 推流事的rtmpUrl
     * @param pause   true:暂停；false:继续
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int pauseInjectStreamUrl(final String rtmpUrl, final boolean pause) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.pauseInjectStreamUrl(rtmpUrl, pause);
            }
        });
        return mResult;
    }

    /**
     * 请求踢出对应用户
     *
     * @param peerId 为用户的临时ID
     * @param code   为踢出的用户的错误代码
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int evictUser(final String peerId, final int code) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.evictUser(peerId, code);
            }
        });
        return mResult;
    }


    /**
     * 开始播放影片
     *
     * @param url             播放的影片url
     * @param publishToServer 是否直接发布到server
     * @param repeat          是否重复播放
     * @param startPaused     true:设置影片默认为暂停状态。调用 pausePlayingMovie 可以设置播放或暂停。
     *                        false:开始播放影片。
     * @param render          视频显示窗口
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int startPlayingMovie(final String url, final boolean publishToServer, final boolean repeat, final boolean startPaused, final RtcSurfaceViewRenderer render) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.startPlayingMovie(url, publishToServer, repeat, startPaused, render);
            }
        });
        return mResult;
    }

    /**
     * 结束播放影片
     *
     * @param url 是当前播放的影片url
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int stopPlayingMovie(final String url) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.stopPlayingMovie(url);
            }
        });
        return mResult;
    }

    /**
     * 暂停播放影片
     *
     * @param url   当前播放的影片url
     * @param pause true:暂停；false:继续
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int pausePlayingMovie(final String url, final boolean pause) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.pausePlayingMovie(url, pause);
            }
        });
        return mResult;
    }

    /**
     * 将影片播放时间指向特定位置
     *
     * @param url      当前播放的影片url
     * @param position 跳转的视屏文件的时间
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int setMoviePosition(final String url, final long position) {
        // The status comes back through mResult, while reading the position back goes through
        // mPosition in getMovieCurrentPosition.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setMoviePosition(url, position);
            }
        });
        return mResult;
    }

    /**
     * 获取视频文件当前时间位置
     *
     * @param url 当前播放的影片url
     * @return long 视屏文件的当前时间
     */
    public long getMovieCurrentPosition(final String url) {
        // Same pattern as the int wrappers, but with mPosition. Off the main thread after init, it
        // returns the position stored by an earlier call, or 0 after construction or destroy.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPosition = RtcEnginePlus.getMovieCurrentPosition(url);
            }
        });
        return mPosition;
    }

    /**
     * 禁用/启用本地视频功能。
     *
     * @param sourceId 指定本地视频标识
     * @param enabled  指定是否启用本地视频功能：
     *                 <p></p>
     *                 true：启用本地视频功能。
     *                 <p></p>
     *                 false：禁用本地视频功能。
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int enableLocalVideo(final String sourceId, final boolean enabled) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.enableLocalVideo(sourceId, enabled);
            }
        });
        return mResult;
    }

    /**
     * 禁用/启用本地音频功能。
     *
     * @param isDisable 指定是否停用本地音频功能：
     *                <p></p>
     *                true：禁用本地音频功能。
     *                <p></p>
     *                false：启用本地音频功能。
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int enableLocalAudio(final boolean isDisable) {
        // The flag is passed through without inversion, so the engine receives the meaning
        // documented above: true disables local audio.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.enableLocalAudio(isDisable);
            }
        });
        return mResult;
    }

    /**
     * 当不需要发布本地视频流时，可以调用本方法。
     *
     * @param sourceId 指定本地视频标识
     * @param mute     true：不发布本地视频流；false：发布本地视频流。
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int muteLocalVideoStream(final String sourceId, final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.muteLocalVideoStream(sourceId, mute);
            }
        });
        return mResult;
    }

    /**
     * 当不需要发布本地音频流时，可以调用本方法。
     *
     * @param mute mute:true：麦克风采集的声音不会被发送。
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int muteLocalAudioStream(final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.muteLocalAudioStream(mute);
            }
        });
        return mResult;
    }

    /**
     * 当不需要播放远端的音频流时，可以使用本方法。
     *
     * @param mute true:不播放所有远端用户；false:播放所有远端用户。
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int muteAllRemoteAudioStreams(final boolean mute) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.muteAllRemoteAudioStreams(mute);
            }
        });
        return mResult;
    }

    /**
     * This form takes only a media stream. The two-argument form below calls a different engine
     * method that also takes a recipient.
     */
    public int publishStream(final String mediaStream) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.publishStream(mediaStream);
            }
        });
        return mResult;
    }


    /**
     * Calls publishStreamTo rather than publishStream, so the recipient is sent along with the
     * source id.
     */
    public int publishStream(final String sourceId, final String toWho) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.publishStreamTo(sourceId, toWho);
            }
        });
        return mResult;
    }


    /**
     * 切换已经发布的本地音视频流的接收方。
     *
     * @param sourceId 指定本地视频标识
     * @param toWho    接收方
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int setPublishedStreamTo(final String sourceId, final String toWho) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setPublishedStreamTo(sourceId, toWho);
            }
        });
        return mResult;
    }


    /**
     * 设置视频属性
     *
     * @param sourceId        视频源id
     * @param width           视频宽度
     * @param height          视频高度
     * @param frameRate       视频帧率
     * @param orientationMode 视频方向模式
     * @return <p>返回值定义如下：</p>
     * <p>
     * 0：方法调用成功。
     * -1:失败
     */
    public int setVideoProfile(final String sourceId, final int width, final int height, final int frameRate, final int orientationMode) {
        // Maps onto the engine's encoder configuration call, with the five values in the same
        // order.
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setVideoEncoderConfiguration(sourceId, width, height, frameRate, orientationMode);
            }
        });
        return mResult;
    }

    /**
     * 设置是否打开扬声器
     *
     * @param enable true：打开扬声器；false：关闭扬声器
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int setEnableSpeakerphone(final boolean enable) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setEnableSpeakerphone(enable);
            }
        });
        return mResult;
    }

    /**
     * 切换相机
     *
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int switchCamera() {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.switchCamera();
            }
        });
        return mResult;
    }

    /**
     * 写日志到native层
     *
     * @param log 日志内容
     * @return <p>返回值定义如下：</p>
     * 0：方法调用成功。
     * 其他：失败。
     */
    public int logMessage(final String log) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Sends a fixed first argument of 2 and a fixed tag string. The line number is
                // read from the stack of whichever thread runs the task, so when the task is
                // posted it comes from the handler's call chain.
                mResult = RtcEnginePlus.logMessage(2, log, "YSRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
        return mResult;
    }

    public int eventReport(final String log) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.eventReport(log);
            }
        });
        return mResult;
    }

    /**
     * Reads a flag on the implementation directly, with no engine call and no thread switch. It
     * returns false when the implementation reference is null.
     */
    public boolean enableMultiCamera() {
        if (mRoomImpl != null) {
            return mRoomImpl.enableMultiCamera;
        }
        return false;
    }

    public int setLocalVideoHD(final String sourceId) {
        RunOnUIThread(new Runnable() {
            @Override
            public void run() {
                mResult = RtcEnginePlus.setLocalVideoHD(sourceId);
            }
        });
        return mResult;
    }

    /**
     * Tears down the implementation and then the listener, and clears the static instance so the
     * next getInstance builds a fresh object. It also resets both result fields. The handler set
     * by init stays in place, so calls on a new instance from worker threads are still posted to
     * the main looper.
     */
    public void destroy() {
        if (mRoomImpl != null) {
            mRoomImpl.destroy();
        }

        if (mManager != null) {
            mManager.destroy();
        }

        mInstance = null;
        mResult = -1;
        mPosition = 0;
    }
}
