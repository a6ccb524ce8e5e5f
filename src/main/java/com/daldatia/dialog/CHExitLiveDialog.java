/*
 * Confirmation dialog for leaving a live session, shaped like the class exit dialog but inflating
 * dialog_live_exit with the same view ids. initView binds the message and buttons, initListener
 * wires the buttons and so must follow it, and updateView fills the message.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

public class CHExitLiveDialog extends CHDialog {
    //提示
    private TextView mTvMsg;
    //确定按钮
    private Button mBtnEnsure;
    //取消按钮
    private Button mBtnCancel;

    public CHExitLiveDialog(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        setContentView(R.layout.dialog_live_exit);
        mTvMsg = (TextView) findViewById(R.id.ys_dialog_exit_msg);
        mBtnEnsure = (Button) findViewById(R.id.ys_dialog_exit_ensure);
        mBtnCancel = (Button) findViewById(R.id.ys_dialog_exit_cancle);
    }

    @Override
    public void initListener() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });

        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ensure passes null to the listener, then dismisses, so the callback runs while
                // the dialog is still showing.
                if (mOnYSDialogListener != null) {
                    mOnYSDialogListener.onSureClick(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void updateView() {
        // An empty or null message keeps the layout's default text.
        if (!TextUtils.isEmpty(mMsgText)) {
            mTvMsg.setText(mMsgText);
        }
    }
}
