/*
 * Singleton that drives entering a room. joinRoom stores the context and copies the parameters
 * into the shared RoomVariable fields. It then initialises the room SDK with RoomSession as
 * observer, validates the role and password, and sends the join request. joinRoomcallBack receives
 * the join result code; on success it checks permissions and opens the activity for the room type,
 * then forwards the code to the registered JoinRoomCallBack on the UI thread. Kick-out and class
 * begin or dismiss events are relayed to the registered RoomNotify.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import gardavex.room.CHRoomInterface;
import gardavex.utils.SPUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.R;
import com.daldatia.common.RoomVariable;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.ui.LiveActivity;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.ui.PermissionCheckActivity;
import com.daldatia.ui.PseudoLiveActivity;
import com.daldatia.utils.PermissionUtil;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.WBSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 进入房间
 */
public class RoomClient {

    /**
     * Not volatile; getInstance takes the class lock on every call instead of double-checking.
     */
    private static RoomClient mInstance = null;
    private RoomNotify mNotify;
    private JoinRoomCallBack mCallBack;
    private Context mContext;

    public static RoomClient getInstance() {
        synchronized (RoomClient.class) {
            if (mInstance == null) {
                mInstance = new RoomClient();
            }
            return mInstance;
        }
    }

    /**
     * Clears the context, the join callback and the singleton, so the next getInstance builds a
     * new client.
     */
    public void resetInstance() {
        if (mContext != null) {
            mContext = null;
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * 进入教室
     *
     * @param context 参数
     * @param param   参数
     */
    public void joinRoom(Context context, Map<String, Object> param) {
        // The context must be an Activity: later steps cast it to Activity to run on the UI thread
        // and start activities.
        mContext = context;
        //初始化云平台
        initYSRoom(param);
        //创建房间
        checkRoom();
    }

    //初始化云平台
    private void initYSRoom(Map<String, Object> param) {

        // Must run first, because the host, role, serial and credentials read below and in
        // checkRoom come from RoomVariable after this call.
        RoomVariable.getInstance().setRoomVariable(param);

        GardaVexRoomManage.getInstance().setHost(RoomVariable.host);

        // The SDK gets the application context rather than the activity, and RoomSession is then
        // registered to receive room events.
        CHRoomInterface.init(mContext.getApplicationContext(),null,null);

        CHRoomInterface.getInstance().registerRoomObserver(RoomSession.getInstance());

    }

    //创建房间
    private void checkRoom() {

        // A role 2 user whom PermissionUtil reports as kicked out of this serial gets a toast and
        // code 100 instead of a join attempt.
        if (RoomVariable.userrole == 2) {
            if (PermissionUtil.checkKickOut(mContext, RoomVariable.serial)) {
                ToastUtils.show(mContext, (mContext.getString(R.string.kick_out_time)));
                if (mCallBack != null) {
                    mCallBack.callBack(100);
                }
                return;
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        // The extra param is sent only when it is non-empty.
        if (!RoomVariable.param.isEmpty()) {
            params.put("param", RoomVariable.param);
        }
        params.put("userid", RoomVariable.userid);
        params.put("password", RoomVariable.password);
        params.put("serial", RoomVariable.serial);
        params.put("userrole", RoomVariable.userrole);
        params.put("nickname", RoomVariable.nickname);
        params.put("domain", RoomVariable.domain);
        params.put("clientType", RoomVariable.clientType);

        // An empty password is accepted only for role 2; any other role gets code 4110 and no join
        // request is sent.
        if (TextUtils.isEmpty(RoomVariable.password) && RoomVariable.userrole != 2) {
            if (mCallBack != null) {
                mCallBack.callBack(4110);
            }
            return;
        }

        // The whiteboard SDK is initialised before joining, with WBSession as its session handler.
        GardaVexWhiteBoardKit.getInstance().initWhiteSDK(mContext, "", WBSession.getInstance());

        CHRoomInterface.getInstance().joinRoom(RoomVariable.host,RoomVariable.port, params);

    }

    /**
     * 注册回调接口
     *
     * @param back 回调接口
     */
    public void regiestInterface(RoomNotify back, JoinRoomCallBack callBack) {

        mNotify = back;
        mCallBack = callBack;
    }

    /**
     * 进房间回调
     */
    public void joinRoomcallBack(final int code) {

        // Nothing happens unless both a callback and a context are present, so results after
        // resetInstance or unRegiestInterface are ignored.
        if (mCallBack != null && mContext != null) {
            if (code == 0) {
                // On code 0 the room activity or the permission screen is started before the code
                // is delivered.
                checkPermission(mContext);
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The field is read into a local inside the Runnable because
                    // unRegiestInterface can null it between posting and running.
                    JoinRoomCallBack callBack = mCallBack;
                    if (callBack != null) {
                        callBack.callBack(code);
                    }
                }
            });
        }
    }

    private void checkPermission(Context context) {
        boolean isCamera = PermissionUtil.checkCameraPermission(context);
        boolean isMic = PermissionUtil.checkRecordAudioPermission(context);
        // The permission screen is skipped only when the camera and microphone permissions are
        // granted and the stored speaker-checked flag is true; that flag defaults to false.
        boolean isSpeakerChecked = (boolean) SPUtils.get(context, "PermissionCheck", "isSpeakerChecked", false);

        if (isCamera && isMic && isSpeakerChecked) {
            joinRoomActivity(context);
        } else {
            Intent intent = new Intent(context, PermissionCheckActivity.class);
            ((Activity) context).startActivity(intent);
        }
    }


    /**
     * 进入房间
     */
    public void joinRoomActivity(Context context) {

        // Room type 4 picks a live activity by live type: 0 or 1 opens LiveActivity, 2 opens
        // PseudoLiveActivity, and any other value opens nothing. Other room types pick one-to-one
        // or one-to-many.
        if (RoomInfo.getInstance().getRoomType() == 4) {
            int live_type = RoomInfo.getInstance().getLiveType();
            if (live_type == 0 || live_type == 1) {
                Intent intent = new Intent(context, LiveActivity.class);
                context.startActivity(intent);
            } else if (live_type == 2) {
                Intent intent = new Intent(context, PseudoLiveActivity.class);
                context.startActivity(intent);
            }
        } else {
            if (RoomInfo.getInstance().isOneToOne()) {
                Intent intent = new Intent(context, OneToOneActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, OneToManyActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 踢人回调
     *
     * @param res 回调数据
     */
    public void onLocalUserEvicted(int res) {
        // Each relay below does nothing when no RoomNotify is registered.
        if (mNotify != null) {
            mNotify.onKickOut(res);
        }
    }

    /**
     * 一对多上课回调
     */
    public void onLiveBegin(int nRet) {
        if (mNotify != null) {
            mNotify.onClassBegin(nRet);
        }
    }

    /**
     * 一对多下课回调
     */
    public void onLiveDismiss(int nRet) {
        if (mNotify != null) {
            mNotify.onClassDismiss(nRet);
        }
    }

    /**
     * 反注册回调接口
     */
    public void unRegiestInterface() {
        // Clears both listeners and leaves the context and singleton in place.
        if (mNotify != null)
            mNotify = null;

        if (mCallBack != null)
            mCallBack = null;
    }
}
