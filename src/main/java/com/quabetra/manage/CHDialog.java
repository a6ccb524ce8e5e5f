/*
 * Abstract base for themed dialogs. Subclasses build their views and listeners once in onCreate,
 * and updateView runs after every show, so text set through the chained setters before showing
 * gets displayed. The context must be an Activity, because show casts it and skips showing while
 * that Activity is finishing.
 */
package com.quabetra.manage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.quabetra.R;

public abstract class CHDialog extends Dialog{
    public String mMsgText;
    public String mTitleMsg;
    public String mEnter;
    public Context mContext;
    /**
     * Stays null until setListener is called, so a subclass has to check it before calling
     * onSureClick.
     */
    public OnCHDialogListener mOnYSDialogListener;

    public CHDialog( Context context) {
        super(context, R.style.YSDialog);
        this.mContext = context;
    }

    public abstract void initView();
    public abstract void updateView();
    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
    }

    public interface OnCHDialogListener {
        void onSureClick(String mEditText);
    }

    @Override
    public void show() {
        if (!((Activity)mContext).isFinishing()) {
            super.show();
            updateView();
        }
    }

    public CHDialog cancelBgShadow() {
        if (getWindow() != null) {
            // A dim amount of zero removes the darkened backdrop behind the dialog.
            getWindow().setDimAmount(0.0f);
        }
        return this;
    }

    public CHDialog setTitle(String title) {
        mTitleMsg = title;
        return this;
    }

    public CHDialog setMessage(String msg) {
        mMsgText = msg;
        return this;
    }

    public CHDialog setEnter(String str) {
        mEnter = str;
        return this;
    }

    public CHDialog canceledOnTouchOutside(boolean boo){
        setCanceledOnTouchOutside(boo);
        return this;
    }

    public CHDialog setListener(OnCHDialogListener listener) {
        mOnYSDialogListener = listener;
        return this;
    }
}
