/*
 * Action buttons for one-shot commands: each click sends a gift to one user or to every user in
 * the video list, or sends a command to restore a video position. The base class still flips
 * isSwitch on each click, but the switch label is null, so the text never changes. buildFinish
 * copies the peer and source ids into this class's own fields, which the actions then read.
 */
package com.daldatia.view.widget;

import android.content.Context;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.manage.RoomOperation;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;

import java.util.Collection;
import java.util.HashMap;

/**
 * @Description 单击类型Icon
 */

public class CHWidgetSingleIcon extends CHWidget {
    /**
     * Filled only by buildFinish, so the actions use the ids that were set when build ran.
     */
    private String mPeerID;
    private String mSourceId;

    public CHWidgetSingleIcon(Context context) {
        super(context);
    }

    @Override
    public void buildFinish(String peerId, String sourceId) {
        this.mPeerID = peerId;
        this.mSourceId = sourceId;
    }

    @Override
    public void switchWidget(boolean isSwitch, String peerId, String sourceId) {
        // The isSwitch argument is ignored. TIMER, CONTEST and every type not listed here, such as
        // the upload and answer types, do nothing on click.
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SINGLE_TIMER:
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_CONTEST:
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT:
                sendGift(1);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT_ALL:
                sendGift(2);
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT:
                videoRecoveryLocation();
                break;
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                allVideoRecoveryLocation();
                break;
        }
    }

    /**
     * 所有视频位置恢复
     */
    private void allVideoRecoveryLocation() {
    }

    /**
     * 还原  视频位置
     */
    private void videoRecoveryLocation() {
        // Builds the key as peerId:video:sourceId, for example peer p1 with source cam0 gives
        // p1:video:cam0.
        SendingSignalling.getInstance().sendStudentNoMove(mPeerID + ":video:" + mSourceId);
    }

    /**
     * 发送奖励
     *
     * @param type /1:单播，2:广播
     */

    private void sendGift(int type) {
        // Keyed by peerId, so a user listed twice collapses into one entry.
        HashMap<String, RoomUser> receiverMap = new HashMap<>();

        // Type 1 adds only the bound user, and only if the room interface returns one. Type 2 adds
        // each user in RoomSession.videoList whose role is 2. Any other type leaves the map empty.
        if (type == 1) {
            RoomUser roomUser = CHRoomInterface.getInstance().getUser(mPeerID);
            if (roomUser != null) {
                receiverMap.put(mPeerID, roomUser);
            }
        } else if (type == 2) {
            Collection<RoomUser> roomUsers = RoomSession.videoList.values();
            for (RoomUser u : roomUsers) {
                if (u.role == 2) {
                    receiverMap.put(u.peerId, u);
                }
            }
        }

        // Nothing is sent when the map is empty, for example when the bound user is gone or no
        // user in the video list has role 2.
        if (receiverMap.size() > 0) {
            RoomOperation.getInstance().sendGift(receiverMap);
        }
    }

    @Override
    public int setIconRes() {
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                return R.mipmap.icon_upload_camera;
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                return R.mipmap.icon_upload_album;
            case CHWidget.TYPE_WIDGET_SINGLE_ANSWER:
                return R.mipmap.icon_answer;
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT:
                return R.mipmap.icon_gift_trophy;
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT_ALL:
                return R.mipmap.icon_gift_trophy;
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT:
                return R.mipmap.icon_backout;
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                return R.mipmap.icon_all_backout;
            case CHWidget.TYPE_WIDGET_SINGLE_TIMER:
                return R.mipmap.icon_timer;
            case CHWidget.TYPE_WIDGET_SINGLE_CONTEST:
                return R.mipmap.icon_contest;
        }
        // Unlisted types fall back to the answer icon, and setText falls back to an empty string
        // for them.
        return R.mipmap.icon_answer;
    }

    @Override
    public String setText() {
        switch (getType()) {
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_CAMERA:
                return getResources().getString(R.string.photo_upload);
            case CHWidget.TYPE_WIDGET_SINGLE_UPLOAD_ALBUM:
                return getResources().getString(R.string.select_photo);
            case CHWidget.TYPE_WIDGET_SINGLE_ANSWER:
                return getResources().getString(R.string.clicker);
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT:
                return getResources().getString(R.string.award);
            case CHWidget.TYPE_WIDGET_SINGLE_GIFT_ALL:
                return getResources().getString(R.string.all_award);
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT:
                return getResources().getString(R.string.restore);
            case CHWidget.TYPE_WIDGET_SINGLE_BACKOUT_ALL:
                return getResources().getString(R.string.all_restore);
            case CHWidget.TYPE_WIDGET_SINGLE_TIMER:
                return getResources().getString(R.string.timer);
            case CHWidget.TYPE_WIDGET_SINGLE_CONTEST:
                return getResources().getString(R.string.pop_responder);
        }
        return "";
    }

    @Override
    public String setSwitchText() {
        // Returning null makes the base updateView skip the label, so the label set at build time
        // stays after every click.
        return null;
    }
}
