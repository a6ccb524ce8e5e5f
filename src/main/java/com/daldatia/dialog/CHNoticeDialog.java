/*
 * Two-button notice dialog with a title: initView binds the title, message and buttons from
 * dialog_notice, initListener wires the buttons after that, and updateView overwrites title and
 * message only when the inherited texts are non-empty.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

public class CHNoticeDialog extends CHDialog {

    //提示标题
    private TextView mTitle;

    //提示
    private TextView mTvMsg;
    //确定按钮
    private Button mBtnEnsure;
    //取消按钮
    private Button mBtnCancel;

    public CHNoticeDialog(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        setContentView(R.layout.dialog_notice);
        mTitle = (TextView) findViewById(R.id.tv_dialog_title);
        mTvMsg = (TextView) findViewById(R.id.tv_dialog_msg);
        mBtnEnsure = (Button) findViewById(R.id.bt_dialog_ensure);
        mBtnCancel = (Button) findViewById(R.id.bt_dialog_cancle);
    }

    @Override
    public void initListener() {
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without notifying the listener.
                dismiss();
            }
        });

        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the exit dialogs, this one dismisses first and then calls the listener
                // with null.
                dismiss();
                if (mOnYSDialogListener != null) {
                    mOnYSDialogListener.onSureClick(null);
                }
            }
        });
    }

    @Override
    public void updateView() {
        if (!TextUtils.isEmpty(mMsgText)) {
            mTvMsg.setText(mMsgText);
        }
        // A null or empty title leaves the layout's own title text.
        if (!TextUtils.isEmpty(mTitleMsg)) {
            mTitle.setText(mTitleMsg);
        }
    }
}
