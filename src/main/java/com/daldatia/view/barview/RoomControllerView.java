/*
 * Builds a horizontal toolbar of icon buttons for the room screen, with a round direction button
 * at the end that slides the toolbar away and brings it back. The constructor creates the
 * containers first, then the buttons inside them, then the listeners, and each step uses views
 * made by the step before. Most buttons open singleton popups, and those popups report their
 * dismissal back through onPopWindowDiss so the button's selection can be cleared. Role-based
 * update methods show, hide or dim buttons. A shared polling state, mStatusPoll, is driven by
 * clicks, membership changes and polling signals, and layout choices are published as
 * SetRoomLayout room messages.
 */
package com.daldatia.view.barview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.R;
import com.daldatia.dialog.DialogTool;
import com.daldatia.listener.OnPopWindowListener;
import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.CHChangeLayoutPopupWindow;
import com.daldatia.popupwindow.CHToolboxPopupWindow;
import com.daldatia.popupwindow.CHToolsPopupWindow;
import com.daldatia.popupwindow.FilePopupWindow;
import com.daldatia.popupwindow.RosterPopupWindow;
import com.daldatia.popupwindow.VideoPollPopupWindow;
import com.daldatia.utils.TextResourceUtil;
import com.daldatia.view.widget.CHIconWidget;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatFrameLayout;

public class RoomControllerView extends SkinCompatFrameLayout implements OnPopWindowListener, CHChangeLayoutPopupWindow.OnYSLayoutListener {

    /**
     * Kept for resource lookups, popup calls, dialogs and toasts throughout the class.
     */
    private Context mContext;
    private LinearLayout mLlTools;
    private ImageView mIvDirection;
    /**
     * True while the toolbar is slid away. The direction button toggles it, resetRetractAnim
     * clears it and setToolsGone sets it.
     */
    private boolean isRetract = false;
    private CHIconWidget mSwitchCameraView;
    private CHIconWidget mMsgView;
    private CHIconWidget mExitView;
    private CHIconWidget mSilenceView;
    private CHIconWidget mEditVideoView;
    private CHIconWidget mRosterView;
    private CHIconWidget mFileView;
    private CHIconWidget mToolsView;
    private CHIconWidget mLayoutView;
    private CHIconWidget mPollingView;

