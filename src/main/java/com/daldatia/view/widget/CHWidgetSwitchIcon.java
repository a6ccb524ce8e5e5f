/*
 * Toggle buttons bound to one user and one video source, used to control audio, video, drawing,
 * stage, focus layout, room-wide mute, chat ban and local mirroring. buildFinish reads the user
 * from CHRoomInterface and flags from RoomSession, then calls setSwitch, so the icon matches the
 * room without sending anything. A click reaches switchWidget with the new flag, which sends the
 * change as a user property change, publishes or deletes a room message, or changes the local
 * mirror mode. For audio, video, drawing and stage, a true flag means the restricted side: mute
 * set to 1, candraw set to false, or taken off stage.
 */
package com.daldatia.view.widget;

import android.content.Context;
import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.utils.SPUtils;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description ICON开关类型
 */

public class CHWidgetSwitchIcon extends CHWidget {

    public CHWidgetSwitchIcon(Context context) {
        super(context);
    }

    @Override
    public void buildFinish(String peerId, String sourceId) {
        // An empty peer id or an unknown user leaves the widget at its default state, with
        // isSwitch false.
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        RoomUser user = CHRoomInterface.getInstance().getUser(peerId);
        if (user == null) {
            return;
        }
        int publishState = user.publishstate;
        ConcurrentHashMap<String, Object> properties = user.properties;
        switch (getType()) {
            //音频
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO:
                // Syncs only when the publish state equals PUBLISH_STATE and a mic exists: mute 0
                // maps to false and any other value to true. A muted student is also disabled with
                // the muting text while the room-wide mute is on.
                if (publishState == RoomUser.PUBLISH_STATE) {
                    if (user.mic != null) {
                        if (user.mic.mute == 0) {
                            setSwitch(false);
                        } else {
                            setSwitch(true);
                            if (RoomInfo.getInstance().getMySelfRole() == RoomUser.ROLE_TYPE_STUDENT) {
                                if (RoomSession.isAllNoAudio) {
                                    setWidgetEnabled(false, mContext.getResources().getString(R.string.muting));
                                }
                            }
                        }
                    }
                }
                break;
            //所有音频
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL:
                // Follows RoomSession.isAllNoAudio directly.
                if (RoomSession.isAllNoAudio) {
                    setSwitch(true);
                } else {
                    setSwitch(false);
                }
                break;
            //所有聊天
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL:
                // Inverse of RoomSession.isPossibleSpeak, so true means chat is banned for
                // everyone.
                if (RoomSession.isPossibleSpeak) {
                    setSwitch(false);
                } else {
                    setSwitch(true);
                }

                break;
            //视频
            case CHWidget.TYPE_WIDGET_SWITCH_VIDEO:
                // Syncs only when sourceId is one of this user's camera ids, using that camera's
                // mute value.
                if (!TextUtils.isEmpty(sourceId)) {
                    if (user.mCameraIds.contains(sourceId)) {
                        RoomUser.CameraInfo cameraInfo = user.getCameraInfo(sourceId);
                        if (cameraInfo.mute == 0) {
                            setSwitch(false);
                        } else {
                            setSwitch(true);
                        }
                    }
                }
                break;
            //画笔
            case CHWidget.TYPE_WIDGET_SWITCH_DRAW:
                // A missing candraw key leaves the default; otherwise the flag becomes the inverse
                // of the parsed value.
                if (properties.containsKey("candraw")) {
                    boolean candraw = Tools.isTrue(properties.get("candraw"));
                    setSwitch(!candraw);
                }
                break;
            //课台
            case CHWidget.TYPE_WIDGET_SWITCH_STAGE:
                // A publish state above 0 gives false; a state of 0 or below gives true.
                setSwitch(!(publishState > 0));
                break;
            //聚焦
            case CHWidget.TYPE_WIDGET_SWITCH_FOCUS:
                // Compares peerId:sourceId with RoomSession.Pid, for example p1:cam0.
                String videoId = peerId + ":" + sourceId;
                if (videoId.equals(RoomSession.Pid)) {
                    setSwitch(true);
                } else {
                    setSwitch(false);
                }
                break;
            //视频镜像
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                if (mContext != null) {
                    // Reads the stored flag from the classroom preferences, with false as the
                    // default when nothing has been stored.
                    Object isTransform = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
                    //默认是关
                    if (isTransform != null && ((Boolean) isTransform).booleanValue()) {
                        setSwitch(true);
                    } else {
                        setSwitch(false);
                    }
                }
                break;
        }
    }

