/*
 * Dialog with a title, a message and two buttons. initView inflates the layout and finds the
 * views, updateView copies the base class's mTitleMsg and mMsgText into them, and initListener
 * wires the buttons. Both updateView and initListener need initView to have run first.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quabetra.manage.CHDialog;
import com.ralvovo.R;

/**
 * The small blackboard's confirm dialog: a title, a message, cancel and OK (OK calls the
 * listener).
 */
public class BlackboardDialog extends CHDialog {
    private TextView mTvTitle;
    private TextView mTvMessage;
    private TextView mTvCancel;
    private TextView mTvSure;

    public BlackboardDialog(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_blackboard);
        mTvTitle = findViewById(R.id.tv_bb_dialog_title);
        mTvMessage = findViewById(R.id.tv_bb_dialog_message);
        mTvCancel = findViewById(R.id.tv_bb_dialog_cancel);
        mTvSure = findViewById(R.id.tv_bb_dialog_sure);
    }

    @Override
    public void updateView() {
        mTvTitle.setText(mTitleMsg);
        mTvMessage.setText(mMsgText);
    }

    @Override
    public void initListener() {
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and onSureClick always gets an empty
                // string; cancel only closes, with no callback.
                dismiss();
                if (mOnYSDialogListener != null) {
                    mOnYSDialogListener.onSureClick("");
                }
            }
        });
    }
}
