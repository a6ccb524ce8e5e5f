/*
 * Confirmation dialog for leaving a class, built on CHDialog: initView inflates dialog_exit and
 * binds the message and two buttons, initListener wires them, and updateView copies the message
 * text in. initView has to run before initListener, since the listeners are attached to the
 * buttons it looks up.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

public class CHExitClassDialog extends CHDialog {

    //提示
    private TextView mTvMsg;
    //确定按钮
    private Button mBtnEnsure;
    //取消按钮
    private Button mBtnCancel;

    public CHExitClassDialog(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        setContentView(R.layout.dialog_exit);
        mTvMsg = (TextView) findViewById(R.id.ys_dialog_exit_msg);
        mBtnEnsure = (Button) findViewById(R.id.ys_dialog_exit_ensure);
        mBtnCancel = (Button) findViewById(R.id.ys_dialog_exit_cancle);
    }

    @Override
    public void initListener() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no listener is told.
                dismiss();
            }
        });

        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog closes, with a null payload because
                // this dialog collects no input.
                if (mOnYSDialogListener != null) {
                    mOnYSDialogListener.onSureClick(null);
                }
                dismiss();
            }
        });
    }

    @Override
    public void updateView() {
        if (!TextUtils.isEmpty(mMsgText)) {
            mTvMsg.setText(mMsgText);
        }
    }
}
