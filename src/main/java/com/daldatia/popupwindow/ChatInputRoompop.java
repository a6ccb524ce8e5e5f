/*
 * Shows a bottom popup for composing room chat text, with an emoticon grid, a photo button and a
 * send button. The constructor builds the whole popup in initview(), and showPop() then shows it
 * and raises the keyboard through onFocusChange(true). Sending builds a metadata map and hands the
 * text to the room interface addressed to everyone. The keyboard height stored by
 * setKeyBoardHeight() decides whether dismissing the popup or opening the emoticon grid also
 * toggles the soft keyboard.
 */
package com.daldatia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.adapter.FaceGVAdapter;
import com.daldatia.manage.RoomSession;
import com.daldatia.view.KeyBackObservableEditText;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.listener.UploadPhotoListener;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 富文本的聊天框布局
 */
public class ChatInputRoompop implements View.OnClickListener {
    private Context mContext;
    private PopupWindow popupWindow;
    private KeyBackObservableEditText mEditText;
    private CheckBox mCbemjin;
    private CheckBox mCbphone;
    private CheckBox mCbsend;
    private LinearLayout mLLPut;
    private LinearLayout mLlChat;
    /**
     * Sized in setKeyBoardHeight() so the popup reserves room for the keyboard.
     */
    private View mPlaceHolder;//和软键盘一般同高
    /**
     * Stays 0 until setKeyBoardHeight() is called; while it is 0, dismissing the popup and opening
     * the emoticon grid leave the keyboard alone.
     */
    private int mKeyBoardHeight;
    private GridView mGridview;
    private UploadPhotoListener listener;

    /**
     * The context must be an Activity, because showPop() casts it to one to reach the window's
     * decor view.
     */
    public ChatInputRoompop(Context mContext, UploadPhotoListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        initview();
    }

