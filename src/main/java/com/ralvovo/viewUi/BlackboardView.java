/*
 * Runs a movable small-blackboard window over the main whiteboard: a drawing surface, a per-user
 * background image, and top and bottom bars whose buttons depend on the local user's role and the
 * shared BlackboardState. setBlackboardParentView must be called after construction; it reads
 * sizes from ClassSizeInfo, centres a window two-thirds of the whiteboard height, and builds both
 * bars. Teacher clicks publish signals through SignalingWhiteUiUtils (dispense, recycle, show
 * user, private voice, set image). Incoming signals come back through dispenseSmallBlackBoard,
 * recycleSmallBlackBoard, setSmallBlackBoardImage and switchUser, which refresh the bars and image
 * and pick which user's strokes the whiteboard shows via setVirtualWbId. mUrls caches each user's
 * image path, and users with the hidden role can only watch: their touches and clicks are
 * swallowed.
 */
package com.ralvovo.viewUi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.bumptech.glide.Glide;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.CHDialog;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.toast.ToastUtils;
import com.ralvovo.R;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.listener.OnSendClickListener;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.utils.SignalingWhiteUiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Blackboard
 *
 */
public class BlackboardView extends BaseMultiWhiteboard implements CHUserListPop.OnBlackboardUserSelectListener {

    /**
     * Snapshot of the local user taken in initBlackboard; while it is null, onClick ignores every
     * button.
     */
    private RoomUser mMySelf;
    private int mMySelfRole;    // own role
    /**
     * Peer id whose board is shown. It starts as the local peer id and is changed by switchUser;
     * it is the target of private voice and of the show-user signal after recycling.
     */
    private String mCurrentUser;    // Blackboard user
    /**
     * Set only when a hidden-role user receives a dispense, and then used as that user's top-bar
     * name.
     */
    private String mTeacherNickName; // Dispensing teacher nickname

    private FrameLayout mFlContent;
    private ImageView mIvContent;
    private WhiteBoardView mWhiteBoardView;

    /**
     * Toggled by the chat button; while true, the close button shows a toast instead of the exit
     * dialog.
     */
    private boolean isPrivateChat = false;  // Is a separate call
    /**
     * Parity picks the controller's next action: even dispenses, odd recycles. Example: 0
     * dispenses and becomes 1, the next click recycles and becomes 2, and from 2 on the label
     * reads "distribute again".
     */
    private int mDispenseCount = 0; // Distribution times
    /**
     * Last non-empty URL received with a dispense; switchUser shows it in preference to the
     * per-user cache.
     */
    private String dispenseUrl; // Blackboard img url

    // Blackboard top bar
    private TextView mTvTitle, mTvMoment, mTvState, mTvUser;
    private ImageView mIvClose;

    // Blackboard bottom bar
    private TextView mTvChat, mTvController, mTvBottomState;
    private ImageView mIvUpload, mIvDel;

    private WhiteInputPop inputWindowPop;
    private CHUserListPop mUserListPop;
    private BlackboardDialog mExitDialog;
    private BlackboardDialog mDelPicDialog;

    /**
     * Imgurl corresponding to userId.
     */
    private HashMap<String, String> mUrls = new HashMap<>();

    /**
     * Only stores the context and instance id; the window is not sized or given bars until
     * setBlackboardParentView runs.
     */
    public BlackboardView(Context context, String whiteInstanceId) {
        super(context, whiteInstanceId);
    }

    /**
     * initBlackboard must run before showBlackboard, because showBlackboard reads the computed
     * size and position, and the bars read the role set during init.
     */
    public void setBlackboardParentView(FrameLayout frameLayout) {
        mParentView = frameLayout;
        initBlackboard();
        showBlackboard();
    }

