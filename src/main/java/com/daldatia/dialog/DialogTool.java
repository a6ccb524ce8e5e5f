/*
 * Static helpers that build, fill and show the room dialogs. The sign-out helpers show a confirm
 * dialog whose ensure button leaves the room through the CHRoomInterface singleton. The room-end
 * helpers take a notice id and a payload converted to JSON, pick a localized message from the
 * reason, the user's role or the room type, and return without showing anything when no message
 * results.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import org.json.JSONObject;

public class DialogTool {
    /**
     * A null context shows nothing; otherwise a new exit dialog is created on every call.
     */
    public static void signOutClassDialog(Context context) {
        if (context != null) {
            final CHExitClassDialog ysExitDialog = new CHExitClassDialog(context);
            ysExitDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String data) {
                    // Leaving the room is the only action; the exit dialog dismisses itself after
                    // this returns.
                    CHRoomInterface.getInstance().leaveRoom();
                }
            });

            if (!ysExitDialog.isShowing()) {
                ysExitDialog.show();
            }

        }

    }

    public static void signOutLiveDialog(Context context) {
        if (context != null) {
            final CHExitLiveDialog ysExitDialog = new CHExitLiveDialog(context);
            ysExitDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String data) {
                    // Confirming in the live exit dialog leaves the room the same way.
                    CHRoomInterface.getInstance().leaveRoom();
                }
            });

            if (!ysExitDialog.isShowing()) {
                ysExitDialog.show();
            }

        }

    }

    /**
     * 上课前准备时长通知
     *
     * @param context
     * @param id
     * @param data
     */
    public static void showRoomEndTipsDialog(Context context, String id, Object data) {
        if (data != null && context != null) {
            JSONObject mapdata = Tools.objectToJsonObject(data);
            RoomUser user = CHRoomInterface.getInstance().getMySelf();
            int type = mapdata.optInt("reason");
            // Defaults to 30 when the payload has no classDelay key, which selects the 30-minute
            // tip below.
            int classDelay = 30;
            if (mapdata.has("classDelay")) {
                classDelay = mapdata.optInt("classDelay");
            }
            String msg = null;
            boolean isFlage = false;
            // Switching on a null id throws NullPointerException, so callers must pass an id; any
            // other id leaves msg null and returns early.
            switch (id) {
                case "Notice_PrepareRoomEnd":// 上课前准备时长通知
                    if (type == 2) {
                        // Role 0 only: a negative delay gives room_end_time, a positive one
                        // formats room_end_time_custom with the delay, e.g. 15 fills in "15".
                        if (classDelay < 0) {
                            if (user != null && user.role == 0) // 该通知只给老师显示出来
                                msg = context.getString(R.string.room_end_time);
                        }
                        if (classDelay > 0) {
                            if (user != null && user.role == 0) {// 该通知只给老师显示出来
                                String str = context.getResources().getString(R.string.room_end_time_custom);
                                msg = String.format(str, String.valueOf(classDelay));
                            }
                        }
                        // Checked last, so a delay of 30 replaces the teacher text for every role;
                        // a delay of 0 sets nothing and the method returns.
                        if (classDelay == 30) {
                            msg = context.getString(R.string.room_end_tips_30);
                        }
                        isFlage = true;
                    } else if (type == 3) {
                        // Reason 3 gives room_end_tips_2 and skips the role checks.
                        msg = context.getString(R.string.room_end_tips_2);
                    }
                    break;
            }
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Reason 2 messages never reach role 2: with delay 30 a student gets the tip text
            // above and is then dropped here.
            if (isFlage) {
                if (user != null && user.role == 2) {// 警告该通知不给学生展示
                    return;
                }
            }
            final CHRoomEndDialog ysRoomEndTipsDialog = new CHRoomEndDialog(context);
            // This tip can be cancelled, and its ensure button only dismisses it.
            ysRoomEndTipsDialog.setCancelable(true);
            ysRoomEndTipsDialog.setMessage(msg);
            ysRoomEndTipsDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String data) {
                    ysRoomEndTipsDialog.dismiss();
                }
            });
            ysRoomEndTipsDialog.show();
        }
    }

    public static void showRoomEndDialog(Context context, String id, Object data) {
        if (data != null && context != null) {
            // Reasons are matched as exact English strings from the payload.
            String type = Tools.optString(Tools.objectToJsonObject(data), "reason");
            String msg = null;
            if ("Notice_EvictAllRoomUser".equals(id)) {//全体用户被提出房间通知

                if (type.equals("30 minutes past the end of the reservation")) {
                    msg = context.getString(R.string.room_end_30);
                } else if (type.equals("All the teachers left the room for more than 10 minutes")) {
                    // Only room types 3, 4 and 6 have a teacher-absence message; other types leave
                    // msg null and no dialog is shown.
                    int roomType = RoomInfo.getInstance().getRoomType();
                    if (roomType == 3) {
                        msg = context.getString(R.string.room_end_tea);
                    } else if (roomType == 4) {
                        msg = context.getString(R.string.room_end_anchor);
                    } else if (roomType == 6) {
                        msg = context.getString(R.string.meeting_ys_room_end_tea);
                    }
                }
            }
            if (TextUtils.isEmpty(msg)) {
                return;
            }

            final CHRoomEndDialog ysRoomEndDialog = new CHRoomEndDialog(context);
            // Not cancellable, so the back key does not close it; ensure dismisses and then leaves
            // the room.
            ysRoomEndDialog.setCancelable(false);
            ysRoomEndDialog.setMessage(msg);
            ysRoomEndDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String data) {
                    ysRoomEndDialog.dismiss();
                    CHRoomInterface.getInstance().leaveRoom();
                }
            });
            ysRoomEndDialog.show();
        }
    }

}