    private void initview() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_chat_input, null, false);
        mLLPut = view.findViewById(R.id.ll_put);
        mPlaceHolder = view.findViewById(R.id.placeholder);
        mLlChat = view.findViewById(R.id.ll_chat);
        mEditText = view.findViewById(R.id.chat_pop_input);
        mCbemjin = view.findViewById(R.id.chat_pop_emile);
        mCbphone = view.findViewById(R.id.chat_pop_picture);
        mCbsend = view.findViewById(R.id.chat_pop_send);
        mGridview = view.findViewById(R.id.chart_face_gv);


        mCbsend.setOnClickListener(this);
        mCbphone.setOnClickListener(this);
        mCbemjin.setOnClickListener(this);

        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);

        // Touching the field closes the emoticon grid so the grid and the keyboard are not shown
        // together. Returning false in both branches lets the EditText still handle the touch,
        // including cursor placement and focus.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //判断表情键盘是否可见，可见的话，当键盘点击的时候把表情界面隐藏起来
                if (mGridview.getVisibility() == View.VISIBLE) {
                    mGridview.setVisibility(View.GONE);
                    return false;
                }

                return false;
            }
        });

        //显示表情
        mGridview.setAdapter(new FaceGVAdapter(mContext,mEditText));
        mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        if (popupWindow == null) {
            // The width is the first value of getScreenSize() plus the notch size. Clipping is
            // disabled below, so the popup may extend past the usual window bounds to cover a
            // notch area.
            popupWindow = new PopupWindow(ScreenUtils.getInstance().getScreenSize()[0]
                    + ScreenUtils.getInstance().getNotchSize(), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
        // Shifts the input field right by the notch size, so the widened popup does not put text
        // under the notch.
        layoutParams.leftMargin += ScreenUtils.getInstance().getNotchSize();
        mEditText.setLayoutParams(layoutParams);
        // The int 0xcccccc has a zero alpha byte, so this background is fully transparent. A
        // non-null background is what lets PopupWindow dismiss on outside touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xcccccc));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mGridview.getVisibility() == View.VISIBLE) {
                    mGridview.setVisibility(View.GONE);
                }

                // Toggles the keyboard only when a height has been reported, mirroring the false
                // branch of onFocusChange().
                if (mKeyBoardHeight != 0) {
                    KeyboardUtils.toggleSoftInnput(mEditText);
                }
            }
        });

        // Both filters run on each edit. The emoji filter rejects insertions that match its
        // pattern, and the length filter caps the text at 140 characters.
        mEditText.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(140)});
    }

    public void showPop() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // Anchors to the Activity's decor view at the bottom, raised by the navigation bar
            // height so the bar does not cover the popup. It does nothing while the popup is
            // already showing.
            popupWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, ScreenUtils.getInstance().getNavigationBarHeight());
            onFocusChange(true);
        }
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

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.chat_pop_send) {
            // Nothing is sent, and the text is kept, when the field is empty or the room has no
            // current user.
            String room_input = mEditText.getText().toString();
            RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
            if (!TextUtils.isEmpty(room_input) && roomUser != null) {
                // The "SSSS" pattern pads milliseconds to four digits, so 57 ms becomes "0057".
                // This makes the id unique per millisecond for this sender.
                SimpleDateFormat df = new SimpleDateFormat(
                        "yyyyMMddHHmmssSSSS");
                Map<String, Object> msgMap = new HashMap<>();
                msgMap.put("type", 0);
                // Passes the current time in seconds, not milliseconds.
                msgMap.put("time", Tools.getTimeHHmm(System.currentTimeMillis() / 1000));
                msgMap.put("id", "chat_" + roomUser.peerId + "_"
                        + df.format(new Date()));

                if (TextUtils.isEmpty(RoomSession.touserName)) {
                    msgMap.put("toUserNickname", "");
                } else {
                    msgMap.put("toUserNickname", RoomSession.touserName);
                }
                msgMap.put("msgtype", "text");
                // The flag is set only when a user is selected, although the message itself is
                // still addressed to everyone below.
                if (!TextUtils.isEmpty(RoomSession.mSelectedID)) {
                    msgMap.put("isToSender", true);
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", roomUser.peerId);
                    jsonObject.put("role", roomUser.role);
                    jsonObject.put("nickname", roomUser.nickName);
                    msgMap.put("sender", jsonObject);
                } catch (JSONException e) {
                    // If building the sender object fails, the message is still sent, just without
                    // a "sender" entry.
                    e.printStackTrace();
                }
                CHRoomInterface.getInstance()
                        .sendMessage(room_input, MsgType.__all.name(), msgMap);
                mEditText.setText("");
            }
        } else if (viewId == R.id.chat_pop_picture) {
            if (listener != null) {
                listener.photoClickListener(101);
            }
        } else if (viewId == R.id.chat_pop_emile) {
            // Hides the keyboard (when a height is known) before toggling the grid, so the two are
            // not shown at once.
            onFocusChange(false);
            if (mGridview.getVisibility() == View.VISIBLE) {
                mGridview.setVisibility(View.GONE);
            } else {
                mGridview.setVisibility(View.VISIBLE);
            }
        }
    }


    private void onFocusChange(final boolean hasFocus) {
        // Posting defers the work until the EditText's queue runs, after the current show or click
        // has finished.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                if (hasFocus) {
                    if (mGridview.getVisibility() == View.VISIBLE) {
                        mGridview.setVisibility(View.GONE);
                    }
                    mEditText.requestFocus();
                    // PopupWindow中的输入框显示输入法
                    mEditText.setFocusable(true);
                    popupWindow.setFocusable(true);
                    popupWindow.setTouchable(true);

                    KeyboardUtils.toggleSoftInnput(mEditText);
                } else {
                    if (mKeyBoardHeight != 0) {
                        KeyboardUtils.toggleSoftInnput(mEditText);
                    }
                }
            }
        });
    }


    /**
     * The placeholder's parent must be a LinearLayout or the cast throws. Passing 0 collapses the
     * placeholder and turns off the keyboard toggling done on dismiss and on the emoticon button.
     */
    public void setKeyBoardHeight(int keyHeight) {
        //设置软键盘
        mKeyBoardHeight = keyHeight;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPlaceHolder
                .getLayoutParams();
        layoutParams.height = keyHeight;
        mPlaceHolder.setLayoutParams(layoutParams);
    }


    public void dismiss(){
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }
}
