/*
 * A framed text button that starts or ends a class. Construction builds a centered label and hides
 * the view unless the own role is the teacher role. A click while RoomSession.isClassBegin is
 * false sends the start signal. A click after the class has begun opens a confirmation dialog, and
 * confirming it ends the class. updateBtClassState switches the label between the begin and end
 * texts and makes the view visible again.
 */
package com.daldatia.view.barview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.CHNoticeDialog;
import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.utils.TextResourceUtil;
import com.quabetra.manage.CHDialog;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

/**
 * 上课按钮
 */

public class ClassBeginView extends SkinCompatFrameLayout
{

    /**
     * Label created in init; updateBtClassState returns early while it is still null.
     */
    private TextView mTvclass;

    private Context mContext;

    public ClassBeginView(Context context) {
        this(context,null);
    }

    public ClassBeginView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ClassBeginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }


    /**
     * Visibility is decided only once here, from the role at construction time; updateBtClassState
     * can show the view later.
     */
    private void init()
    {
        setBackgroundResource(R.drawable.shape_class_begin_bg);

        mTvclass = new TextView(mContext);
        mTvclass.setTextColor(SkinCompatResources.getColor(mContext,R.color.ch_color2));
        mTvclass.setGravity(Gravity.CENTER);
        mTvclass.setTextSize(12f);
        mTvclass.setText(TextResourceUtil.getStrings(mContext, R.string.class_begin));

        addView(mTvclass);

        if(RoomInfo.getInstance().getMySelfRole() != RoomUser.ROLE_TYPE_TEACHER)
        {
            setVisibility(GONE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                classIsOverOrStart();
            }
        });

    }

    /**
     * Acts only when the own role is 0, so a view made visible for any other role still ignores
     * clicks. RoomSession.isClassBegin chooses between starting right away and asking before
     * ending.
     */
    private void classIsOverOrStart()
    {
        if(RoomInfo.getInstance().getMySelfRole() != 0)
        {
            return;
        }

        if(!RoomSession.isClassBegin)
        {
            //点击开始上课
            SendingSignalling.getInstance().startClass();

        }else {
            CHNoticeDialog noticeDialog = new CHNoticeDialog(mContext);
            noticeDialog.setTitle(mContext.getString(R.string.notice));
            noticeDialog.setMessage(TextResourceUtil.getStrings(mContext,R.string.notice_classofover));
            // The dialog can't be dismissed by tapping outside, so it closes only through its own
            // buttons.
            noticeDialog.canceledOnTouchOutside(false);
            noticeDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String data) {

                    // On confirm, the ClassBegin message is first removed for all users, then the
                    // room-end message is published, then the end is reported through
                    // SendingSignalling.
                    CHRoomInterface.getInstance().delMsg("ClassBegin", "ClassBegin", MsgType.__all.name(), "");

                    CHRoomInterface.getInstance().pubMsg("Server_RoomEnd", "Server_RoomEnd", MsgType.__none.name(), null, false, "", "");

                    //发送php
                    SendingSignalling.getInstance().sendClassDissToPhp();

                }
            });

            // Guards against showing the same dialog twice.
            if (!noticeDialog.isShowing()) {
                noticeDialog.show();
            }

        }

    }



    /**
     * isVisibleClass true shows the end text, and false shows the begin text; either way the view
     * is then made visible. For any role other than 0 it returns before touching text or
     * visibility.
     */
    public void updateBtClassState(boolean isVisibleClass)
    {
        if (mTvclass == null){
            return;
        }

        if(RoomInfo.getInstance().getMySelfRole() != 0)
        {
            return;
        }

        int role = RoomInfo.getInstance().getMySelfRole();
        if (role == 0){

            if (isVisibleClass){
                mTvclass.setText(TextResourceUtil.getStrings(mContext, R.string.class_end));
            }else {
                mTvclass.setText(TextResourceUtil.getStrings(mContext, R.string.class_begin));
            }
            setViewState(true, this);

        }else {
            setViewState(false, this);
        }

    }

    /**
     * Switches only between GONE and VISIBLE; a view that is INVISIBLE is left as it is.
     */
    private void setViewState(boolean isVisible, View view) {

        if (isVisible) {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                view.setVisibility(View.GONE);
            }
        }
    }

}