    /**
     * The call order matters: init creates mLlTools and mIvDirection, initChildView adds buttons
     * into mLlTools, and initListener attaches a click handler to mIvDirection, so reordering
     * these calls would dereference null fields.
     */
    public RoomControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
        initChildView();
        initListener();
    }

    public RoomControllerView(Context context) {
        this(context, null);
    }

    public RoomControllerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The wrapper FrameLayout stops dp40/2 short of the end, and the direction button sits at END
     * with width dp40, so half of that button overlaps the bar. The extra right padding keeps the
     * last icon clear of it. For example, if dp40 is 40px and dp10 is 10px, the right margin is 20
     * and the right padding is 30.
     */
    private void init() {
        int dp5 = (int) mContext.getResources().getDimension(R.dimen.dp_5);
        int dp10 = (int) mContext.getResources().getDimension(R.dimen.dp_10);
        int dp40 = (int) mContext.getResources().getDimension(R.dimen.dp_40);
        FrameLayout frameLayout = new FrameLayout(mContext);
        mLlTools = new LinearLayout(mContext);
        mLlTools.setOrientation(LinearLayout.HORIZONTAL);
        mLlTools.setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.shape_tools_bg));
        frameLayout.addView(mLlTools);
        mLlTools.setPadding(dp10, 0, dp40 / 2 + dp10, 0);
        addView(frameLayout);
        // The cast only works after addView, because the parent assigns the child its FrameLayout
        // layout params when the child is added.
        LayoutParams llToolsParams = (LayoutParams) frameLayout.getLayoutParams();
        llToolsParams.leftMargin = dp5;
        llToolsParams.height = dp40;
        llToolsParams.rightMargin = dp40 / 2;
        frameLayout.setLayoutParams(llToolsParams);

        mIvDirection = new ImageView(mContext);
        mIvDirection.setImageDrawable(SkinCompatResources.getDrawable(mContext, R.drawable.selector_direction));
        mIvDirection.setBackground(SkinCompatResources.getDrawable(mContext, R.drawable.shape_draw_bg));
        addView(mIvDirection);
        mIvDirection.setPadding(dp10, dp10, dp10, dp10);
        LayoutParams ivDirectionParams = (LayoutParams) mIvDirection.getLayoutParams();
        ivDirectionParams.gravity = Gravity.END;
        ivDirectionParams.height = dp40;
        ivDirectionParams.width = dp40;
        mIvDirection.setLayoutParams(ivDirectionParams);
        // Unselected means expanded; doRetractAnim keeps the selection equal to isRetract.
        mIvDirection.setSelected(false);
    }

    /**
     * Buttons are added in a fixed order: roster, file, tools, layout, polling and silence, then
     * either edit-video or switch-camera, then message and exit. Only one of mEditVideoView and
     * mSwitchCameraView is ever created, and the other stays null.
     */
    private void initChildView() {
        mRosterView = new CHIconWidget(mContext);
        mRosterView.setIconRes(R.drawable.selector_roster);
        mRosterView.setText(TextResourceUtil.getStrings(mContext, R.string.name_list));
        mLlTools.addView(mRosterView);
        setLayoutParams(mRosterView);
        mRosterView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                // The widget's selection state decides the action: when selected, the roster popup
                // is shown, and otherwise it is dismissed.
                if (mRosterView.isSelect()) {
                    RosterPopupWindow.getInstance().showRosterPop(mContext);
                } else {
                    RosterPopupWindow.getInstance().dismiss();
                }
            }
        });
        mFileView = new CHIconWidget(mContext);
        mFileView.setIconRes(R.drawable.selector_file);
        mFileView.setText(TextResourceUtil.getStrings(mContext, R.string.course_lib));
        mLlTools.addView(mFileView);
        setLayoutParams(mFileView);
        mFileView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                if (mFileView.isSelect()) {
                    FilePopupWindow.getInstance().showFilePop(mContext);
                } else {
                    FilePopupWindow.getInstance().dismiss();
                }
            }
        });
        mToolsView = new CHIconWidget(mContext);
        mToolsView.setIconRes(R.drawable.selector_tool);
        mToolsView.setText(TextResourceUtil.getStrings(mContext, R.string.toolbox));
        mLlTools.addView(mToolsView);
        setLayoutParams(mToolsView);
        mToolsView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                // The controller listener is handed to the toolbox popup on every click, so it
                // uses whatever setOnRoomControllerListener last stored, which may be null.
                CHToolboxPopupWindow.getInstance().show();
                CHToolboxPopupWindow.getInstance().setRoomControllerListener(mOnRoomControllerListener);
            }
        });
        mLayoutView = new CHIconWidget(mContext);
        mLayoutView.setIconRes(R.drawable.selector_layout);
        mLayoutView.setText(TextResourceUtil.getStrings(mContext, R.string.layout));
        mLlTools.addView(mLayoutView);
        setLayoutParams(mLayoutView);
        mLayoutView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                CHChangeLayoutPopupWindow.getInstance().show(mLayoutView);
                // Registers this view as the layout listener so that the chosen layout type
                // arrives in switchLayout.
                CHChangeLayoutPopupWindow.getInstance().setYSLayoutListener(RoomControllerView.this);
            }
        });
        mPollingView = new CHIconWidget(mContext);
        mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
        mPollingView.setText(TextResourceUtil.getStrings(mContext, R.string.polling));
        mLlTools.addView(mPollingView);
        setLayoutParams(mPollingView);
        mPollingView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                // In state 1 a click opens the polling popup and passes onPollingStatus so it can
                // update the icon. In state 2 polling is running, so a click deletes the
                // VideoPolling message for everyone, releases the popup and returns to state 1.
                // State 0 clicks do nothing.
                if (mStatusPoll == 1) {
                    VideoPollPopupWindow.getInstance().showPollingPop(mContext, onPollingStatus);
                } else if (mStatusPoll == 2) {
                    //关闭轮播
                    CHRoomInterface.getInstance().delMsg("VideoPolling", "VideoPolling", MsgType.__all.name(), null);
                    VideoPollPopupWindow.getInstance().release();
                    mStatusPoll = 1;
                }
            }
        });


        mSilenceView = new CHIconWidget(mContext);
        mSilenceView.setIconRes(R.drawable.selector_switch_audio_room);
        mSilenceView.setText(TextResourceUtil.getStrings(mContext, R.string.all_mute));
        mLlTools.addView(mSilenceView);
        setLayoutParams(mSilenceView);
        mSilenceView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                banAllOrCancelall();
            }
        });
        if (RoomControler.isShowArtScene()) {
            mEditVideoView = new CHIconWidget(mContext);
            mEditVideoView.setIconRes(R.drawable.selector_switch_edit_video);
            mEditVideoView.setText(TextResourceUtil.getStrings(mContext, R.string.edit_video));
            mLlTools.addView(mEditVideoView);
            setLayoutParams(mEditVideoView);
            mEditVideoView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
                @Override
                public void onWidgetClick() {
                    if (mOnRoomControllerListener != null) {
                        mOnRoomControllerListener.editLocalVideo();
                    }
                }
            });
        } else {
            mSwitchCameraView = new CHIconWidget(mContext);
            mSwitchCameraView.setIconRes(R.drawable.selector_switch_camera);
            mSwitchCameraView.setText(TextResourceUtil.getStrings(mContext, R.string.switch_camera));
            mLlTools.addView(mSwitchCameraView);
            setLayoutParams(mSwitchCameraView);
            mSwitchCameraView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
                @Override
                public void onWidgetClick() {
                    // The switch only happens when multi-camera is off; updateCameraState also
                    // disables this button when it is on.
                    if (!CHRoomInterface.getInstance().enableMultiCamera()) {
                        switchCameras();
                    }
                }
            });
        }

        mMsgView = new CHIconWidget(mContext);
        mMsgView.setIconRes(R.drawable.selector_msg);
        mMsgView.setText(TextResourceUtil.getStrings(mContext, R.string.msg));
        mLlTools.addView(mMsgView);
        setLayoutParams(mMsgView);
        mMsgView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                if (mOnRoomControllerListener != null) {
                    mOnRoomControllerListener.onMsg();
                }
            }
        });

        mExitView = new CHIconWidget(mContext);
        mExitView.setIconRes(R.drawable.selector_exit);
        mExitView.setText(TextResourceUtil.getStrings(mContext, R.string.exit));
        mLlTools.addView(mExitView);
        setLayoutParams(mExitView);
        mExitView.setListener(new CHIconWidget.OnIconWidgetClickListener() {
            @Override
            public void onWidgetClick() {
                DialogTool.signOutClassDialog(mContext);
            }
        });

        mLlTools.setVisibility(VISIBLE);
    }

    /**
     * Despite its name, this helper only sets 20px left and right margins, in raw pixels rather
     * than dimension resources. It must run after addView so the params are already LinearLayout
     * params.
     */
    private void setLayoutParams(CHIconWidget view) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = 20;
        params.rightMargin = 20;
        view.setLayoutParams(params);
    }

    /**
     * Registers this view with each popup singleton, so that onPopWindowDiss runs when any of them
     * closes.
     */
    private void initListener() {
        mIvDirection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isRetract = !isRetract;
                doRetractAnim(300);
            }
        });
        FilePopupWindow.getInstance().setFileWindowListener(this);
        RosterPopupWindow.getInstance().setOnRosterListener(this);
        CHToolsPopupWindow.getInstance().setToolsWindowListener(this);
        CHToolboxPopupWindow.getInstance().setToolsWindowListener(this);
        CHChangeLayoutPopupWindow.getInstance().setToolsWindowListener(this);
    }

    /**
     * Slides the bar right by its own width when retracting and back to 0 when expanding. It makes
     * the bar visible before an expand so the slide can be seen. The end listener reads isRetract
     * at the moment the animation ends, so the bar is only set to GONE if it is still retracted
     * then.
     */
    private void doRetractAnim(int duration) {
        if (!isRetract) {
            mLlTools.setVisibility(VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLlTools, "translationX", isRetract?mLlTools.getWidth():0);
        animator.setDuration(duration);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isRetract) {
                    mLlTools.setVisibility(GONE);
                }
            }
        });
        // A selected direction icon means the toolbar is retracted.
        mIvDirection.setSelected(isRetract);
    }

    /**
     * Does nothing when the bar is already expanded. Otherwise it expands the bar with a zero
     * duration, so it appears without a visible slide.
     */
    public void resetRetractAnim() {
        if (!isRetract) {
            return;
        }
        isRetract = false;
        doRetractAnim(0);
    }

    /**
     * Acts only when the user has exactly one camera id. With zero or several ids nothing happens.
     * A camera whose vfail is 0 is switched; any other value shows a tip toast instead.
     */
    private void switchCameras() {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.mCameraIds != null && roomUser.mCameraIds.size() == 1) {
            RoomUser.CameraInfo cameraInfo = roomUser.mCameraInfos.get(roomUser.mCameraIds.get(0));
            if (cameraInfo.vfail == 0) {
                CHRoomInterface.getInstance().switchCamera();
            } else {
                ToastUtils.show(mContext, mContext.getString(R.string.tips_camera));
            }
        }
    }

    /**
     * May be null. The edit-video and message handlers check for null before calling it.
     */
    private OnRoomControllerListener mOnRoomControllerListener;

    public void setOnRoomControllerListener(OnRoomControllerListener listener) {
        this.mOnRoomControllerListener = listener;
    }

    public interface OnRoomControllerListener {
        void editLocalVideo();
        void uploadPhoto();
        void uploadCamera();
        void answer();
        void onMsg();
    }

    /**
     * Type codes map to buttons as 1 file, 2 roster, 3 tools, 4 layout and 5 message, and any
     * other code is ignored. Clearing the selection makes the next click on that button reopen its
     * popup instead of dismissing it.
     */
    @Override
    public void onPopWindowDiss(int type) {
        switch (type) {
            case 1:
                if (mFileView != null) {
                    mFileView.setSelect(false);
                }
                break;
            case 2:
                if (mRosterView != null) {
                    mRosterView.setSelect(false);
                }
                break;
            case 3:
                if (mToolsView != null) {
                    mToolsView.setSelect(false);
                }
                break;
            case 4:
                if (mLayoutView != null) {
                    mLayoutView.setSelect(false);
                }
                break;
            case 5:
                if (mMsgView != null) {
                    mMsgView.setSelect(false);
                }

        }


    }


    /**
     * Reads RoomSession.isAllNoAudio to choose the direction: if mute-all is on, the
     * LiveAllNoAudio message is deleted, and otherwise it is published to everyone. The button's
     * selected look is changed separately, by updateSilenceView.
     */
    private void banAllOrCancelall() {
        if (RoomSession.isAllNoAudio) {
            CHRoomInterface.getInstance().delMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "");
        } else {
            CHRoomInterface.getInstance().pubMsg("LiveAllNoAudio", "LiveAllNoAudio", MsgType.__all.name(), "", true, null, null);
        }
    }

    public void setMsgImageresource(int img) {
        if (mMsgView != null) {
            mMsgView.setIconRes(img);
        }
    }

    /**
     * Scratch list that getMemberSize clears and refills on every call.
     */
    private ArrayList<RoomUser> mNumberList = new ArrayList<>();
    /**
     * Peer id of the most recent polling-signal sender. It is stored before the class-begin check,
     * so it is recorded even before class starts.
     */
    private String mPollSendId;
    /**
     * 0 means fewer members than video slots, so clicks are ignored. 1 means polling can be
     * started. 2 means polling is running.
     */
    private int mStatusPoll = 0;

    /**
     * Recomputes state 0 or 1 by comparing the member count with the max video count. It is
     * skipped in a big room, while polling runs, and before class begins. For example, with a max
     * of 6, six teachers and students give state 1 and the disable icon, while five give state 0.
     */
    public void upDatePollImageResource() {
        if (RoomSession.isBigroom) {
            return;
        }
        if (mStatusPoll == 2) {
            return;
        }
        if (!RoomSession.isClassBegin) {
            return;
        }
        if (getMemberSize() >= RoomInfo.getInstance().getMaxVideo()) {
            mStatusPoll = 1;
            if (mPollingView != null) {
                mPollingView.setIconRes(R.mipmap.icon_polling_disable);
            }
        } else {
            mStatusPoll = 0;
            if (mPollingView != null) {
                mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
            }
        }

    }


    /**
     * Only role 2 users are passed to the polling popup, and each addition re-evaluates the
     * polling state.
     */
    public void AddRoomuser(RoomUser roomuser) {
        if (RoomSession.isBigroom) {
            return;
        }
        if (roomuser != null && roomuser.role == 2) {
            VideoPollPopupWindow.getInstance().AddRoomuser(roomuser);
            upDatePollImageResource();
        }
    }

    /**
     * Moves to state 2 with the alive icon only when the local role is 0, the sender is known and
     * the member count is at least the max video count. The sender must also be either not polling
     * or of role 1. Outside a big room, the method returns after this check either way.
     */
    public void acceptSignalingPollingStatu(String fromId, boolean isPoling) {
        mPollSendId = fromId;
        if (!RoomSession.isClassBegin) {
            return;
        }
        if (!RoomSession.isBigroom) {
            RoomUser roomuser = CHRoomInterface.getInstance().getUser(fromId);
            if (roomuser == null) {
                return;
            }
            if (RoomInfo.getInstance().getMySelfRole() != 0) {
                return;
            }
            int mMaxV = RoomInfo.getInstance().getMaxVideo();
            if ((getMemberSize() >= mMaxV) && (!isPoling || roomuser.role == 1)) {
                mPollingView.setIconRes(R.mipmap.icon_polling_alive);
                mStatusPoll = 2;
            }
            return;
        }
    }

    /**
     * When polling closes and members still fill the video slots, the state returns to 1, the icon
     * is recomputed and the popup is released.
     */
    public void acceptSignalingPollingStatuClose() {
        if (!RoomSession.isClassBegin) {
            return;
        }
        if (!RoomSession.isBigroom) {
            if (RoomInfo.getInstance().getMySelfRole() != 0) {
                return;
            }
            int mMaxV = RoomInfo.getInstance().getMaxVideo();
            if (getMemberSize() >= mMaxV) {
                mStatusPoll = 1;
                upDatePollImageResource();
                VideoPollPopupWindow.getInstance().release();
            }
            return;
        }
    }

    /**
     * Resets polling to idle and releases the polling popup.
     */
    public void setBigRoom() {
        mStatusPoll = 0;
        if (mPollingView != null) {
            mPollingView.setIconRes(R.mipmap.icon_polling_not_click);
        }
        VideoPollPopupWindow.getInstance().release();
    }

    /**
     * Runs only for the local role 0. Role 2 users leave the polling list, and roles 0 and 2 leave
     * the drag list. If the departing role 1 user sent the last polling signal, the state is
     * reset. Then, if members are at most the max, polling is stopped and the state recomputed.
     * For example, with a max of 6, six remaining members give state 1 and five give state 0.
     */
    public void removeRoomuser(RoomUser user) {
        if (RoomSession.isBigroom) {
            return;
        }
        if (user == null) {
            return;
        }
        if (RoomInfo.getInstance().getMySelfRole() != 0) {
            return;
        }
        if (user.role == 2) {
            VideoPollPopupWindow.getInstance().removeRoomuser(user);
        }
        if (user.role == 0 || user.role == 2) {
            setDragRoomuserRemove(user.peerId);
        }

        if (user.role == 1) {
            if (!TextUtils.isEmpty(mPollSendId)) {
                if (user.peerId.equals(mPollSendId)) {
                    mStatusPoll = 0;
                    upDatePollImageResource();
                }
            }
        }

        int mMaxV = RoomInfo.getInstance().getMaxVideo();
        if (getMemberSize() <= mMaxV) {
            mStatusPoll = 1;
            VideoPollPopupWindow.getInstance().delMsgPolling();
            VideoPollPopupWindow.getInstance().release();
            upDatePollImageResource();
        }
    }

    /**
     * Only a local role 0 user forwards role 2 users to the popup; the empty if-branch is the path
     * that continues.
     */
    public void TeacherAddRoomuser(RoomUser roomuser) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (RoomSession.isBigroom) {
            return;
        }

        if (mySelf != null && mySelf.role == 0) {
        } else {
            return;
        }
        if (roomuser != null && roomuser.role == 2) {
            VideoPollPopupWindow.getInstance().TeacherAddRoomuser(roomuser);
        }
    }

    public void setDragRoomuserRemove(String pid) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (RoomSession.isBigroom) {
            return;
        }
        if (mySelf != null) {
            if (mySelf.role == 0) {
                VideoPollPopupWindow.getInstance().removeDragPid(pid);
            }
        }
    }

    public void setDragPidAdd(String pid) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (RoomSession.isBigroom) {
            return;
        }
        if (mySelf != null) {
            if (mySelf.role == 0) {
                VideoPollPopupWindow.getInstance().setAddDragPid(pid);
            }
        }
    }

    /**
     * Counts users with role 0 or 2 from the room's user map and rebuilds mNumberList as a side
     * effect.
     */
    public int getMemberSize() {
        mNumberList.clear();
        for (RoomUser u : CHRoomInterface.getInstance().getUsers().values()) {
            if (u.role == 2 || u.role == 0) {
                mNumberList.add(u);
            }
        }
        return mNumberList.size();

    }

    /**
     * Callback from the polling popup that only swaps the icon. It leaves mStatusPoll unchanged.
     */
    VideoPollPopupWindow.onPollingStatus onPollingStatus = new VideoPollPopupWindow.onPollingStatus() {
        @Override
        public void setStatus(boolean setOpen) {
            if (setOpen) {
                mPollingView.setIconRes(R.mipmap.icon_polling_enable);
            } else {
                mPollingView.setIconRes(R.mipmap.icon_polling_disable);
            }
        }
    };


    /**
     * In room type 6, type 0 publishes aroundLayout and type 1 deletes the SetRoomLayout message.
     * In other rooms, 0, 1 and 4 publish around, video and nested layouts, and 3 builds a focus
     * layout. Any other type does nothing.
     */
    @Override
    public void switchLayout(int type) {

        if (RoomInfo.getInstance().getRoomType() == 6) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (type == 0) {
                    jsonObject.put("roomLayout", "aroundLayout");
                    CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), jsonObject.toString(), true, null, null);
                } else if (type == 1) {
                    CHRoomInterface.getInstance().delMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            if (type == 0) {
                jsonObject.put("roomLayout", "aroundLayout");
                CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            } else if (type == 1) {
                //视频平铺
                jsonObject.put("roomLayout", "videoLayout");
                CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            } else if (type == 3) {
                //焦点布局
                focusLayout();
            } else if (type == 4) {
                jsonObject.put("roomLayout", "nestedLayout");
                CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the first key of mySelf.mCameraInfos in iteration order, and does nothing if that map
     * is empty. For example, peer "p1" with source "s" gives videoId "p1:s" and a streamId of
     * "p1:video:" followed by extractSourceId("p1:s").
     */
    public void focusLayout() {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        String focusVideoId = mySelf.peerId;

        Iterator<String> iterator = mySelf.mCameraInfos.keySet().iterator();
        String streamId;
        String videoId;
        String sourceId;
        if (iterator.hasNext()) {
            sourceId = iterator.next();
            videoId = mySelf.peerId + ":" + sourceId;
            streamId = mySelf.peerId + ":video:" + Tools.extractSourceId(videoId);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("roomLayout", "focusLayout");
                jsonObject.put("focusVideoId", focusVideoId);
                jsonObject.put("streamId", streamId);
                CHRoomInterface.getInstance().pubMsg("SetRoomLayout", "SetRoomLayout", MsgType.__all.name(), jsonObject.toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新控制栏状态
     */
    public void updateActionbarState(boolean isEnableOpenDoc, boolean isEnableServerDoc, boolean isAllNoAudio, boolean isEnableChangeLayout, boolean isEnable) {
        // The camera and roster updates depend only on role and room state. isEnable goes to the
        // polling button, and the other flags go to their matching buttons.
        updateCameraState();
        updateRosterState();
        updatePollingStatus(isEnable);
        updateFileState(isEnableOpenDoc);
        updateToolState(isEnableServerDoc);
        updateAllState(isAllNoAudio);
        updateLayoutState(isEnableChangeLayout);

    }

    /**
     * Refreshes only the popups whose buttons are currently selected, which are the ones shown
     * open.
     */
    public void refreshList() {
        if (mFileView.isSelect()) {
            FilePopupWindow.getInstance().refreshList();
        }
        if (mRosterView.isSelect()) {
            RosterPopupWindow.getInstance().refreshList();
        }
    }

    /**
     * 根据角色更新花名册的状态
     */
    private void updateRosterState() {
        // Only roles 0 and 4 see the roster button.
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0 || myRole == 4) {
            setViewState(true, mRosterView);
        } else {
            setViewState(false, mRosterView);
        }
    }

    /**
     * 更新云文档状态
     */
    public void updateFileState(boolean isEnableOpen) {
        // Roles 0 and 4 follow the flag, role 2 hides the button, and any other role leaves its
        // visibility unchanged.
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0 || myRole == 4) {
            setViewState(isEnableOpen, mFileView);
        } else if (myRole == 2) {
            setViewState(false, mFileView);
        }

    }


    /**
     * 更新教具状态
     */

    private void updateToolState(boolean isEnableServerDoc) {
        // Role 0 in room type 6 is left unchanged. Role 2 stays visible but is disabled and
        // dimmed, role 4 is hidden, and other roles are untouched.
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0) {
            if (RoomInfo.getInstance().getRoomType() == 6) {
            } else {
                setViewState(isEnableServerDoc, mToolsView);
            }
        } else if (myRole == 2) {
            mToolsView.setEnabled(false);
            mToolsView.setAlphaIcon(0.3f);
        } else if (myRole == 4) {
            setViewState(false, mToolsView);
        }
    }

    /**
     * 更新屏幕切换布局状态
     */
    private void updateLayoutState(boolean isEnableChangeLayout) {
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0) {
            setViewState(isEnableChangeLayout, mLayoutView);
        } else {
            //学生没有屏幕切换布局功能
            setViewState(false, mLayoutView);
        }
    }

    /**
     * 更新轮播状态
     */
    private void updatePollingStatus(boolean isAllNoAudio) {
        // The argument is the isEnable flag from updateActionbarState, and only role 0 follows it;
        // every other role hides the button.
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0) {
            setViewState(isAllNoAudio, mPollingView);
        } else {
            setViewState(false, mPollingView);
        }
    }

    /**
     * 更新禁言状态
     */
    public void updateAllState(boolean isAllNoAudio) {
        // Only role 0 outside one-to-one rooms follows the flag; all others hide the button.
        int myRole = RoomInfo.getInstance().getMySelfRole();
        if (myRole == 0 && !RoomInfo.getInstance().isOneToOne()) {
            setViewState(isAllNoAudio, mSilenceView);
        } else {
            setViewState(false, mSilenceView);
        }
    }

    public void updateSilenceView(boolean isAllNoAudio) {
        mSilenceView.setSelect(isAllNoAudio);
    }

    /**
     * 更新摄像头切换
     */
    public void updateCameraState() {
        // Returns in art scenes because mSwitchCameraView is not created there. Since && binds
        // tighter than ||, the button is enabled when class has not begun and the role is not 4,
        // or when publishstate is above 0. For example, a role 2 user after class begins with
        // publishstate 0 falls through to the disabled, dimmed case.
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser == null || RoomControler.isShowArtScene()) return;

        if (CHRoomInterface.getInstance().enableMultiCamera()) {
            mSwitchCameraView.setEnabled(false);
            mSwitchCameraView.setAlphaIcon(0.3f);
        }  else if (!RoomSession.isClassBegin && roomUser.role != 4 || roomUser.publishstate > 0) {
            mSwitchCameraView.setEnabled(true);
            mSwitchCameraView.setAlphaIcon(1.0f);
        } else if (roomUser.role == 4) {
            setViewState(false, mSwitchCameraView);
        } else {
            mSwitchCameraView.setEnabled(false);
            mSwitchCameraView.setAlphaIcon(0.3f);
        }
    }

    /**
     * 更新拍摄上传状态
     */

    public void updateUnloadPhotoState() {
        // Role 2 gets an enabled tools button only after class begins and while its candraw
        // property is true. Role 1 hides it, and other roles are untouched.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null) {
            return;
        }
        if (mySelf.role == 2) {
            if (RoomSession.isClassBegin && Tools.isTrue(mySelf.properties.get("candraw"))) {
                //学生是否可以画图
                mToolsView.setEnabled(true);
                mToolsView.setAlphaIcon(1.0f);
            } else {
                mToolsView.setEnabled(false);
                mToolsView.setAlphaIcon(0.3f);
            }
        } else if (mySelf.role == 1) {
            setViewState(false, mToolsView);
        }
    }

    /**
     * Only switches between VISIBLE and GONE, so an INVISIBLE view is left as it is. A null view
     * is ignored, which covers the camera or edit-video widget that was not created.
     */
    private void setViewState(boolean visiable, View view) {
        if (view == null) {
            return;
        }
        if (visiable) {
            if (view.getVisibility() == GONE) {
                view.setVisibility(VISIBLE);
            }
        } else {
            if (view.getVisibility() == VISIBLE) {
                view.setVisibility(GONE);
            }
        }
    }

    /**
     * Retracts with the 300ms slide only when the bar is visible; a bar that is already GONE is
     * left alone.
     */
    public void setToolsGone() {
        if (mLlTools != null) {
            if (mLlTools.getVisibility() == VISIBLE) {
                isRetract = true;
                doRetractAnim(300);
            }
        }
    }

}