    @Override
    public void setChildViewSize(int width, int height) {
        super.setChildViewSize(width, height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFlContent.getLayoutParams();

        params.width = width;
        params.height = height - mWindowActionbarHeight;

        mFlContent.setLayoutParams(params);

        
        FrameLayout.LayoutParams paramspid = (FrameLayout.LayoutParams) mWhiteBoardView.getLayoutParams();
        paramspid.width = params.width;
        paramspid.height = params.height;
        mWhiteBoardView.setLayoutParams(paramspid);

        // Lets the whiteboard re-measure its drawing area after the layout change.
        if (mWhiteBoard != null)
            mWhiteBoard.refreshWhiteboardSize();
    }

    /**
     * init Blackboard
     */
    private void initBlackboard() {
        // Size must come first because the position and clamping steps use the window and
        // whiteboard sizes it sets.
        initBlackboardSize();
        setBackground(true);

        mMySelf = CHRoomInterface.getInstance().getMySelf();
        if (mMySelf != null) {
            mMySelfRole = mMySelf.role;
            mCurrentUser = mMySelf.peerId;
        }
    }

    private void initBlackboardSize() {
        calculateSize();
        calculatePosition();
        updatePosition();
    }

    /**
     * Calculate the positional correspondence of blackboard in blackboard.
     */
    private void calculatePosition() {
        // Centres the window. Example: whiteboard 1200x900 with an actionbar of 60 gives a window
        // 853x600, so left = (1200-853)/2 = 173 and top = (900-600)/2 = 150.
        mPositionLeft = (mWhiteboardWidth - mWindowWidth) / 2;
        mPositionTop = (mWhiteboardHeight - mWindowHeight) / 2;
    }

    /**
     * Update Blackboard position - Timely update scale, x/y
     */
    private void updatePosition() {
        // Clamps the window so its right and bottom edges stay inside the whiteboard.
        if (mPositionLeft + mWindowWidth > mWhiteboardWidth)
            mPositionLeft = mWhiteboardWidth - mWindowWidth;
        if (mPositionTop + mWindowHeight > mWhiteboardHeight)
            mPositionTop = mWhiteboardHeight - mWindowHeight;

        // Expresses the position as a fraction of the free space, for example 173/347 ≈ 0.5.
        // Dispense sends these fractions so each receiver can place the window on its own
        // whiteboard size through setBlackboardViewInfo.
        mScaleOfPositionLeft = (mPositionLeft * 1.0) / (mWhiteboardWidth - mWindowWidth);
        mScaleOfPositionTop = (mPositionTop * 1.0) / (mWhiteboardHeight - mWindowHeight);
    }

    private void calculateSize() {
        mContentWidth = ClassSizeInfo.getInstance().getContentWidth();
        mContentHeight = ClassSizeInfo.getInstance().getContentHeight();
        mWhiteboardWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWhiteboardHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();

        // The window is two-thirds of the whiteboard height. The content is that height minus both
        // bars, with width at 16:9 of the content height, and the window is exactly as wide as the
        // content.
        mWindowHeight = mWhiteboardHeight * 2 / 3;
        mChildViewHeight = mWindowHeight - mWindowActionbarHeight * 2;
        mChildViewWidth = mChildViewHeight * 16 / 9;
        mWindowWidth = mChildViewWidth;

        // Baseline sizes: scaleWindow and setBlackboardViewInfo measure scale against these.
        mOriginWindowWidth = mWindowWidth;
        mOriginWindowHeight = mWindowHeight;
    }

    public void showBlackboard() {
        // Scale factors are reset here; scaleWindow recomputes them when the window is resized.
        mScaleOfWidth = 1.0d;
        mScaleOfHeight = 1.0d;

        int width = mWindowWidth;
        int height = mWindowHeight;

        // The view must sit in a FrameLayout parent, since its own params are cast to FrameLayout
        // params and placed by margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.leftMargin = mPositionLeft;
        layoutParams.topMargin = mPositionTop;
        layoutParams.width = width;
        layoutParams.height = height;

        setLayoutParams(layoutParams);

        setChildViewSize(mChildViewWidth, mChildViewHeight + mWindowActionbarHeight);
        // On a repeat call the children are top bar, content and bottom bar. Index 2 is removed
        // before index 0 so the lower index still points at the old top bar; fresh bars are then
        // added around the content.
        if (getChildCount() == 3) {
            removeViewAt(2);
            removeViewAt(0);
        }

        addBlackboardActionbar();
        addBlackboardBottomView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hidden-role users get every touch consumed here, so no child ever receives one.
        if (mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN)
            return true;
        else
            return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void scaleWindow(float scale, boolean def) {
        super.scaleWindow(scale, def);

        // Scale relative to the original size, for example a window widened from 853 to 1280 gives
        // 1.5; the height factor is sent with a dispense.
        mScaleOfWidth = (mWindowWidth * 1.0) / mOriginWindowWidth;
        mScaleOfHeight = (mWindowHeight * 1.0) / mOriginWindowHeight;
    }

    /**
     * top bar
     */
    private void addBlackboardActionbar() {
        // Inflated without a root; the fixed-height params are supplied by addView below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_blackboard_bar, null);

        mTvTitle = view.findViewById(R.id.tv_bb_title);
        mTvMoment = view.findViewById(R.id.tv_bb_moment);
        mTvState = view.findViewById(R.id.tv_bb_state);
        mTvUser = view.findViewById(R.id.tv_bb_user);
        mIvClose = view.findViewById(R.id.iv_bb_close);

        // Touches on the bar go to this view's own touch handler.
        view.setOnTouchListener(this);
        mIvClose.setOnClickListener(this);
        mTvUser.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWindowActionbarHeight);
        // Index 0 puts the bar above the content.
        addView(view, 0, layoutParams);
        // Only teachers get the close button.
        if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
            mIvClose.setVisibility(VISIBLE);
        } else {
            mIvClose.setVisibility(GONE);
        }
        if (mMySelf != null) {
            // Hidden users show the teacher's nickname, which stays null until a dispense arrives;
            // setName ignores empty names, so the label is left unchanged until then.
            setName(mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN ? mTeacherNickName : mMySelf.nickName);
        }
        mTvTitle.setText(mContext.getString(R.string.ys_board));

        // Sets the stage label from the current BlackboardState.
        updateState();
    }

