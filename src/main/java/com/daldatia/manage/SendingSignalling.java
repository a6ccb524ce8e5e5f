/*
 * Builds room signalling messages and sends them through the CHRoomInterface singleton. Class
 * start and end are also posted to the room server's ClientAPI over HTTP. Video drag and resize
 * state is published as persistent messages keyed by stream or peer id, and removed with delMsg
 * when it no longer applies. Raise-hand messages carry a sort type in an extended attribute
 * object. The result and per-student messages attach to the id stored by saveMessageId, so that id
 * should be saved before they are sent.
 */
package com.daldatia.manage;

import android.view.View;
import android.widget.RelativeLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.common.RoomVariable;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.view.video.CHVideoView;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.tools.MediaUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendingSignalling {
    private static SendingSignalling mInstance = null;
    /**
     * Id that raise-hand result and raise-hand messages attach to; while it is null an empty
     * string is sent instead.
     */
    private String mMsgHandId;

    /**
     * The class lock makes concurrent first calls share one instance.
     */
    public static SendingSignalling getInstance() {
        synchronized (SendingSignalling.class) {
            if (mInstance == null) {
                mInstance = new SendingSignalling();
            }
            return mInstance;
        }
    }

    /**
     * 发布用户双击信令
     */
    public void sendDoubleClickVideoRecovery(String peerid) {
        String id = "doubleClickVideo";
        // The id is fixed, so this removes the doubleClickVideo message under that one id for all
        // users.
        CHRoomInterface.getInstance().delMsg("doubleClickVideo", id, MsgType.__all.name(), "");
    }

    /**
     * 发送学生的移动信令
     */
    public void sendStudentMove(CHVideoView itemView, RelativeLayout rel_students, View v_students) {
        try {
            JSONObject jsonObject = new JSONObject();

            // 画布宽
            double wid = ClassSizeInfo.getInstance().getWhiteboardWidth() - itemView.getWidth();
            // 画布高
            double hid = ClassSizeInfo.getInstance().getWhiteboardHeight() - itemView.getHeight();

            // 距离屏幕左侧的空白
            int whiteSpace = (ClassSizeInfo.getInstance().getContentWidth() - ClassSizeInfo.getInstance()
                    .getWhiteboardWidth()) / 2;

            // Positions become fractions of the free travel area. With a 1000x600 whiteboard and a
            // 200x100 item, wid is 800 and hid is 500, and a content width of 1200 gives
            // whiteSpace 100. Top 150, left 500 and a 50-high student strip then give percentTop
            // (150-50)/500 = 0.2 and percentLeft (500-100)/800 = 0.5.
            double top = (itemView.getTop() - v_students.getHeight()) / hid;
            double left = (itemView.getLeft() - whiteSpace) / wid;
            // Scale compares the item height with one sixth of the whiteboard height; a 100-high
            // item on a 600-high board gives 100/100 = 1.0.
            double scale = (double) itemView.getHeight() / (ClassSizeInfo.getInstance().getWhiteboardHeight() / 6.0);

            String streamId = itemView.getPeerId() + ":video:" + itemView.getSourceId();

            jsonObject.put("percentTop", top);
            jsonObject.put("percentLeft", left);
            jsonObject.put("isDrag", true);
            jsonObject.put("streamId", streamId);
            jsonObject.put("userId", itemView.getPeerId());
            jsonObject.put("scale", scale);


            // Embedding the stream id gives each dragged stream its own VideoAttribute entry,
            // which later calls can replace or delete.
            String id = "VideoAttribute_" + streamId;

            // A negative top means the item's top lies above the height of v_students, so the drag
            // entry is deleted instead of published.
            if (top < 0) {
                CHRoomInterface.getInstance().delMsg("VideoAttribute",
                        id,
                        MsgType.__all.name(), "");
            } else {
                // The dragged peer is recorded in VideoPollPopupWindow before the position goes to
                // everyone except this sender.
                VideoPollPopupWindow.getInstance().setAddDragPid(itemView.getPeerId());
                CHRoomInterface.getInstance().pubMsg("VideoAttribute", id, MsgType.__allExceptSender.name(),
                        jsonObject.toString(), true, null, itemView.getPeerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发布学生不移动了的信令
     */
    public void sendStudentNoMove(String peerid) {
        String id = "VideoAttribute_" + peerid;
        CHRoomInterface.getInstance().delMsg("VideoAttribute", id, MsgType.__all.name(), "");
    }

    /**
     * 视频缩放的信令
     */
    public void sendScaleVideoItem(String peerId, double scale) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", peerId);
            jsonObject.put("scale", scale);
            // Each peer gets its own size message id, linked to that peer's VideoDrag_ id through
            // the attach argument.
            String id = "VideoChangeSize_" + peerId;
            String attachid = "VideoDrag_" + peerId;
            CHRoomInterface.getInstance().pubMsg("VideoChangeSize", id, MsgType.__allExceptSender.name(),
                    jsonObject.toString(), true, attachid, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上课
     */
    public void startClass() {
        // Stored media URLs are cleared first, then ClassBegin is sent to all with recordchat set,
        // then the server is notified.
        MediaUtil.clearMediaUrls();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recordchat", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CHRoomInterface.getInstance().pubMsg("ClassBegin", "ClassBegin", MsgType.__all.name(),
                jsonObject.toString(), true, "", "");
        sendClassBeginToPhp();
    }

    /**
     * 上课调php接口
     */
    private void sendClassBeginToPhp() {
        // Only role 0 notifies the server; other roles return before any request is built.
        if (CHRoomInterface.getInstance().getMySelf().role != 0) {
            return;
        }
        // The roomstart URL joins the RoomVariable protocol and host, a colon, the port and the
        // endpoint path.
        String webFun_controlroom = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable
                .port + "/ClientAPI/roomstart";
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("userid", CHRoomInterface.getInstance().getMySelf().peerId);
        params.put("roleid", CHRoomInterface.getInstance().getMySelf().role);
        HttpHelp.getInstance().post(webFun_controlroom, params, new ResponseCallBack() {
            @Override
            public void success(int rowNum, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int failureNum, Throwable e, JSONObject response) {
            }
        });
    }

    /**
     * 下课调php接口
     */
    public void sendClassDissToPhp() {
        // Unlike sendClassBeginToPhp this runs for any role. A null RoomInfo or user just leaves
        // those fields out of the request, and act is always 3.
        MediaUtil.clearMediaUrls();
        String webFun_controlroom = RoomVariable.protocol + RoomVariable.host + ":"
                + RoomVariable.port + "/ClientAPI/roomover";
        RequestParams params = new RequestParams();
        params.put("act", 3);
        RoomInfo roomInfo = RoomInfo.getInstance();
        if (roomInfo != null) {
            params.put("serial", roomInfo.getSerial());
            params.put("companyid", roomInfo.getCompanyid());
        }
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null) {
            params.put("userid", roomUser.peerId);
            params.put("roleid", roomUser.role);
        }
        HttpHelp.getInstance().post(webFun_controlroom, params, new ResponseCallBack() {
            @Override
            public void success(int rowNum, JSONObject response) {
                try {
                    response.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int failureNum, Throwable e, JSONObject response) {
            }
        });
    }

    /**
     * 发布举手开始信令
     */
    public void sendRaiseHandStart() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }
        if (roomUser.role == 0) {
            try {

                JSONObject ext = new JSONObject();
                // maxSort 300 and subInterval 2500 go in the message body, while the useSort type
                // goes in the extended attributes.
                ext.put("maxSort", 300);
                ext.put("subInterval", 2500);

                JSONObject attrExtend = new JSONObject();
                attrExtend.put("type", "useSort");
                // The id joins the room serial and the current time in whole seconds, e.g. serial
                // 123 at 5000 ms gives RaiseHandStart_123_5, so two starts in the same second
                // share an id.
                CHRoomInterface.getInstance().pubMsg("RaiseHandStart",
                        "RaiseHandStart_" + RoomInfo.getInstance().getSerial() + "_" + System.currentTimeMillis() / 1000,
                        MsgType.__all.name(), ext.toString(), true, null, null, attrExtend.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发布举手结果信令
     */
    public void sendRaiseHandResult(boolean isSub) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }
        // Roles 0 and 1 may publish the result; others return without sending.
        if (roomUser.role == 0 || roomUser.role == 1) {
            try {

                JSONObject ext = new JSONObject();
                ext.put("min", 1);
                ext.put("max", 300);

                JSONObject attrExtend = new JSONObject();
                if (isSub) {
                    attrExtend.put("type", "subSort");
                } else {
                    attrExtend.put("type", "unsubSort");
                }

                // The message gets a fresh UUID id, type __none and persistence off, and is tied
                // to the stored hand message id.
                CHRoomInterface.getInstance().pubMsg("RaiseHandResult", Tools.getUUID(),
                        MsgType.__none.name(), ext.toString(), false, mMsgHandId != null ? mMsgHandId : ""
                        , null, attrExtend.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发布举手信令
     */
    public void sendRaiseHand(String peerid, boolean isLianmai) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null) {
            return;
        }
        if (roomUser.role == 2) {
            try {

                JSONObject actions = new JSONObject();
                // actions maps the raising peer id to this user's nick name.
                actions.put(peerid, roomUser.nickName);

                JSONObject attrExtend = new JSONObject();
                attrExtend.put("type", "sort");
                if (isLianmai) {
                    attrExtend.put("modify", 0);
                } else {
                    attrExtend.put("modify", 1);
                }
                attrExtend.put("actions", actions);

                // No body is sent; the request lives in attrExtend, targets the given peerid and
                // attaches to the stored hand message id.
                CHRoomInterface.getInstance().pubMsg("RaiseHand", Tools.getUUID(),
                        MsgType.__none.name(), null, false, mMsgHandId != null ? mMsgHandId : "",
                        peerid, attrExtend.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Call this before sendRaiseHandResult or sendRaiseHand so their messages attach to this id.
     */
    public void saveMessageId(String msgId) {
        this.mMsgHandId = msgId;
    }
}
