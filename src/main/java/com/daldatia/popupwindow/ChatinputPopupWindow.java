/*
 * Shows a bottom chat popup whose message is sent to either the selected user or everyone, taking
 * the target from RoomSession. It has a target label, an input field, a flower button, a "look"
 * button and an emoticon grid held in a placeholder. Typing, target selection, flower sending and
 * showing the selection are passed to an OnChatinputPopupClickListener, while pressing the
 * keyboard's send action builds and sends the message itself, then closes the popup. Keyboard show
 * and hide events from SoftKeyBoardListener update the keyboard state flag. After a hide,
 * setHideSoft() can reveal the emoticon placeholder when isClickFlageEmojo is set.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.FaceGVAdapter;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.KeyBackObservableEditText;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.SoftKeyBoardListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatinputPopupWindow implements View.OnClickListener,
        TextView.OnEditorActionListener {
    private static final String TAG = "ChatinputPopupWindow";
    private Context mContext;
    private PopupWindow mChatPopWindow;
    private TextView mTvSelected;
    private KeyBackObservableEditText mEtInput;
    private ImageView mIvLook;
    private RelativeLayout mPlaceHolder;
    private LinearLayout llMsgInput;
    private View placView;
    private ImageView mIvFlower;
    /**
     * Optional. Each callback site checks it for null, so an unset listener just skips the
     * callback.
     */
    public OnChatinputPopupClickListener onClickListener;
    private View rootView;
    private GridView chart_face_gv;//表情布局
    private ImageView mIvEmoticon;//表情点击按钮
    // 用于记录当前键盘是处于弹起还是隐藏状态。
    private volatile boolean isFlage = false;
    // 为true时，软键盘隐藏后显示表情布局
    private volatile boolean isClickFlageEmojo = false;

    /**
     * The context must be an Activity, because initPopupWindow() casts it to register the keyboard
     * listener.
     */
    public ChatinputPopupWindow(Context context) {
        mContext = context;
        initPopupWindow();
    }

    public void hideKeyBoard() {
        if (mEtInput != null) {
            KeyboardUtils.hideKeyboard(mEtInput);
        }
    }

    public void setOnChatinputPopupClickListener(OnChatinputPopupClickListener onlyMuteClickListener) {
        this.onClickListener = onlyMuteClickListener;
    }

    public void initPopupWindow() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.item_message_input, null, false);
        rootView.measure(0, 0);
        mIvFlower = rootView.findViewById(R.id.msg_flower);
        mIvEmoticon = rootView.findViewById(R.id.msg_emoticon);
        mIvLook = rootView.findViewById(R.id.msg_look);
        mTvSelected = rootView.findViewById(R.id.msg_tv_selected);
        mEtInput = rootView.findViewById(R.id.msg_ed_input);
        mPlaceHolder = rootView.findViewById(R.id.placeholder);
        llMsgInput = rootView.findViewById(R.id.ll_message_input);
        placView = rootView.findViewById(R.id.msg_plac_view);
        chart_face_gv = rootView.findViewById(R.id.chart_face_gv);

        // Starts the label at the "to all" form, with the target in blue. showChatPop() refreshes
        // it from RoomSession each time the popup opens.
        mTvSelected.setText(Html.fromHtml(mContext.getString(R.string.msg_to) + "<font color='#306FFF'>" + mContext.getString(R.string.msg_all) + ":</font>"));
        mTvSelected.setOnClickListener(this);
        mIvFlower.setOnClickListener(this);
        mIvEmoticon.setOnClickListener(this);
        mIvLook.setOnClickListener(this);
        mEtInput.setOnEditorActionListener(this);

        mEtInput.setFocusable(true);
        //点击输入框，布局切换为键盘
        mEtInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //判断表情键盘是否可见，可见的话，当键盘点击的时候把表情界面隐藏起来
                if (mPlaceHolder.getVisibility() == View.VISIBLE) {
                    mPlaceHolder.setVisibility(View.GONE);
                    mIvEmoticon.setImageResource(R.drawable.selector_chat_smile);
                    return false;
                }

                return false;
            }
        });

        // The callback runs for the Activity's keyboard changes whether or not the popup is
        // showing.
        SoftKeyBoardListener.setListener((Activity) mContext, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                isFlage = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isFlage = false;
                setHideSoft();//如果只软键盘隐藏则不管，如果通过点击表情展示需要把mPlaceHolder显示出来
            }
        });

        mEtInput.setOnBackPressedListener(new KeyBackObservableEditText.OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                // Back first closes an open emoticon panel and is consumed by returning true.
                // Otherwise it returns false and normal back handling continues.
                if (mPlaceHolder.getVisibility() == View.VISIBLE) {
                    mPlaceHolder.setVisibility(View.GONE);
                    onFocusChange(false);
                    return true;
                }

                return false;
            }
        });

        mEtInput.addTextChangedListener(watcher);

        //显示表情
        chart_face_gv.setAdapter(new FaceGVAdapter(mContext,mEtInput));
        chart_face_gv.setSelector(new ColorDrawable(Color.TRANSPARENT));

        if (mChatPopWindow == null) {
            // Full width and content height. Soft input mode ADJUST_RESIZE lets the popup's window
            // resize when the keyboard opens.
            mChatPopWindow = new PopupWindow(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        mChatPopWindow.setContentView(rootView);
        // The int 0xcccccc has a zero alpha byte, so the background is transparent. A non-null
        // background is still what enables dismissal by outside touches.
        mChatPopWindow.setBackgroundDrawable(new ColorDrawable(0xcccccc));

        mChatPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mChatPopWindow.setOutsideTouchable(true);
        mChatPopWindow.setFocusable(true);


        //隐藏软键盘
        mChatPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether by outside touch, a button or sending, hides the
                // keyboard and resets the emoticon panel and icon.
                onFocusChange(false);
                mPlaceHolder.setVisibility(View.GONE);
                mIvEmoticon.setImageResource(R.drawable.selector_chat_smile);
            }
        });

        mEtInput.setFilters(new InputFilter[]{emojiFilter});
    }

    /**
     * RoomSession.touserName must be non-null here, because saveToUsername() calls equals on it.
     * When isActive is 1, the field takes focus and the keyboard is requested; any other value
     * opens the popup without a keyboard.
     */
    public void showChatPop(View layout, int isActive) {
        if (null != mChatPopWindow && !mChatPopWindow.isShowing()) {
            saveToUsername(RoomSession.touserName);
            mChatPopWindow.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
            if (isActive == 1) {
                mEtInput.requestFocus();
                onFocusChange(true);
            }
        }
    }

    public void setFlowerVisibility(boolean isShow) {
        if (mChatPopWindow != null) {
            if (isShow) {
                mIvFlower.setVisibility(View.VISIBLE);
            } else {
                mIvFlower.setVisibility(View.GONE);
            }
        }
    }


    public boolean isShow() {
        if (mChatPopWindow != null) {
            return mChatPopWindow.isShowing();
        }
        return false;

    }

    public void dismiss() {
        if (mChatPopWindow != null && mChatPopWindow.isShowing()) {
            mChatPopWindow.dismiss();
        }
    }


    public void saveToUsername(String touserName) {
        // A target equal to the "all" name shows in blue. Any other target shows
        // RoomSession.touserName in green.
        if (touserName.equals(MsgType.__all.name())) {
            mTvSelected.setText(Html.fromHtml(mContext.getString(R.string.msg_to) + "<font color='#306FFF'>" + mContext.getString(R.string.msg_all) + ": </font>"));
        } else {
            mTvSelected.setText(Html.fromHtml(mContext.getString(R.string.msg_to) + "<font color='#40B76B'>" + RoomSession.touserName + ": </font>"));
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The listener is told before the popup closes, so it can open its own view for choosing a
        // target.
        if (viewId == R.id.msg_tv_selected) {
            if (onClickListener != null) {
                onClickListener.startChatView();
            }
            dismiss();
        } else if (viewId == R.id.msg_emoticon) { // 表情按钮，切换表情布局
            onEmoticon();
        } else if (viewId == R.id.msg_look) {
            // The keyboard show request is posted, so it runs after dismiss() and the
            // showSelected() callback have returned.
            if (mChatPopWindow != null) {
                if (mPlaceHolder.getVisibility() == View.VISIBLE) {
                    mPlaceHolder.setVisibility(View.GONE);
                }
                onFocusChange(true);
                dismiss();
                if (onClickListener != null) {
                    onClickListener.showSelected();
                }
            }
        } else if (viewId == R.id.msg_flower) {
            if (mChatPopWindow != null) {
                onFocusChange(false);
                dismiss();
                if (onClickListener != null) {
                    onClickListener.sendFlower();
                }
            }
        }
    }

    /**
     * 软键盘隐藏后，根据isClickFlageEmojo决定是否显示表情布局
     */
    public void setHideSoft() {
        if (isClickFlageEmojo) {
            mPlaceHolder.setVisibility(View.VISIBLE);
            mIvEmoticon.setImageResource(R.mipmap.ys_jianpan);
            isClickFlageEmojo = false;
        }
    }

    /**
     * Opening the panel hides the keyboard first. Closing it does not bring the keyboard back or
     * change the emoticon icon.
     */
    public void onEmoticon() {
        if (mPlaceHolder.getVisibility() == View.GONE) {
            onFocusChange(false);
            mPlaceHolder.setVisibility(View.VISIBLE);
        } else {
            mPlaceHolder.setVisibility(View.GONE);
        }
    }

    /**
     * 用于处理软键盘的隐藏和显示功能
     */
    public void onFocusChange(final boolean hasFocus) {
        // Both branches are posted to the EditText's queue, so the change runs after the current
        // event or popup transition.
        if (hasFocus) {
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    if ((mPlaceHolder != null) && (mPlaceHolder.getVisibility() == View.VISIBLE)) {
                        mPlaceHolder.setVisibility(View.GONE);
                    }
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
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the send action is handled. Other actions return false so the default handling
        // applies.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Text is trimmed, so input of only spaces counts as empty. Empty input returns true,
            // consuming the action without sending or closing.
            String room_input = mEtInput.getText().toString().trim();
            if (!TextUtils.isEmpty(room_input)) {
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSSS");
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("type", 0);
                msgMap.put("time", Tools.getTimeHHmm(System.currentTimeMillis() / 1000));
                // getMySelf() must return a user here, since its fields are read without a null
                // check.
                msgMap.put("id", "chat_" + CHRoomInterface.getInstance().getMySelf().peerId + "_"
                        + df.format(new Date()));

                if (TextUtils.isEmpty(RoomSession.touserName)) {
                    msgMap.put("toUserNickname", "");
                } else {
                    msgMap.put("toUserNickname", RoomSession.touserName);
                }
                String touserID;
                // With no selected user, the message goes to the "all" target and toUserID is
                // empty. Otherwise both use mSelectedID.
                if (TextUtils.isEmpty(RoomSession.mSelectedID)) {
                    touserID = MsgType.__all.name();
                    msgMap.put("toUserID", "");
                } else {
                    touserID = RoomSession.mSelectedID;
                    msgMap.put("toUserID", touserID);
                }
                msgMap.put("msgtype", "text");
                if (!TextUtils.isEmpty(RoomSession.mSelectedID)) {
                    msgMap.put("isToSender", true);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", CHRoomInterface.getInstance().getMySelf().peerId);
                    jsonObject.put("role", CHRoomInterface.getInstance().getMySelf().role);
                    jsonObject.put("nickname", CHRoomInterface.getInstance().getMySelf().nickName);
                    msgMap.put("sender", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CHRoomInterface.getInstance()
                        .sendMessage(room_input, touserID, msgMap);
                // Clearing the field also triggers the watcher, so the listener receives the
                // emptied text. The panel is then closed, the keyboard hidden and the popup
                // dismissed, and false is returned afterwards.
                mEtInput.setText("");
                mPlaceHolder.setVisibility(View.GONE);
                onFocusChange(false);
                dismiss();
            } else {
                return true;
            }
        }
        return false;
    }

    InputFilter emojiFilter = new InputFilter() {
        final Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = emoji.matcher(source);

            if (matcher.find()) {
                return "";
            }

            return null;
        }
    };

    TextWatcher watcher = new TextWatcher() {

        private int mCursor;
        private String mBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // mBefore and mCursor are only recorded, and just mCursor is logged.
            mBefore = s.toString();
            mCursor = start;
            Log.d(TAG, "beforeTextChanged: " + s + ", " + mCursor);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Hands the live Editable to the listener after every change, including programmatic
            // ones such as setText("").
            if (onClickListener != null) {
                onClickListener.setTextInput(s);
            }
        }
    };

    /**
     * Implemented by the host screen. setTextInput receives each edit, startChatView is called
     * from the target label, showSelected from the look button and sendFlower from the flower
     * button.
     */
    public interface OnChatinputPopupClickListener {

        void setTextInput(Editable s);

        void startChatView();

        void showSelected();

        void sendFlower();
    }
}
