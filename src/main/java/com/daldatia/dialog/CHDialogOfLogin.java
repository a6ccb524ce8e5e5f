/*
 * Fills in the CHDialog hooks. initView inflates the layout and finds the message view and the
 * button, initListener wires the button, and updateView copies mMsgText and mEnter into them. Both
 * of the last two use the views found by initView, so initView has to run first.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

/**
 * A message with one OK button, shown when entering a room fails. OK tells the listener (if one
 * is set) and closes the dialog.
 */
public class CHDialogOfLogin extends CHDialog {

    private TextView mTvMsg;
    private Button mBtnOk;

    public CHDialogOfLogin(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_of_login);
        mTvMsg = (TextView) findViewById(R.id.login_dialog_msg);
        mBtnOk = (Button) findViewById(R.id.login_dialog_ok);
    }

    @Override
    public void initListener() {
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnYSDialogListener != null) {
                    // The listener receives null, because this dialog has no input to pass back.
                    mOnYSDialogListener.onSureClick(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void updateView() {
        // An empty or null message keeps the layout's own text instead of blanking it; the button
        // label works the same way with mEnter.
        if (!TextUtils.isEmpty(mMsgText)) {
            mTvMsg.setText(mMsgText);
        }
        if (!TextUtils.isEmpty(mEnter)) {
            mBtnOk.setText(mEnter);
        }
    }
}