    /**
     * bottom
     */
    private void addBlackboardBottomView() {
        View mBottomView = LayoutInflater.from(mContext).inflate(R.layout.layout_blackboard_bottom, null);

        mIvUpload = mBottomView.findViewById(R.id.iv_bb_upload);
        mIvDel = mBottomView.findViewById(R.id.iv_bb_del);
        mTvBottomState = mBottomView.findViewById(R.id.tv_bb_bottom_state);
        mTvChat = mBottomView.findViewById(R.id.tv_bb_bottom_chat);
        mTvController = mBottomView.findViewById(R.id.tv_bb_bottom_controller);

        mIvUpload.setOnClickListener(this);
        mIvDel.setOnClickListener(this);
        mTvChat.setOnClickListener(this);
        mTvController.setOnClickListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWindowActionbarHeight);
        // Appended last so the bar sits below the content.
        addView(mBottomView, getChildCount(), layoutParams);
        // Teachers see the controller and chat buttons. The call button is hidden, which only
        // takes effect in PREPARE, and the controller starts labelled "distribute".
        if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
            mTvController.setVisibility(VISIBLE);
            mTvChat.setVisibility(VISIBLE);

            updateCallState(false, true);
            updateBlackboardState(true);
        } else {
            mTvController.setVisibility(GONE);
            mTvChat.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; then hidden users and a missing local user are
        // ignored.
        super.onClick(view);
        if (mMySelf == null || mMySelfRole == RoomUser.ROLE_TYPE_HIDDEN)
            return;

        int id = view.getId();
        if (id == R.id.iv_bb_close) {
            // Close Blackboard
            if (isPrivateChat) {
                ToastUtils.show(mContext, R.string.ys_calls_info);
                return;
            }
            if (mExitDialog == null) {
                mExitDialog = new BlackboardDialog(mContext);
                mExitDialog.setTitle(mContext.getString(R.string.ys_information));
                mExitDialog.setMessage(mContext.getString(R.string.ys_exit_information));
            }
            mExitDialog.show();
            // The listener is set again on each show. Confirming deletes the blackboard and ends
            // any private voice still active.
            mExitDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String s) {
                    SignalingWhiteUiUtils.delCreateSmallBlackBoard();

                    if (isPrivateChat) {
                        isPrivateChat = false;
                        SignalingWhiteUiUtils.delRoomPrivateVoice();
                    }
                }
            });
        } else if (id == R.id.iv_bb_upload) {
            // Upload Blackboard img
            CHBlackboardUploadPop.getInstance().init(mContext);
            CHBlackboardUploadPop.getInstance().show(mIvUpload);
        } else if (id == R.id.iv_bb_del) {
            // Deleting is allowed only in PREPARE or DISPENSE, and only when the local user has a
            // cached image.
            BlackboardState state = BlackboardManager.getInstance().getBlackboardState();
            if (state != BlackboardState.PREPARE && state != BlackboardState.DISPENSE)
                return;
            // Delete the img.
            if (TextUtils.isEmpty(getImgUrl(mMySelf.peerId)))
                return;

            if (mDelPicDialog == null) {
                mDelPicDialog = new BlackboardDialog(mContext);
                mDelPicDialog.setTitle(mContext.getString(R.string.ys_tips));
                mDelPicDialog.setMessage(mContext.getString(R.string.ys_del_blackboard_img));
            }
            mDelPicDialog.show();
            mDelPicDialog.setListener(new CHDialog.OnCHDialogListener() {
                @Override
                public void onSureClick(String s) {
                    // Publishing an empty URL clears the image for others. The entry is then
                    // removed from the cache (uploadBlackboardImg had just stored ""), and loading
                    // "" clears the local view.
                    uploadBlackboardImg(mMySelf.peerId, "");
                    mUrls.remove(mMySelf.peerId);
                    loadImg("");
                }
            });
        } else if (id == R.id.tv_bb_bottom_chat) {
            // Each click flips the call; turning it on links the local user with the currently
            // shown user.
            isPrivateChat = !isPrivateChat;
            if (isPrivateChat) {
                SignalingWhiteUiUtils.pubRoomPrivateVoice(mMySelf.peerId, mCurrentUser);
            } else
                SignalingWhiteUiUtils.delRoomPrivateVoice();
        } else if (id == R.id.tv_bb_bottom_controller) {
            // Dispensing sends the position fractions, height scale and the teacher's own image
            // URL. Recycling is followed by showing the current user's board with its cached
            // image.
            if (mDispenseCount % 2 == 0) {
                // Distribute
                SignalingWhiteUiUtils.pubDispenseSmallBlackBoard(mScaleOfPositionLeft, mScaleOfPositionTop, mScaleOfHeight, getImgUrl(mMySelf.peerId));
            } else {
                SignalingWhiteUiUtils.pubRecycleSmallBlackBoard();
                SignalingWhiteUiUtils.pubShowUserSmallBlackBoard(mCurrentUser, getImgUrl(mCurrentUser));
            }
            mDispenseCount++;
        } else if (id == R.id.tv_bb_user) {
            // Only teachers can open the user list; the popup is created once and reused.
            if (mMySelfRole != RoomUser.ROLE_TYPE_TEACHER)
                return;
            // Show User List
            if (mUserListPop == null) {
                mUserListPop = new CHUserListPop(mContext);
                mUserListPop.setListener(this);
            }
            mUserListPop.show(mTvUser);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_blackboard;
    }

    @Override
    protected void initView() {
        mFlContent = findViewById(R.id.ys_bb_content);
        mIvContent = findViewById(R.id.iv_bb_content);
        mWhiteBoardView = findViewById(R.id.bb_paint);

        // The context must be an Activity; both this cast and createWhiteBoard depend on it.
        inputWindowPop = new WhiteInputPop((Activity) mContext);

        mWhiteBoardView.setCandraw(true);
        mWhiteBoardView.setBrushcontrol(true);
        mWhiteBoardView.setAllowPptPubVideo(false);
        mWhiteBoardView.setAllowPptPubAideo(false);
        mWhiteBoardView.setWhiteBoardColor(0);
        // The whiteboard instance is bound to mWhiteInstanceId and destroyed by that id in
        // onDetachedFromWindow.
        mWhiteBoard = GardaVexWhiteBoardKit.getInstance().createWhiteBoard((Activity) mContext, mWhiteBoardView, mWhiteInstanceId);
        mWhiteBoard.setOnTextEventListener(new OnTextEventListener() {
            @Override
            public void onInputText() {
                // For the text tool, a popup collects input: each change is pushed as live text,
                // and completion commits it.
                inputWindowPop.showBoardPopupWindow(mWhiteBoardView, new OnSendClickListener() {
                    @Override
                    public void onCompleteText(String text) {
                        if (mWhiteBoard != null)
                            mWhiteBoard.setCompleteText(text);
                    }

                    @Override
                    public void onChangeText(String str) {
                        if (mWhiteBoard != null)
                            mWhiteBoard.setInputText(str);
                    }
                });
            }
        });
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null) {
            // The board starts by showing the local user's own strokes.
            mWhiteBoard.setVirtualWbId(roomUser.peerId);
            if (roomUser.role == 0)
                mWhiteBoard.setBaseBrushData(true);
        }
    }

    @Override
    protected void initData() {
        
    }

    @Override
    public void openDoc(String filehash, boolean isMedia) {
        
    }

    @Override
    public void setStream(String username, Map<String, Object> attrs) {
        
    }

    /**
     * Returns null when the user has no entry; callers test with TextUtils.isEmpty, which treats
     * null as empty.
     */
    private String getImgUrl(String userId) {
        return mUrls.get(userId);
    }

    /**
     * List selects the user on the top right.
     * @param userId
     */
    @Override
    public void selectUser(String userId) {
        // In RECYCLE the choice is published so every client shows that user; in DISPENSE only
        // this view switches. Other states do nothing.
        BlackboardState state = BlackboardManager.getInstance().getBlackboardState();
        if (state == BlackboardState.RECYCLE) {
            // Cut Blackboard user
            SignalingWhiteUiUtils.pubShowUserSmallBlackBoard(userId, getImgUrl(userId));
        } else if (state == BlackboardState.DISPENSE) {
            switchUser(userId);
        }
    }

    /**
     * Show the blackboard of the given user.
     *
     * @param userId
     */
    public void switchUser(String userId) {
        // Ignored outside RECYCLE and DISPENSE, or when the user is not in the room.
        BlackboardState state = BlackboardManager.getInstance().getBlackboardState();
        // Only acts in the distribution or recycle stage.
        if (state != BlackboardState.RECYCLE && state != BlackboardState.DISPENSE) // distributing or recycling
            return;

        RoomUser roomUser = CHRoomInterface.getInstance().getUser(userId);
        if (roomUser == null)
            return;

        mCurrentUser = userId;
        // Pointing the whiteboard at the user's id and then refreshing its paint data shows that
        // user's strokes.
        if (mWhiteBoard != null) {
            mWhiteBoard.setVirtualWbId(userId);
            mWhiteBoard.updatePaintData();
        }

        setName(roomUser.nickName);
        // The call button is offered for a non-teacher user in the publishing state, keeping the
        // current call flag; otherwise it is hidden. updateCallState only acts in PREPARE.
        if (roomUser.role != RoomUser.ROLE_TYPE_TEACHER && roomUser.publishstate == RoomUser.PUBLISH_STATE) {
            updateCallState(true, isPrivateChat);
        } else {
            updateCallState(false, false);
        }

        // Once a dispense image exists it wins over the selected user's own image.
        if (!TextUtils.isEmpty(dispenseUrl)) {
            loadImg(dispenseUrl);
        } else {
            loadImg(getImgUrl(userId));
        }
    }

    /**
     * Changes only whose strokes the whiteboard shows; mCurrentUser and the name label stay as
     * they were.
     */
    public void setCurrentUser(String userId) {
        if (mWhiteBoard != null) {
            mWhiteBoard.setVirtualWbId(userId);
        }
    }


    /**
     * Distribute blackboard
     *
     * @param fromId
     * @param url
     * @param x
     * @param y
     * @param scale
     */
    public void dispenseSmallBlackBoard(String fromId, String url, double x, double y, double scale) {
        // Handles a received dispense: it sets upload/delete visibility, clears the "withdrawn"
        // text and refreshes the stage label.
        updateUploadImgState(url);
        updateBottomCenterState(false);
        updateState();

        // An empty URL keeps the previous dispenseUrl.
        if (!TextUtils.isEmpty(url))
            this.dispenseUrl = url;

        RoomUser roomUser = CHRoomInterface.getInstance().getUser(fromId);
        // Every receiver except the sender shows the image and caches it as its own, so its delete
        // button then has an image to act on.
        if (roomUser != null && mMySelf != null && !(mMySelf.peerId.equals(fromId))) {
            // Distribution notice
            loadImg(url);
            mUrls.put(mMySelf.peerId, url);
        }
        // Hidden users follow the dispensing teacher's strokes and name.
        if (mMySelf != null && mMySelf.role == RoomUser.ROLE_TYPE_HIDDEN) {
            // Hidden user shows the dispensing teacher's board
            if (mWhiteBoard != null) mWhiteBoard.setVirtualWbId(fromId);
            if (roomUser != null) {
                mTeacherNickName = roomUser.nickName;
                setName(mTeacherNickName);
            }
        }

        // Moves the window to the received fractions and scale; the controller then reads
        // "recycle".
        setBlackboardViewInfo(x, y, scale);
        updateBlackboardState(false);
    }


    /**
     * Notify recycling
     */
    public void recycleSmallBlackBoard(String imgUrl) {
        // On recycle, upload and delete are hidden, the given image is shown, "withdrawn" is
        // displayed and the controller returns to "distribute".
        setUploadImgVisibility(GONE);
        loadImg(imgUrl);

        updateState();
        updateBottomCenterState(true);
        updateBlackboardState(true);
    }


    /**
     * Hide the operation buttons.
     */
    public void blackboardInList() {
        // Hides the call, close and controller buttons; upload, delete and the user label are left
        // as they are.
        mTvChat.setVisibility(GONE);
        mIvClose.setVisibility(GONE);
        mTvController.setVisibility(GONE);
    }

    public void setBlackboardViewInfo(double left, double top, double scale) {
        // A scale of exactly 1.0 keeps the current size. Otherwise the size is rebuilt from the
        // original height, for example 600 × 0.8 = 480, content 480 - 120 = 360, width 360 × 16 /
        // 9 = 640.
        if (scale != 1.0) {
            mWindowHeight = (int) (mOriginWindowHeight * scale);
            mChildViewHeight = mWindowHeight - mWindowActionbarHeight * 2;
            mChildViewWidth = mChildViewHeight * 16 / 9;
            mWindowWidth = mChildViewWidth;
        }
        // Fractions are applied to this client's free space. Example: whiteboard width 1200,
        // window 640, left 0.5 gives 280.
        mPositionLeft = (int) ((mWhiteboardWidth - mWindowWidth) * left);
        mPositionTop = (int) ((mWhiteboardHeight - mWindowHeight) * top);

        showBlackboard();
    }

    private void loadImg(String url) {
        ArrayList<String> addressList = GardaVexRoomManage.getInstance().getDocAddress();
        // With no URL or no document address, the image is cleared; otherwise the full address is
        // protocol + first document address + URL.
        if (TextUtils.isEmpty(url) || addressList.size() <= 0) {
            mIvContent.setImageBitmap(null);
            return;
        }
        String address = GardaVexRoomManage.getInstance().getProtocol() + addressList.get(0) + url;
        Glide.with(mContext).load(address).into(mIvContent);
    }

    /**
     * Shows and caches the image locally, then publishes it for this instance and user.
     */
    public void uploadBlackboardImg(String userId, String url) {
        loadImg(url);

        mUrls.put(userId, url);
        SignalingWhiteUiUtils.pubSetSmallBlackBoardImage(mWhiteInstanceId, userId, url);
    }

    /**
     * Always cached, but displayed only if it belongs to the shown user or the local user is
     * hidden.
     */
    public void setSmallBlackBoardImage(String userId, String url) {
        mUrls.put(userId, url);
        if (mCurrentUser.equals(userId) || mMySelf.role == RoomUser.ROLE_TYPE_HIDDEN) {
            loadImg(url);
        }
    }

    /**
     * Empty or null names leave the previous label.
     */
    private void setName(String name) {
        if (!TextUtils.isEmpty(name))
            mTvUser.setText(name);
    }

    public void updateState() {
        BlackboardState state = BlackboardManager.getInstance().getBlackboardState();
        // NONE shares the preparation label and colour with PREPARE.
        switch (state) {
            case NONE:
            case PREPARE:
                mTvMoment.setText(mContext.getString(R.string.ys_preparation));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.font_red));
                break;
            case DISPENSE:
                mTvMoment.setText(mContext.getString(R.string.ys_distribution_stage));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.font_green));
                break;
            case RECYCLE:
                mTvMoment.setText(mContext.getString(R.string.ys_evaluation));
                mTvMoment.setTextColor(ContextCompat.getColor(mContext, R.color.actionbar_bg));
                break;
        }
    }

    /**
     * private chat state
     *
     * @param show
     */
    private void updateActionbarCenterState(boolean show) {
        mTvState.setText(show ? mContext.getString(R.string.ys_private_chat) : "");
    }

    @Override
    public void setToolsType(ToolsType toolsType) {
        super.setToolsType(toolsType);
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsType(toolsType);
    }

    @Override
    public void setToolsSize(int toolsSize) {
        super.setToolsSize(toolsSize);
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsSize(toolsSize);
    }

    @Override
    public void setToolsColor(int color) {
        super.setToolsColor(color);
        if (mWhiteBoard != null)
            mWhiteBoard.setToolsColor(color);
    }

    private void updateBottomCenterState(boolean show) {
        mTvBottomState.setText(show ? mContext.getString(R.string.ys_withdrawn) : "");
    }

    private void updateCallState(final boolean show, final boolean isCall) {
        BlackboardState state = BlackboardManager.getInstance().getBlackboardState();
        // Changes visibility only in PREPARE. The change is posted to the view's message queue, so
        // it applies on the UI thread after the current pass.
        if (state != BlackboardState.PREPARE)  // show the call button during the prep phase (private chat with the distributor)
            return;

        mTvChat.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    mTvChat.setVisibility(VISIBLE);
                    // A true isCall shows the green "separate" label; false shows the red "end
                    // call" label.
                    mTvChat.setText(mContext.getString(isCall ? R.string.ys_separate : R.string.ys_end_calls));
                    mTvChat.setBackgroundResource(isCall ? R.drawable.shape_green_radius1 : R.drawable.shape_red_radius1);
                } else {
                    mTvChat.setVisibility(GONE);
                }
            }
        });
    }
    private void updateBlackboardState(boolean isDistribution) {
        if (mMySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
            // After two controller clicks, the dispense label becomes "distribute again"; the
            // recycle label stays the same.
            if (mDispenseCount < 2) {
                mTvController.setText(mContext.getString(isDistribution ? R.string.ys_distribution : R.string.ys_recycle));
            } else {
                mTvController.setText(mContext.getString(isDistribution ? R.string.ys_distribution_again : R.string.ys_recycle));
            }
            mTvController.setBackgroundResource(isDistribution ? R.drawable.shape_blue_radius1 : R.drawable.shape_orange_radius1);
        } else {
            // Non-teachers never see the controller.
            mTvController.setVisibility(GONE);
        }
    }

    private void setUploadImgVisibility(int visibility) {
        mIvUpload.setVisibility(visibility);
        mIvDel.setVisibility(visibility);
    }

    private void updateUploadImgState(final String url) {
        // Posted like updateCallState. Teachers always get upload and delete; students get them
        // only when the dispensed URL is empty; everyone else has them hidden.
        mIvUpload.post(new Runnable() {
            @Override
            public void run() {
                if (mMySelfRole == RoomUser.ROLE_TYPE_TEACHER) {
                    mIvUpload.setVisibility(VISIBLE);
                    mIvDel.setVisibility(VISIBLE);
                } else if (mMySelfRole == RoomUser.ROLE_TYPE_STUDENT && TextUtils.isEmpty(url)) {
                    // Student distribution, picture cleared and upload button shown
                    mIvUpload.setVisibility(VISIBLE);
                    mIvDel.setVisibility(VISIBLE);
                } else {
                    mIvUpload.setVisibility(GONE);
                    mIvDel.setVisibility(GONE);
                }
            }
        });
    }

    public void setPrivateVoiceState(boolean show) {
        updateActionbarCenterState(show);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the whiteboard created in initView under the same instance id.
        if (!TextUtils.isEmpty(mWhiteInstanceId))
            GardaVexWhiteBoardKit.getInstance().destroyWhiteboard(mWhiteInstanceId);
    }

    @Override
    public void clearEvent() {
        super.clearEvent();

        if (mWhiteBoard != null)
            mWhiteBoard.clearEvent();
    }

    @Override
    public void clearPaint() {
        // Clears only the local paint of the embedded whiteboard, without calling the base class.
        if (mWhiteBoard != null)
            mWhiteBoard.clearLocalPaint();
    }

    @Override
    public void clearSelectEvent() {
        super.clearSelectEvent();
        if (mWhiteBoard != null) {
            mWhiteBoard.clearSelectEvent();
        }
    }

    @Override
    public void undoEvent() {
        // Each edit action runs in the base class first and is then forwarded to the embedded
        // whiteboard when one exists.
        super.undoEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.undoEvent();
    }

    @Override
    public void redoEvent() {
        super.redoEvent();
        if (mWhiteBoard != null)
            mWhiteBoard.redoEvent();
    }

}
