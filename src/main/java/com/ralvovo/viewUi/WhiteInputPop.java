/*
 * Bottom input popup, built on the first show. Every text change goes to the listener's
 * onChangeText, and the send button closes the popup and passes the final text to onCompleteText.
 * Each showBoardPopupWindow empties the field and replaces the listener, so only the latest caller
 * hears from it.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralvovo.R;
import com.ralvovo.listener.OnSendClickListener;

/**
 * The text tool's input line at the bottom of the board: what is typed shows on the board at once,
 * and the send button finishes the text.
 */
public class WhiteInputPop {
    private final Activity mActivity;
    private PopupWindow mPopupWindow;
    private EditText mEditText;
    private OnSendClickListener mListener;

    public WhiteInputPop(Activity activity) {
        mActivity = activity;
    }

    private void init() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.pop_white_input, null, false);
        mEditText = view.findViewById(R.id.et_white_input);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener != null) {
                    mListener.onChangeText(s.toString());
                }
            }
        });
        view.findViewById(R.id.tv_white_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEditText.getText().toString();
                // The text and listener are read before the popup closes, and the listener is
                // called once it has closed.
                OnSendClickListener listener = mListener;
                mPopupWindow.dismiss();
                if (listener != null) {
                    listener.onCompleteText(text);
                }
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Focus is needed for the EditText to take keyboard input; adjust-resize moves the popup
        // above the soft keyboard instead of leaving it underneath.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** Opens an empty input line over the board; the listener gets its text. */
    public void showBoardPopupWindow(View parent, OnSendClickListener listener) {
        if (mPopupWindow == null) {
            init();
        }
        // The listener is cleared while the field is emptied, so the empty text is not sent to
        // either the old or the new listener as a change.
        mListener = null;
        mEditText.setText("");
        mListener = listener;
        // A popup that is already open stays where it is and only gets the cleared field and the
        // new listener.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
        mEditText.requestFocus();
    }
}
