/*
 * A chat panel that renders the shared RoomSession.messages list through MessagesAdapter and
 * routes user actions outward. Incoming chat text, image messages and join or leave tips are
 * appended to that shared list, and NotifyMessages then rebinds the adapter and scrolls to the
 * newest row. Tapping the input opens a ChatInputRoompop that is created on first use and reused,
 * and the ban icon publishes or deletes the room-wide ban message. Image taps and photo-upload
 * requests are forwarded to the OnChatListener set by the owner, and dropped when none is set.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.MessagesAdapter;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatInputRoompop;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.listener.UploadPhotoListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatLinearLayout;

public class CHChatView extends SkinCompatLinearLayout implements View.OnClickListener, MessagesAdapter.OnChatListImageClickListener, UploadPhotoListener {

    private Context mContext;
    private ListView mChatListView;
    private MessagesAdapter mAdapter;
    private TextView mChatInput;
    private ImageView mChatNot;
    private OnChatListener mChatListener;

    public CHChatView(Context context) {
        this(context, null);
    }

    public CHChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The one-argument constructor delegates here, so both it and this one get a vertical
        // layout; a direct call to the three-argument constructor skips this orientation step.
        setOrientation(LinearLayout.VERTICAL);
    }

    public CHChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_chat_control, this, true);
        mChatListView = findViewById(R.id.lv_chat);
        mChatInput = findViewById(R.id.et_chat_input);
        mChatNot = findViewById(R.id.iv_chat_not);
        // The adapter is bound to the shared RoomSession.messages list, so anything appended there
        // shows after NotifyMessages.
        mAdapter = new MessagesAdapter(mContext, RoomSession.messages, true);
        mChatListView.setAdapter(mAdapter);
        mAdapter.setOnChatListImageClickListener(this);

        mChatInput.setOnClickListener(this);
        mChatNot.setOnClickListener(this);

        // Role 2, which disableChat treats as a student, never sees the ban toggle.
        if (RoomInfo.getInstance().getMySelfRole() == 2) {
            mChatNot.setVisibility(GONE);
        }

    }

    /**
     * Stays null until the first tap on the input, so setKeyBoardHeight and disableChat do nothing
     * to it before then.
     */
    private ChatInputRoompop mChatInputRoompop;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_chat_input) {
            //如果自己不是隐身人员，则可以进入互动编辑页面。
            if (RoomInfo.getInstance().getMySelfRole() != 4) {
                if (mChatInputRoompop == null) {
                    mChatInputRoompop = new ChatInputRoompop(mContext, this);
                }
                mChatInputRoompop.showPop();
            }
        } else if (v.getId() == R.id.iv_chat_not) {
            // Only role 0 can toggle the room-wide ban; taps from other roles are ignored.
            if (RoomInfo.getInstance().getMySelfRole() == 0) {
                allNoOrSendMessage();
            }
        }
    }

    private void allNoOrSendMessage() {
        //这里主要是对当时发送全体禁言的操作。通过RoomSession.isPossibleSpeak来做判断，
        // 为true时发布全体禁言消息，否则删除该消息
        try {
            JSONObject jsonObject = new JSONObject();
            // The payload carries the current value of RoomSession.isPossibleSpeak, and the same
            // id and name are used for publishing and deleting, so the delete targets the message
            // published here.
            jsonObject.put("isAllBanSpeak", RoomSession.isPossibleSpeak);
            if (RoomSession.isPossibleSpeak) {
                CHRoomInterface.getInstance().pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            } else {
                CHRoomInterface.getInstance().delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", MsgType.__all.name(), jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //主要更新聊天内容
    public void NotifyMessages() {
        if (mAdapter != null) {
            mAdapter.setList(RoomSession.messages);
            mAdapter.notifyDataSetChanged();
            // Scrolls to the last index, which is the message just appended.
            mChatListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }
    }

    //进入房间，离开房间时显示谁退出房间或者进入房间
    public void infoOfInandOut(RoomUser ru, boolean isInList, boolean isout) {
        // A null user is also ignored here, so callers may pass one without checking.
        if (ru == null || ru.role == 4) {//巡课老师，隐身人进入房间，不发提示
            return;
        } else {
            // The tip shows local wall-clock time as hours and minutes, for example 14:05.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            // A user already present in the list gets no tip, so repeated state updates do not add
            // duplicate join lines.
            if (!isInList) {
                RoomSession.messages.add(new MessageBean.MessageItemForTips(str, ru.nickName, isout));
                NotifyMessages();
            }
        }

    }

    //接受聊天内容
    public void setChatData(RoomUser ru, String data, String extro) {
        // Missing time or msgtype keys come back from optString as empty strings rather than
        // failing.
        JSONObject jsonObject = Tools.objectToJsonObject(extro);
        String timer = jsonObject.optString("time");
        String msgtype = jsonObject.optString("msgtype");
        RoomUser ruMy = CHRoomInterface.getInstance().getMySelf();
        String url = "";
        // If either our own user or the sender is unknown, nothing is added and the list is not
        // refreshed.
        if (ruMy != null && ru != null) {
            if("onlyimg".equals(msgtype)){
                //文件名后加 "-1" 生成图片地址
                String[] name = data.split("\\.");
                // For example data "pic.png" becomes "pic-1.png" and is prefixed with the protocol
                // and document server address. A name with no dot or more than one dot gives no
                // URL, so the message falls back to a text item holding the raw data.
                if(name.length == 2) {
                    String newUrl = name[0] + "-1." + name[1];
                    url = RoomVariable.protocol + RoomInfo.getInstance().getmDocServerAddr() + newUrl;
                }
            }
            // Messages are split into own and others' by comparing peer ids, which picks the self
            // or other item types.
            if (ruMy.peerId.equals(ru.peerId)) {
                if(!TextUtils.isEmpty(url)){
                    //发送图片
                    RoomSession.messages.add(new MessageBean.MessageItemForImagesSelf(ru.peerId, ru.nickName, timer, msgtype,false,url));
                }else{
                    //文本消息
                    RoomSession.messages.add(new MessageBean.MessageItemForSelf(ru.peerId, ru.nickName, timer, msgtype, data,false,""));
                }
            } else {
                if(!TextUtils.isEmpty(url)){
                    RoomSession.messages.add(new MessageBean.MessageItemForImages(ru.peerId, ru.nickName, timer, msgtype,false,url));
                }else {
                    RoomSession.messages.add(new MessageBean.MessageItemForOthers(ru.peerId, ru.nickName, timer, msgtype, data,false));
                }
            }

            NotifyMessages();
        }
    }

    //禁聊或许禁聊，禁聊的时候，学生只能看到信息，不能发言
    //本地化处理，当点击禁止聊天或者允许聊天的时候，本地需要修改禁止聊天的设置
    public void disableChat(boolean disalbe) {
        RoomUser ruMy = CHRoomInterface.getInstance().getMySelf();
        //如果是学生，则根据禁聊状态处理成能发言或者不能发言
        if (ruMy != null && ruMy.role == 2) {
            // Only role 2 has its input disabled and its hint swapped; the ban icon below changes
            // for every role.
            mChatInput.setEnabled(!disalbe);
            mChatInput.setHint(mContext.getString(disalbe ? R.string.disable_chat_hint : R.string.chat_tips));
        }

        if (disalbe) {
            mChatNot.setImageResource(R.mipmap.icon_chat_forbid);
        } else {
            mChatNot.setImageResource(R.mipmap.icon_chat_normal);
        }
        // Closes an open input popup so text cannot be typed in while the chat state changes.
        if(mChatInputRoompop != null){
            mChatInputRoompop.dismiss();
        }
    }

    @Override
    public void cameraClickListener(int type) {
    }

    /**
     * Forwards the upload request to the owner's listener; without a listener the tap does
     * nothing.
     */
    @Override
    public void photoClickListener(int type) {
        //发送上传图片
        if(mChatListener != null){
            mChatListener.photoClickListener(type);
        }
    }

    @Override
    public void onChatListImageClick(String url) {
        // Passes the tapped image URL from the adapter up to the owner, which decides how to show
        // it.
        if(mChatListener != null) {
            mChatListener.onChatListImageClick(url);
        }
    }


    /**
     * Joins the photo-upload callbacks with the chat-image click, so one listener handles both.
     */
    public interface OnChatListener extends UploadPhotoListener {
        void onChatListImageClick(String url);
    }

    /**
     * 设置点击监听事件
     *
     * @param listener 监听事件
     */
    public void setOnChatListener(OnChatListener listener) {
        this.mChatListener = listener;
    }

    /**
     * Heights set before the popup first opens are not stored and are lost.
     */
    public void setKeyBoardHeight(int height){
        if(mChatInputRoompop != null){
            mChatInputRoompop.setKeyBoardHeight(height);
        }
    }

}