    /**
     * Uses the room-wide mute flag as it is before the click: when it is set, the LiveAllNoAudio
     * message is deleted, otherwise it is published. RoomSession is not changed here.
     */
    private void banAllOrcancelall() {
        //切换全体静音
        if (RoomSession.isAllNoAudio) {
            CHRoomInterface.getInstance().delMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "");
        } else {
            CHRoomInterface.getInstance().pubMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "", true, null, null);
        }
    }

    /**
     * Sends isPossibleSpeak as isAllBanSpeak. When it is true, the message is published with the
     * value true; otherwise it is deleted with the value false.
     */
    private void allNoOrSendMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isAllBanSpeak", RoomSession.isPossibleSpeak);
            if (RoomSession.isPossibleSpeak) {
                CHRoomInterface.getInstance().pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString(),
                        true, null, null);
            } else {
                CHRoomInterface.getInstance().delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void switchWidget(boolean isSwitch, String peerId, String sourceId) {
        // Both the target user and the local user must be known, otherwise the click only changes
        // the icon.
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        RoomUser user = CHRoomInterface.getInstance().getUser(peerId);
        RoomUser userTeacher = CHRoomInterface.getInstance().getMySelf();
        if (user == null || userTeacher == null) {
            return;
        }
        int publishState = user.publishstate;
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO:
                //改变属性
                if (publishState == RoomUser.PUBLISH_STATE && user.mic != null) {
                    // Sent only when the room-wide mute is off or the local user's role is 0. mute
                    // becomes 1 for true and 0 for false, and afail is copied unchanged. If
                    // JSONException is caught, the object built so far is still sent.
                    if(!RoomSession.isAllNoAudio||userTeacher.role== 0) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            if (isSwitch) {
                                jsonObject.put("mute", 1);

                            } else {
                                jsonObject.put("mute", 0);
                            }
                            jsonObject.put("afail", user.mic.afail);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // getPeerId() returns the same stored id that onClick passed in as peerId.
                        CHRoomInterface.getInstance().changeUserProperty(getPeerId(), MsgType.__all.name(), "mic", jsonObject);
                    }
                }
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL:
                //所有禁言
                banAllOrcancelall();
                break;
            // The single-chat toggle only flips the icon.
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT:
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL:
                allNoOrSendMessage();
                break;
            //单个视频  打开关闭
            case CHWidget.TYPE_WIDGET_SWITCH_VIDEO:
                // Every camera gets an entry: the chosen camera's mute comes from isSwitch, and
                // the others keep their current mute; vfail is kept for all. For example, with
                // cameras c0 and c1, source c1 and isSwitch true, c1 gets mute 1 and c0 keeps its
                // value. If sourceId is empty or not one of the cameras, an empty object is sent.
                try {
                    JSONObject json = new JSONObject();
                    if (!TextUtils.isEmpty(sourceId)) {
                        if (user.mCameraIds.contains(sourceId)) {
                            for (int x = 0; x < user.mCameraIds.size(); x++) {
                                String cameraId = user.mCameraIds.get(x);
                                RoomUser.CameraInfo cameraInfo = user.mCameraInfos.get(cameraId);
                                JSONObject cameraJson = new JSONObject();
                                if (sourceId.equals(cameraId)) {
                                    if (isSwitch) {
                                        cameraJson.put("mute", 1);//1 关闭视频

                                    } else {
                                        cameraJson.put("mute", 0);//0 打开视频
                                    }
                                    cameraJson.put("vfail", cameraInfo.vfail);
                                } else {//如果不update，就是其他摄像头维持原状
                                    cameraJson.put("mute", cameraInfo.mute);
                                    cameraJson.put("vfail", cameraInfo.vfail);
                                }
                                json.put(cameraId, cameraJson);
                            }
                        }
                    }

                    CHRoomInterface.getInstance().changeUserProperty(getPeerId(), MsgType.__all.name(), "cameras", json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_DRAW:
                //白板操作授权
                CHRoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "candraw", !isSwitch);
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_STAGE:
                // Taking a user off stage (true) also sets candraw to false; putting them on stage
                // leaves candraw as it is.
                CHRoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "publishstate", isSwitch ? RoomUser.PUBLISH_STATE_NONE : RoomUser.PUBLISH_STATE);
                if (isSwitch) {
                    CHRoomInterface.getInstance().changeUserProperty(user.peerId, MsgType.__all.name(), "candraw", false);
                }
                //上下台
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_FOCUS:
                JSONObject data = new JSONObject();
                try {
                    // True publishes focusLayout with this peer id and stream id as the focus;
                    // false publishes videoLayout with no focus fields.
                    if (isSwitch) {
                        data.put("roomLayout", "focusLayout");
                        data.put("focusVideoId", getPeerId());
                        data.put("streamId", getStreamId());
                        CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout",
                                MsgType.__all.name(), data.toString(), true, null, null);
                    } else {
                        data.put("roomLayout", "videoLayout");
                        CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout",
                                MsgType.__all.name(), data.toString(), true, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                // The isSwitch value is not used. getMirrorMode flips the stored flag even if the
                // user has no cameras, and the mode it returns is applied to every camera id the
                // user has.
                if (mContext != null) {
                    int MirrorMode = getMirrorMode();
                    if (user.mCameraIds != null && user.mCameraIds.size() > 0) {
                        for (int x = 0; x < user.mCameraIds.size(); x++) {
                            String cameraId = user.mCameraIds.get(x);
                            CHRoomInterface.getInstance().setLocalVideoMirrorMode(cameraId, MirrorMode);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reads the stored flag, stores its inverse and returns the mode for the old value. For
     * example, stored false becomes true and returns 1, while stored true becomes false and
     * returns 2.
     */
    private int getMirrorMode() {
        boolean isMirror = false;
        Object isTransform = SPUtils.get(mContext, "classroom", "isVideoMirror", false);
        //默认是关
        if (isTransform != null) {
            isMirror = ((Boolean) isTransform).booleanValue();
            SPUtils.put(mContext, "classroom", "isVideoMirror", !isMirror);
            //非艺术场景且强制镜像时，把镜像状态同步给其他人
            if (!RoomControler.isShowArtScene()) {
                if (RoomControler.forceMirrorOrNot()) {
                    CHRoomInterface.getInstance().changeUserProperty(CHRoomInterface.getInstance().getMySelf().peerId,
                            MsgType.__allExceptSender.name(), "isVideoMirror", !((Boolean) isTransform).booleanValue());
                }
            }
        }
        return isMirror ? 2 : 1;
    }

    @Override
    public int setIconRes() {
        // Audio and room-wide mute share one selector, and single and all chat share another.
        // Unlisted types fall back to the answer icon.
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO:
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL:
                return R.drawable.selector_switch_audio;
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT:
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL:
                return R.drawable.selector_switch_chat;
            case CHWidget.TYPE_WIDGET_SWITCH_VIDEO:
                return R.drawable.selector_switch_video;
            case CHWidget.TYPE_WIDGET_SWITCH_DRAW:
                return R.drawable.selector_switch_draw;
            case CHWidget.TYPE_WIDGET_SWITCH_FOCUS:
                return R.drawable.selector_switch_focus;
            case CHWidget.TYPE_WIDGET_SWITCH_STAGE:
                return R.drawable.selector_switch_stage;
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                return R.drawable.selector_switch_transform;
        }
        return R.mipmap.icon_answer;
    }

    @Override
    public String setText() {
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO:
                return getResources().getString(R.string.audio_off);
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL:
                return getResources().getString(R.string.all_mute);
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT:
                return "禁言";
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL:
                return getResources().getString(R.string.all_no_cha);
            case CHWidget.TYPE_WIDGET_SWITCH_DRAW:
                return getResources().getString(R.string.no_operation);
            case CHWidget.TYPE_WIDGET_SWITCH_VIDEO:
                return getResources().getString(R.string.video_off);
            case CHWidget.TYPE_WIDGET_SWITCH_FOCUS:
                return getResources().getString(R.string.focus_on);
            case CHWidget.TYPE_WIDGET_SWITCH_STAGE:
                return getResources().getString(R.string.stop_interact);
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                return getResources().getString(R.string.transform);
        }
        return "";
    }

    @Override
    public String setSwitchText() {
        // Every type listed here also has a label in setText, so updateView swaps between the two
        // labels for them. Unlisted types return an empty string, which makes updateView leave the
        // label unchanged.
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO:
                return getResources().getString(R.string.audio_on);
            case CHWidget.TYPE_WIDGET_SWITCH_AUDIO_ALL:
                return getResources().getString(R.string.all_numute);
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT:
                return "取消禁言";
            case CHWidget.TYPE_WIDGET_SWITCH_CHAT_ALL:
                return getResources().getString(R.string.all_cha);
            case CHWidget.TYPE_WIDGET_SWITCH_DRAW:
                return getResources().getString(R.string.operation);
            case CHWidget.TYPE_WIDGET_SWITCH_VIDEO:
                return getResources().getString(R.string.video_on);
            case CHWidget.TYPE_WIDGET_SWITCH_STAGE:
                return getResources().getString(R.string.start_interact);
            case CHWidget.TYPE_WIDGET_SWITCH_FOCUS:
                return getResources().getString(R.string.focus_off);
            case CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM:
                return getResources().getString(R.string.no_transform);
        }
        return "";
    }
}
