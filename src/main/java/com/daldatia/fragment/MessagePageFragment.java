/*
 * Runs the chat tab of a live room: a ListView shows one of three shared message lists held in
 * RoomSession, chosen by Num (1 all, 2 admin, 3 own), and a non-focusable input field opens
 * ChatinputPopupWindow, which hands typed text back through setTextInput. The recipient is held in
 * RoomSession.mSelectedID and touserName. It changes when a user in the list is tapped, when one
 * is picked in PrivateChatListView, or when the "__all" entry is chosen. Sending a flower
 * publishes a room message, posts an HTTP record and locks the flower button for ten seconds. The
 * host must call setRootView before startChatView, because the private chat overlay is added to
 * that FrameLayout.
 */
package com.daldatia.fragment;

import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.LiveMessagesAdapter;
import com.daldatia.base.BaseFragmentCH;
import com.daldatia.bean.ChatBean;
import com.daldatia.bean.MessageBean;
import com.daldatia.common.BuildVars;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.ChatinputPopupWindow;
import com.daldatia.popupwindow.SelectedChatPopupWindow;
import com.daldatia.ui.PrivateChatListView;
import com.daldatia.utils.FlowerAnimation;
import com.daldatia.view.KeyBackObservableEditText;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePageFragment extends BaseFragmentCH implements View.OnClickListener, SelectedChatPopupWindow.onSelectedChatClickListener
        , ChatinputPopupWindow.OnChatinputPopupClickListener, LiveMessagesAdapter.OnChatUserClickListener, PrivateChatListView.OnChatSelectListener {
    private List<MessageBean> list;
    /**
     * Sentinel id that PrivateChatListView reports for the whole room; onChatSelect turns it back
     * into cleared RoomSession target fields.
     */
    private final String _all = "__all";
    private ListView mMsgListView;
    private ImageView mIvFlower;
    private ImageView mIvEmoticon;
    private ImageView mIvLook;
    private KeyBackObservableEditText mEtInput;
    private TextView mTvSelected;
    private SelectedChatPopupWindow mChatPopwindow = null;
    private ChatinputPopupWindow mChatinputPopupWindow = null;
    private LinearLayout llMsgInput;
    private FlowerAnimation mFlowerAnimation;
    private GridView chart_face_gv;
    private Handler mHandler;
    /**
     * Which message list is shown: 1 all messages, 2 admin messages, 3 own messages. It starts at
     * 1 to match the list the adapter is built with in initView, and it is passed to
     * SelectedChatPopupWindow.initPopupWindow.
     */
    private int Num = 1;
    private View placView;
    private FrameLayout mFlowerLayout;
    private LinearLayout mRightLayout;
    private LinearLayout mInputLayout;
    private TextView mDisableChat;

    private RelativeLayout mPlaceHolder;
    private View mViewMessage;

    /**
     * Users picked as recipients from the message list, with no duplicate ids. It is filled by
     * onChatUserClick, handed to PrivateChatListView and cleared in onDestroy.
     */
    private List<ChatBean> mChatUserList = new ArrayList<>();

    /**
     * Container that hosts the private chat overlay; it is set by setRootView and stays null until
     * then.
     */
    private FrameLayout mRootView;
    private PrivateChatListView mChatView;
    private LiveMessagesAdapter mAdapter;

    public static MessagePageFragment newInstance() {
        return new MessagePageFragment();
    }

    @Override
    public int setLayoutResourceID() {
        return R.layout.fragment_message_page;
    }

    @Override
    public void init(View view) {
        initView();
    }

    private void  initView() {
        mFlowerLayout = (FrameLayout) rootView.findViewById(R.id.ys_chat_flower);
        mRightLayout = (LinearLayout) rootView.findViewById(R.id.ys_chat_right);
        mInputLayout = (LinearLayout) rootView.findViewById(R.id.ys_chat_input);
        mDisableChat = (TextView) rootView.findViewById(R.id.ys_chat_disable);

        mMsgListView = (ListView) rootView.findViewById(R.id.msg_listview);
        mIvFlower = (ImageView) rootView.findViewById(R.id.msg_flower);
        mIvEmoticon = (ImageView) rootView.findViewById(R.id.msg_emoticon);
        mIvLook = (ImageView) rootView.findViewById(R.id.msg_look);
        mTvSelected = (TextView) rootView.findViewById(R.id.msg_tv_selected);
        mEtInput=rootView.findViewById(R.id.msg_ed_input);
        mPlaceHolder = rootView.findViewById(R.id.placeholder);
        llMsgInput = rootView.findViewById(R.id.ll_message_input);
        placView = rootView.findViewById(R.id.msg_plac_view);
        chart_face_gv = rootView.findViewById(R.id.chart_face_gv);
        mViewMessage = rootView.findViewById(R.id.view_message);

        mTvSelected.setOnClickListener(this);
        mIvFlower.setOnClickListener(this);
        mIvEmoticon.setOnClickListener(this);
        mIvLook.setOnClickListener(this);

        // Not focusable, so a tap does not open an inline keyboard; the click listener below opens
        // the input popup in mode 1 instead, and its text comes back through setTextInput.
        mEtInput.setFocusable(false);

        mChatPopwindow = new SelectedChatPopupWindow(getActivity());
        mChatPopwindow.setOnSelectedChatClickListener(this);

        mChatinputPopupWindow = new ChatinputPopupWindow(getActivity());
        mChatinputPopupWindow.setOnChatinputPopupClickListener(this);

        mEtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChatinputPopupWindow != null) {
                    mChatinputPopupWindow.showChatPop(mEtInput, 1);
                }
            }
        });

        // The adapter starts on RoomSession.messages, matching Num == 1, and the list is scrolled
        // to its last message.
        mMsgListView.setAdapter(mAdapter = new LiveMessagesAdapter(getActivity(), RoomSession.messages,false));
        mAdapter.setOnChatListImageClickListener((LiveMessagesAdapter.OnChatListImageClickListener) getActivity());
        mAdapter.setOnChatUserClickListener(this);
        mMsgListView.smoothScrollToPosition(mAdapter.getCount()-1);
        // The recipient label starts at the everyone entry, in the same form that onChatSelect
        // writes for the __all sentinel.
        mTvSelected.setText(Html.fromHtml(getString(R.string.msg_to) + "<font color='#306FFF'>" + getString(R.string.msg_all) + ":</font>"));

        // When the soft keyboard closes, the list jumps back to its newest message; nothing
        // happens when it opens.
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                mMsgListView.smoothScrollToPosition(mAdapter.getCount()-1);
            }
        });

    }

    /**
     * Called when messages change. It rebinds the adapter to the RoomSession list for the current
     * Num, because each filter reads a different list, then notifies and scrolls to the end. It
     * does nothing before initView has made the adapter, and a Num outside 1 to 3 keeps the
     * adapter's current list.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            if (Num == 1) {
                mAdapter.setList(RoomSession.messages);
            } else if (Num == 2) {
                mAdapter.setList(RoomSession.adminMessages);
            } else if (Num == 3) {
                mAdapter.setList(RoomSession.myselfMessages);
            }
            mAdapter.notifyDataSetChanged();
            mMsgListView.smoothScrollToPosition(mAdapter.getCount() - 1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.msg_tv_selected) {
            // The recipient picker opens only outside private conversation mode.
            if (!RoomControler.isPrivateConversation()) startChatView();
        } else if (id == R.id.msg_emoticon) {
            if (mChatinputPopupWindow != null) {
                // The popup is shown with mode 2 here and then switched to its emoticon panel; a
                // plain tap on the input field uses mode 1.
                mChatinputPopupWindow.showChatPop(mEtInput,2);
                mChatinputPopupWindow.onEmoticon();
            }
        } else if (id == R.id.msg_look) {
            ShowChatSelectedPop();
        } else if (id == R.id.msg_flower) {
            sendFlowerOnMessage();
        }
    }

    /**
     * Recipient picked in PrivateChatListView. The __all sentinel clears the RoomSession target
     * and tells the popup "__all"; any other id becomes the target and the popup is told "other".
     * For example, picking id "u1" with name N stores "u1" and N in RoomSession and labels the bar
     * with N.
     */
    @Override
    public void onChatSelect(String selectedID, String name) {
        if (selectedID.equals(_all)) {
            RoomSession.mSelectedID = "";
            RoomSession.touserName = "";
            mTvSelected.setText(Html.fromHtml(getString(R.string.msg_to) + "<font color='#306FFF'>"
                    + getString(R.string.msg_all) + ": </font>"));
            if (mChatinputPopupWindow != null) {
                mChatinputPopupWindow.saveToUsername(_all);
            }
        } else {
            RoomSession.mSelectedID = selectedID;
            RoomSession.touserName = name;
            mTvSelected.setText(Html.fromHtml(getString(R.string.msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ": </font>"));
            if (mChatinputPopupWindow != null)
                mChatinputPopupWindow.saveToUsername("other");
        }
    }

    /**
     * Filter picked in SelectedChatPopupWindow. It acts only when the choice differs from Num and
     * the adapter exists, so picking the current filter again does nothing. A value outside 1 to 3
     * still updates Num but leaves the icon and the list as they were.
     */
    @Override
    public void onClickSelected(int selectedNum) {
        if (Num != selectedNum && mAdapter != null) {
            Num = selectedNum;
            if (list == null) {
                list = new ArrayList<>();
            }
            list.clear();
            if (selectedNum == 1) {
                mIvLook.setImageResource(R.drawable.selector_chat_all);
                mAdapter.setList(RoomSession.messages);
            } else if (selectedNum == 2) {
                mIvLook.setImageResource(R.mipmap.icon_chat_admin);
                mAdapter.setList(RoomSession.adminMessages);
            } else if (selectedNum == 3) {
                mIvLook.setImageResource(R.mipmap.icon_chat_self);
                mAdapter.setList(RoomSession.myselfMessages);
            }
            mMsgListView.smoothScrollToPosition(mAdapter.getCount()-1);
        }
    }

    /*设置禁言状态
     *disableChat 是否禁言
     *type 禁言对象，1：全部禁言，2：指定禁言*/
    public void setChatState(boolean disableChat, int type) {
        // Returns before initView has bound the views, so an early call changes nothing.
        if (mFlowerLayout == null || mRightLayout == null || mDisableChat == null || mInputLayout == null) {
            return;
        }

        if (disableChat) {
            // Muting closes any open input or filter popup, so no popup stays usable while muted.
            if (mChatinputPopupWindow != null && mChatinputPopupWindow.isShow()) {
                mChatinputPopupWindow.dismiss();
            }
            if (mChatPopwindow != null && mChatPopwindow.isShow()) {
                mChatPopwindow.dismiss();
            }
            mFlowerLayout.setVisibility(View.GONE);
            mRightLayout.setVisibility(View.GONE);
            mDisableChat.setVisibility(View.VISIBLE);
            // With the flower and right-hand panels gone, the input row gets a dp_10 margin on
            // each side; unmuting resets both margins to zero.
            int px = (int) getResources().getDimension(R.dimen.dp_10);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mInputLayout.getLayoutParams();
            layoutParams.leftMargin = px;
            layoutParams.rightMargin = px;
            mInputLayout.setLayoutParams(layoutParams);
        } else {
            mFlowerLayout.setVisibility(View.VISIBLE);
            mRightLayout.setVisibility(View.VISIBLE);
            mDisableChat.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mInputLayout.getLayoutParams();
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            mInputLayout.setLayoutParams(layoutParams);
        }

        // Type 1 always sets the whole-room notice. Type 2 sets the personal notice only while
        // RoomSession.isPossibleSpeak is true; otherwise the text stays as it was. The text is set
        // even when unmuting, while the banner is hidden.
        if (type == 1) {
            mDisableChat.setText(getStrings(R.string.chat_all_disable));
        } else if (type == 2 && RoomSession.isPossibleSpeak) {
            mDisableChat.setText(getStrings(R.string.live_disable_chat_hint));
        }
    }

    /**
     * Callbacks from ChatinputPopupWindow reuse the bar's own actions, so the popup and the bar
     * toggle the same filter popup and share the flower lock.
     */
    @Override
    public void showSelected() {
        ShowChatSelectedPop();
    }

    @Override
    public void sendFlower() {
        sendFlowerOnMessage();
    }

    @Override
    public void setTextInput(Editable s) {
        if (mEtInput != null)
        {mEtInput.setText(s);}
    }

    /**
     * Shows the recipient list over mRootView. The view is built once and reused until
     * removeChatView drops it. It is removed before being added, because adding a View that
     * already has a parent throws IllegalStateException, so repeated calls leave one copy on top.
     */
    @Override
    public void startChatView() {
        if (getActivity() == null) return;

        if (mChatView == null){
            mChatView = new PrivateChatListView(getActivity());
            mChatView.setOnChatSelectListener(this);
        }
        mChatView.setDatas(mRootView, mChatUserList);

        mRootView.removeView(mChatView);
        mRootView.addView(mChatView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Toggles the filter popup: if it is open, a tap closes it; otherwise it is rebuilt for the
     * current Num and anchored to the look icon and the input row.
     */
    public void ShowChatSelectedPop() {
        if (mChatPopwindow != null) {
            if (mChatPopwindow.isShow()) {
                mChatPopwindow.dismiss();
            } else {
                mChatPopwindow.initPopupWindow(Num);
                mChatPopwindow.showChatPop(mIvLook,llMsgInput);
            }
        }
    }

    /**
     * Gives one flower to the teacher and needs both the teacher user and the local user; if
     * either is missing, nothing happens. It starts the animation, disables the button, hides the
     * popup's flower, publishes a room-wide LiveGivigGifts message with num 1 and the sender
     * nickname, posts the HTTP record, and after 10 * 1000 ms (10 s) restores the button and the
     * popup flower.
     */
    public void sendFlowerOnMessage() {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (RoomSession.mTeacherUser == null || mySelf == null) {
            return;
        }

        // Created lazily on the calling thread, the UI thread for clicks, so the delayed restore
        // runs there.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        if (mFlowerAnimation == null) {
            mFlowerAnimation = new FlowerAnimation();
        }
        mFlowerAnimation.startAnimation(mIvFlower);
        mIvFlower.setEnabled(false);
        if (mChatinputPopupWindow != null) {
            mChatinputPopupWindow.setFlowerVisibility(false);
        }
        JSONObject flowerObject = new JSONObject();
        try {
            flowerObject.put("num", 1);
            flowerObject.put("nickname", mySelf.nickName);
            // The message id carries the sender's peerId, so each user publishes under its own id
            // for this message type.
            CHRoomInterface.getInstance().pubMsg("LiveGivigGifts", "givigGifts_" + mySelf.peerId, MsgType.__all.name(), flowerObject.toString(), false, null, null,"");
            requestFlower(mySelf, RoomSession.mTeacherUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Scheduled even if building the JSON failed, so the button always comes back after the
        // delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIvFlower.setEnabled(true);
                if (mChatinputPopupWindow != null) {
                    mChatinputPopupWindow.setFlowerVisibility(true);
                }
                mIvFlower.setVisibility(View.VISIBLE);
            }
        }, 10 * 1000);
    }


    /**
     * Posts the gift to the flower server with the room serial, the sender's id and name, the
     * teacher's id and name, and a count of 1. Neither callback changes any state; the button lock
     * is lifted only by the timer in sendFlowerOnMessage.
     */
    private void requestFlower(RoomUser mySelf, RoomUser mTeacher) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("serial", RoomInfo.getInstance().getSerial());
            //赠送者信息
            obj.put("senderid", mySelf.peerId);
            obj.put("sendername", mySelf.nickName);
            //领取的老师信息
            obj.put("flowerid", mTeacher.peerId);
            obj.put("flowername", mTeacher.nickName);
            obj.put("number", 1);
            HttpHelp.getInstance().post(getActivity(), BuildVars.getSendflowersServer(), obj, new ResponseCallBack() {
                @Override
                public void success(int statusCode, JSONObject obj) {

                    if (statusCode == 200 && null != obj) {
                        obj.optInt("result");
                    }
                }

                @Override
                public void failure(int statusCode, Throwable error, JSONObject msg) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tap on a user in the message list, ignored in private conversation mode. Otherwise that user
     * becomes the recipient and the popup is told "other". The user is added to mChatUserList
     * unless a ChatBean with the same id is already there, in which case the loop returns before
     * adding.
     */
    @Override
    public void onChatUserClick(String id, String name) {
        if (RoomControler.isPrivateConversation()) return;

        RoomSession.mSelectedID = id;
        RoomSession.touserName = name;
        mTvSelected.setText(Html.fromHtml(getString(R.string.msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ": </font>"));

        if (mChatinputPopupWindow != null) {
            mChatinputPopupWindow.saveToUsername("other");
        }
        for(ChatBean chatBean : mChatUserList){
            if (id.equals(chatBean.getId())) return;
        }
        mChatUserList.add(new ChatBean(name, false, id));
    }

    @Override
    public void onDestroy() {
        // Clears the recipient history gathered by onChatUserClick.
        super.onDestroy();
        if (mChatUserList != null) {
            mChatUserList.clear();
        }
    }

    public void setRootView(FrameLayout home) {
        mRootView = home;
    }

    /**
     * True only while the private chat view exists and reports itself shown.
     */
    public boolean isChatShow(){
        if (mChatView != null && mChatView.isShow()) return true;
        return false;
    }

    /**
     * Detaches the overlay and drops the instance, so the next startChatView builds a new
     * PrivateChatListView; it does nothing while the overlay is not shown.
     */
    public void removeChatView() {
        if (mRootView != null && mChatView != null && mChatView.isShow()){
            mRootView.removeView(mChatView);
            mChatView = null;
        }
    }

    public void dismissPopup() {
        if (mChatinputPopupWindow != null && mChatinputPopupWindow.isShow()) {
            // Hides the soft keyboard first, so it does not stay open after the popup is gone.
            mChatinputPopupWindow.hideKeyBoard();
            mChatinputPopupWindow.dismiss();
        }
        if (mChatPopwindow != null && mChatPopwindow.isShow()) {
            mChatPopwindow.dismiss();
        }
    }

    /**
     * Shows or hides the message view. A view set to INVISIBLE is left alone either way, because
     * only GONE and VISIBLE are checked. It has no effect before initView.
     */
    public void updateViewState(boolean isVisible){

        if (mViewMessage == null) return;

        if (isVisible){
            if (mViewMessage.getVisibility() == View.GONE){
                mViewMessage.setVisibility(View.VISIBLE);
            }
        }else {
            if (mViewMessage.getVisibility() == View.VISIBLE){
                mViewMessage.setVisibility(View.GONE);
            }
        }
    }
}
