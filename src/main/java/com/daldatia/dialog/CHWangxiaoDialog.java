/*
 * Single-button tip dialog on dialog_tip whose title, message and button label can each be
 * replaced: updateView copies each inherited text only when it is non-empty, otherwise the layout
 * text stays.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

public class CHWangxiaoDialog extends CHDialog {

    //标题
    private TextView mTvtitle;
    //提示
    private TextView mTvMsg;
    //确定按钮
    private Button mBtnEnsure;

    public CHWangxiaoDialog(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        setContentView(R.layout.dialog_tip);
        mTvtitle = (TextView) findViewById(R.id.tv_tip_title);
        mTvMsg = (TextView) findViewById(R.id.ys_tip_msg);
        mBtnEnsure = (Button) findViewById(R.id.ys_exit_ensure);
    }

    @Override
    public void initListener() {
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            // Pressing ensure only calls the listener with null; closing the dialog is left to
            // that listener.
            @Override
            public void onClick(View v) {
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
        if (!TextUtils.isEmpty(mTitleMsg)) {
            mTvtitle.setText(mTitleMsg);
        }
        // mEnter, when set, replaces the ensure button's label.
        if (!TextUtils.isEmpty(mEnter)){
            mBtnEnsure.setText(mEnter);
        }
    }
}
