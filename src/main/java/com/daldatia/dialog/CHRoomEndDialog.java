/*
 * Single-button room-end notice: initView binds the message and ensure button from
 * dialog_room_end, initListener wires the button, and updateView fills in a non-empty message.
 */
package com.daldatia.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.R;
import com.quabetra.manage.CHDialog;

public class CHRoomEndDialog extends CHDialog {
    //提示
    private TextView mTvMsg;
    //确定按钮
    private Button mBtnEnsure;

    public CHRoomEndDialog(Context context) {
        super(context);
    }


    @Override
    public void initView() {
        setContentView(R.layout.dialog_room_end);
        mTvMsg = (TextView) findViewById(R.id.ys_dialog_tip_msg);
        mBtnEnsure = (Button) findViewById(R.id.ys_dialog_exit_ensure);
    }

    @Override
    public void initListener() {
        // The button does not dismiss the dialog itself; the listener must, and with no listener
        // set the button does nothing.
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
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
    }

}
