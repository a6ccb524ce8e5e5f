/*
 * Shows a bottom-anchored popup with a text field where the user types a question for the live
 * room. The constructor inflates the layout and builds the popup; showChatPop displays it and can
 * focus the field, and focus changes show or hide the soft keyboard. Sending, from the button or
 * the keyboard's send action, trims the text, builds a message map with a timestamped id and
 * sender details, and sends it to all super users through the room interface. It then appends a
 * QuestionItem to LiveRoomManage.mQuestion, notifies the listener and clears the field. Each text
 * edit is passed on to the listener if one is set.
 */
package com.daldatia.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.bean.QuestionBean;
import com.daldatia.manage.LiveRoomManage;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题提问弹框
 */
public class QuestioninputPopupWindow implements View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private static final String TAG = "QuestioninputPopupWindow";

    /**
     * Optional callback; every call site checks it for null, so the popup works without one.
     */
    public QuestioninputOnClickListener onClickListener;
    private EditText mEtInput;//问题输入框
    private Context mContext;
    private Button but_send_commit;
    private View rootView;
    /**
     * Passes the whole Editable to the listener after every change, including the clear done after
     * a send.
     */
    TextWatcher watcher = new TextWatcher() {
        private String mBefore;

        private int mCursor;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mBefore = s.toString();
            mCursor = start;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (onClickListener != null) {
                onClickListener.setTextInput(s);
            }
        }
    };

    private PopupWindow mQuestionPopWindow;

    public void hideKeyBoard() {
        if (mEtInput != null) {
            KeyboardUtils.hideKeyboard(mEtInput);
        }
    }

    public void setChatinputOnClickListener(QuestioninputOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public QuestioninputPopupWindow(Context context) {
        mContext = context;
        initPopupWindow();
    }

    /**
     * 弹窗初始化
     */
    public void initPopupWindow() {
        // Inflated without a parent and measured with UNSPECIFIED so the view has a size before
        // the popup is first shown.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.item_question_input, null, false);
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mEtInput = rootView.findViewById(R.id.ed_question_input);
        but_send_commit = rootView.findViewById(R.id.but_send_commit);
        mEtInput.setOnFocusChangeListener(this);
        mEtInput.setOnEditorActionListener(this);
        mEtInput.addTextChangedListener(watcher);
        but_send_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendData();
            }
        });

        // Calling initPopupWindow again reuses the existing PopupWindow but replaces its content
        // view and listeners.
        if (mQuestionPopWindow == null) {
            mQuestionPopWindow = new PopupWindow(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mQuestionPopWindow.setContentView(rootView);
        // 0xCCCCCC has a zero alpha byte in ARGB, so this background is fully transparent.
        mQuestionPopWindow.setBackgroundDrawable(new ColorDrawable(0xCCCCCC));
        mQuestionPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置点击其他位置隐藏,false表示设置点击其他位置不隐藏
        mQuestionPopWindow.setOutsideTouchable(true);
        //设置是否可以获取焦点
        mQuestionPopWindow.setFocusable(true);
        // Clearing focus on dismiss makes onFocusChange hide the keyboard.
        mQuestionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mEtInput.clearFocus();

            }
        });
    }


    /**
     * 显示提问弹窗
     *
     * @param parentView 弹出父布局
     * @param type       为 1 时请求输入框焦点
     */
    public void showChatPop(View parentView, int type) {
        // Calling this while the popup is already showing does nothing, and the focus request is
        // skipped too.
        if (mQuestionPopWindow != null && !mQuestionPopWindow.isShowing()) {
            mQuestionPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            //判断是否需要请求输入框焦点
            if (type == 1) {
                mEtInput.requestFocus();
            }
        }
    }


    /**
     * Returns false when no popup exists.
     */
    public boolean isShow() {
        if (mQuestionPopWindow != null) {
            return mQuestionPopWindow.isShowing();
        }

        return false;
    }

    public void dismiss() {
        if (mQuestionPopWindow != null && mQuestionPopWindow.isShowing()) {
            mQuestionPopWindow.dismiss();
        }
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The keyboard calls are posted so they run after the current focus event has finished.
        if (hasFocus) {
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(mEtInput);
                }
            });

        } else {
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.hideKeyboard(mEtInput);

                }
            });

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false lets the editor run its default handling even after a send.
        if (actionId == EditorInfo.IME_ACTION_SEND) {  //发送
            SendData();
        }

        return false;
    }

    /**
     * 发送咨询
     */
    private void SendData() {
        // Empty or whitespace-only input returns early and leaves the field unchanged.
        String questionMsg = mEtInput.getText().toString().trim();
        if (TextUtils.isEmpty(questionMsg)) {
            return;
        }

        // Current time in seconds, formatted as hours and minutes for the message and the local
        // list.
        String time = Tools.getTimeHHmm(System.currentTimeMillis() / 1000);
        String id = null;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The id is "chat_", the peer id, "_" and a 17-digit millisecond timestamp, so two sends
        // by one peer in the same millisecond would share an id.
        id = "chat_" + CHRoomInterface.getInstance().getMySelf().peerId + "_" + df.format(new Date());
        Map<String, Object> msgMap = new HashMap<String, Object>();
        msgMap.put("type", 1);
        msgMap.put("time", time);
        msgMap.put("id", id);
        msgMap.put("toUserNickname", "");
        msgMap.put("toUserID", "");
        msgMap.put("msgtype", "text");

        // If building the JSON fails, the message is still sent, just without a sender entry.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", CHRoomInterface.getInstance().getMySelf().peerId);
            jsonObject.put("role", RoomInfo.getInstance().getMySelfRole());//自己的身份
            jsonObject.put("nickname", CHRoomInterface.getInstance().getMySelf().nickName);
            msgMap.put("sender", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Uses the same id as the local QuestionItem below, which links the sent message to the
        // list entry.
        CHRoomInterface.getInstance().sendMessage(questionMsg, MsgType.__allSuperUsers.name(), msgMap);

        // 咨询数据
        LiveRoomManage.mQuestion.add(new QuestionBean.QuestionItem(
                id,
                questionMsg,
                CHRoomInterface.getInstance().getMySelf().nickName,
                time,
                false
        ));
        // Tells the listener that LiveRoomManage.mQuestion has a new item so it can refresh its
        // list.
        if (onClickListener!=null){
            onClickListener.notifyDataSetChanged();
        }
        // Clearing the text makes the watcher send an empty Editable; clearing focus hides the
        // keyboard.
        mEtInput.setText("");
        mEtInput.clearFocus();
    }


    /**
     * 输入内容变化及提问数据刷新监听接口
     */
    public interface QuestioninputOnClickListener {
        /**
         * setTextInput receives every edit; notifyDataSetChanged is called after each successful
         * send.
         */
        void setTextInput(Editable s);
        void notifyDataSetChanged();
    }

}
