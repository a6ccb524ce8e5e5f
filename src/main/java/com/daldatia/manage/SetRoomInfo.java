/*
 * Applies per-user room settings once the local user is known: forced video mirroring from saved
 * preferences, whiteboard video-player behaviour and a gift count fetch. It also publishes the
 * local video and picks a pen colour. Every method reads the local user from CHRoomInterface and
 * returns early when it is null, and changes reach other clients through changeUserProperty on
 * that user's own peer id.
 */
package com.daldatia.manage;

import android.content.Context;
import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.utils.SPUtils;

import com.gardavex.whiteboardsdk.Config;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;

import java.util.Random;

public class SetRoomInfo {
    private static SetRoomInfo mInstance = null;

    /**
     * Lazy singleton under the class lock; resetInstance clears it so the next call builds a new
     * object.
     */
    public static SetRoomInfo getInstance() {
        synchronized (SetRoomInfo.class) {
            if (mInstance == null) {
                mInstance = new SetRoomInfo();
            }
            return mInstance;
        }
    }

    public void resetInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * 设置房间相关信息
     */
    public void setRoomInformation(Context context) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }

        // 是否强制视频镜像
        if (!RoomControler.isShowArtScene()) {
            if (RoomControler.forceMirrorOrNot()) {
                // The stored isVideoMirror flag defaults to false. It is pushed to other users
                // only when the stored value is a Boolean, and only outside the art scene with
                // forced mirroring on.
                Object isTransform = SPUtils.get(context, "classroom", "isVideoMirror", false);
                if (isTransform instanceof Boolean) {
                    CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__allExceptSender.name(),
                            "isVideoMirror", (Boolean)isTransform);
                }
            }
        }

        MultiWhiteboardManager.getInstance().isNotCloseVideoPlayer(RoomControler.isNotCloseVideoPlayer());

        // 获取礼物数
        RoomOperation.getInstance();
        // The gift count is requested for this room serial and the local peer id.
        RoomOperation.getGiftNum(RoomInfo.getInstance().getSerial(), roomUser.peerId, context);
    }

    /**
     * 发布视频(上课后调用)
     */
    public void publishVideoAfterClass() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }

        // Role 0 always publishes; role 2 publishes only with automatic stage-up on and a free
        // video slot, e.g. with a limit of 6 and 6 entries in mVideoNumbers nothing is sent.
        if (roomUser.role == 0) {
            CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(),
                    "publishstate", 1);
        } else if (roomUser.role == 2 && RoomControler.isAutomaticUp() && RoomSession.mVideoNumbers
                .size() < RoomInfo.getInstance().getMaxVideo()) {
            CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(),
                    "publishstate", 1);
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setUserPenColor(RoomUser roomUser) {
        RoomUser mSelf = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null || mSelf == null) {
            return;
        }

        // Colours are set only when the given user is the local user; for anyone else the method
        // does nothing.
        if (roomUser.peerId.equals(mSelf.peerId)) {
            // 设置画笔颜色
            if (RoomInfo.getInstance().isOneToOne()) {
                // 教师默认为红色，学生都黑色
                if (roomUser.role == 0) {
                    CHRoomInterface.getInstance().changeUserProperty(mSelf.peerId, MsgType.__all.name(), "primaryColor",
                            "#FF0000");
                } else {
                    CHRoomInterface.getInstance().changeUserProperty(mSelf.peerId, MsgType.__all.name(), "primaryColor",
                            "#000000");
                }
            } else {
                if (RoomControler.isCustomizeWhiteboard()) {
                    Random random = new Random();
                    // The index range 0..23 needs at least 24 entries in Config.mColor. With no
                    // whiteboard colour set, the index moves up by one and wraps, so 23 becomes 0.
                    int number = random.nextInt(24);
                    String color = RoomInfo.getInstance().getWhiteboardcolor();
                    if (TextUtils.isEmpty(color)) {
                        number = (number + 1) % 24;
                    }
                    CHRoomInterface.getInstance().changeUserProperty(mSelf.peerId, MsgType.__all.name(), "primaryColor",
                            Config.mColor[number]);
                } else {
                    // 跳过下标为2的颜色
                    Random random = new Random();
                    int number = random.nextInt(24);
                    // Index 2 becomes 3, so 2 is never chosen and 3 is picked twice as often.
                    if (number == 2) {
                        number += 1;
                    }
                    CHRoomInterface.getInstance().changeUserProperty(mSelf.peerId, MsgType.__all.name(), "primaryColor",
                            Config.mColor[number]);
                }
            }
        }
    }
}
