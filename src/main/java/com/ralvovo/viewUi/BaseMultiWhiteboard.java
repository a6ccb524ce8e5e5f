/*
 * Lays out and drives one floating document or whiteboard window inside a shared FrameLayout,
 * keeping its position and size both in pixels and as fractions of the whiteboard area so they can
 * be sent to other room members. A user whose role is 0 can drag the window by its title bar,
 * pinch it to resize, and maximize, minimize or close it. Each of these changes is published as a
 * "MoreWhiteboardState" message. Updates from other users come in through setViewSizeOfScale and
 * moveWindowsOfScale and are applied as animated moves or scales. Subclasses supply the layout,
 * views, data and content sizing through the abstract methods and the empty hooks.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.R;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.tools.DocumentUtil.DOCUMENT_TYPE;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatLinearLayout;

/**
 * 多画板的基类
 */
public abstract class BaseMultiWhiteboard extends SkinCompatLinearLayout implements View.OnClickListener, View.OnTouchListener {

    protected Context mContext;
    protected DOCUMENT_TYPE document_type = DOCUMENT_TYPE.WHITEBOARD;
    private View mChildView;
    private LinearLayout mWhiteboardActionbar;
    protected FrameLayout mParentView;
    protected WhiteBoard mWhiteBoard;
    protected WhiteBoardView mWhiteBoardView;
    protected String mCurrentfileId;
    protected String mWhiteInstanceId;
    protected int mPositionLeft;
    protected int mPositionTop;
    protected int mWindowWidth;
    protected int mWindowHeight;
    protected int mOriginWindowHeight;
    protected int mOriginWindowWidth;
    protected int mWhiteboardWidth;
    protected int mWhiteboardHeight;
    protected int mContentWidth;
    protected int mContentHeight;
    protected int mChildViewWidth;
    protected int mChildViewHeight;
    /**
     * Pixel height of the title bar, subtracted from the content height. It keeps this default of
     * 44 until init replaces it with the dp_22 dimension after initView and initData have run.
     */
    protected int mWindowActionbarHeight = 44;
    private boolean isMaxWindow;
    //是否是全屏
    private boolean isFullScreen;
    //是否是默认画板
    private boolean isdefaultWhiteboard;
    /**
     * -1 is the sentinel for "no pinch in progress"; scaleView and scaleWindow ignore it.
     */
    private float mSelfScale = -1.0F;
    private float mBeforeScaleLength;
    private boolean isScale = false;
    public float downX;
    public float downY;
    private int dx, dy;
    private boolean isMove = false;
    /**
     * Translucent outline shown in the parent while dragging or pinching; while it exists, focus
     * does nothing.
     */
    private View mCacheView;
    protected IWBStateCallBack mStateCallBack;
    //按照比例算的自身左上角和宽高的数据
    protected double mScaleOfPositionLeft;
    protected double mScaleOfPositionTop;
    protected double mScaleOfWidth;
    protected double mScaleOfHeight;

    /**
     * Type tag for the next state message, such as "init", "resize", "drag", "full" or "small".
     */
    private String mPubMsgType = "init";

    public BaseMultiWhiteboard(Context context, String instanceId) {
        super(context);
        mWhiteInstanceId = instanceId;
        mContext = context;
        init();
    }

    /**
     * inflate with attachToRoot true returns the root, so mChildView is this view itself, and the
     * click listener is set on the whole window. The subclass builds its views before it loads its
     * data.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setFocusable(false);
        mChildView = LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);
        mChildView.setOnClickListener(this);
        initView();
        initData();
        if (getResources() != null) {
            mWindowActionbarHeight = (int) getResources().getDimension(R.dimen.dp_22);
        }
    }


    private void initWhiteboard() {
        //设置窗口宽高
        initSize();
        //设置背景
        setBackground(true);
    }

    /**
     * This only ever sets isMaxWindow to true; clearing it is done through maxWindow(false).
     */
    public void setShowPageBean(DOCUMENT_TYPE documentType, boolean isMax) {
        document_type = documentType;
        //默认画板在未上课时最大化显示
        if ("default".equals(mWhiteInstanceId) && !WBSession.isClassBegin) {
            isMaxWindow = true;
        }
        if (isMax) {
            isMaxWindow = true;
        }
    }
    /**
     * Order matters: the position range depends on the window size that calculateSize just
     * derived, and updatePosition then clamps the position and turns it into fractions.
     */
    private void initSize() {
        calculateSize();
        calculatePosition();
        updatePosition();
    }

    /**
     * Picks a random start position, keeping a 100 px margin. With a width of 1000 and a window
     * width of 600, the left range is 0 to 300. If either range is not positive, both coordinates
     * keep their previous values (0 at first). The vertical range is measured against the content
     * height.
     */
    private void calculatePosition() {
        int widthUsed = mWhiteboardWidth - mWindowWidth - 100;
        int heightUsed = mContentHeight - mWindowHeight - 100;
        if (widthUsed > 0 && heightUsed > 0) {
            mPositionLeft = Tools.getRandom(0, widthUsed);
            mPositionTop = Tools.getRandom(0, heightUsed);
        }
    }

    /**
     * Clamps the window so it does not overflow the right or bottom edge, then stores the position
     * as a fraction of the free travel. For example, with a whiteboard width of 1000, a window
     * width of 600 and a left of 200, the fraction is 200/400 = 0.5.
     */
    private void updatePosition() {
        if (mPositionLeft + mWindowWidth > mWhiteboardWidth) mPositionLeft = mWhiteboardWidth - mWindowWidth;
        if (mPositionTop + mWindowHeight > mWhiteboardHeight) mPositionTop = mWhiteboardHeight - mWindowHeight;
        mScaleOfPositionLeft = (double) mPositionLeft / (double) (mWhiteboardWidth - mWindowWidth);
        mScaleOfPositionTop = (double) mPositionTop / (double) (mWhiteboardHeight - mWindowHeight);
    }

    /**
     * The window size is derived only from the whiteboard height. A height of 600 gives a window
     * 360 high and 600 wide, and that size is kept as the original used for restore and as the
     * minimum pinch size.
     */
    private void calculateSize() {
        mContentWidth = ClassSizeInfo.getInstance().getContentWidth();
        mContentHeight = ClassSizeInfo.getInstance().getContentHeight();
        mWhiteboardWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        mWhiteboardHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();
        //初始窗口高度
        mWindowHeight = mWhiteboardHeight * 6 / 10;
        //宽度固定为高度的5/3
        mWindowWidth = mWindowHeight * 5 / 3;
        mOriginWindowWidth = mWindowWidth;
        mOriginWindowHeight = mWindowHeight;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public DOCUMENT_TYPE getDocument_type() {
        return document_type;
    }

    public View getChildView() {
        return mChildView;
    }

    public int getChildViewWidth() {
        return mChildViewWidth;
    }

    public int getChildViewHeight() {
        return mChildViewHeight;
    }

    /**
     * Skipped in full screen and while a drag or pinch outline exists. The "default" instance is
     * never raised, so it stays beneath the other windows, but the manager is still told that it
     * has focus.
     */
    public void focus(boolean isClick) {
        if (isFullScreen) {
            return;
        }
        if (mCacheView != null) {
            return;
        }
        if (!"default".equals(mWhiteInstanceId)) {
            bringToFront();
        }
        MultiWhiteboardManager.getInstance().onWindowFocus(mWhiteInstanceId, isClick);
    }

    /**
     * Inflates the title bar and inserts it at index 0 so that it sits above the content in this
     * vertical layout. Only role 0 sees the close, max and min buttons, and dragging is handled by
     * onTouch on the bar.
     */
    public void addWhiteboardActionbar() {
        View actionbarView = LayoutInflater.from(mContext).inflate(R.layout.layout_whiteboard_bar, null);
        mWhiteboardActionbar = (LinearLayout) actionbarView.findViewById(R.id.wb_actionbar);
        TextView mTvTitle = (TextView) actionbarView.findViewById(R.id.tv_wb_title);
        ImageView mIvClose = (ImageView) actionbarView.findViewById(R.id.iv_wb_close);
        ImageView mIvMax = (ImageView) actionbarView.findViewById(R.id.iv_wb_max);
        ImageView mIvMin = (ImageView) actionbarView.findViewById(R.id.iv_wb_min);

        mWhiteboardActionbar.setOnTouchListener(this);
        mIvClose.setOnClickListener(this);
        mIvMax.setOnClickListener(this);
        mIvMin.setOnClickListener(this);
        //对应文档名字
        ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getDocinfoByid(mCurrentfileId);
        if (shareDoc != null && mTvTitle != null) {
            mTvTitle.setText(shareDoc.getFilename());
        }
        if (RoomInfo.getInstance().getMySelfRole() != 0) {
            //管理员才能操作，其他角色不显示
            mIvClose.setVisibility(View.GONE);
            mIvMax.setVisibility(View.GONE);
            mIvMin.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mWindowActionbarHeight);
        this.addView(actionbarView, 0, params);
    }

    /**
     * Relies on the title bar being the first child: index 0 is removed only when there is more
     * than the content child.
     */
    public void removeWhiteboardActionbar() {
        if (getChildCount() > 1) {
            removeViewAt(0);
        }
    }

    /**
     * Front means every sibling above this view is GONE. For example, with 4 children and the one
     * at index 3 GONE, the view at index 2 counts as front. A detached window is never front.
     */
    public boolean isFront() {
        if (mParentView == null) {
            return false;
        }
        int index = mParentView.indexOfChild(this);
        // Starts from the last index and lowers the target by one for each GONE sibling above this
        // view.
        int count = mParentView.getChildCount() - 1;
        View view;
        for (int i = index + 1; i < mParentView.getChildCount(); i++) {
            view = mParentView.getChildAt(i);
            if (view.getVisibility() == GONE) {
                count--;
            }
        }

        return index == count;
    }

    public void canDraw(boolean canDraw) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setCandraw(canDraw);
        }
    }

    public void setWhiteBoardWindowsBgColor(int color) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setWhiteWindowsBgColor(color);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    public void setWhiteBoardColor(int color) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setWhiteBoardColor(color);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    public void setWhiteBoardDrawable(Drawable drawable) {
        if (mWhiteBoardView != null) {
            mWhiteBoardView.setWhiteBoardDrawable(drawable);
        }
        if (mWhiteBoard != null) {
            mWhiteBoard.updateTheme();
        }
    }

    private void cleanBackground() {
        setBackground(null);
        setPadding(0, 0, 0, 0);
    }

    /**
     * The border is at full opacity for the front window and 204/255 (about 80%) otherwise. A 1dp
     * padding keeps the content from covering the border.
     */
    protected void setBackground(boolean isFront) {
        //如果是mp3或者是最大化窗口或者是全屏，把背景设置为空,如果是默认窗口也不设置边框
        if (document_type == DOCUMENT_TYPE.MP3 || isMaxWindow || isFullScreen || isdefaultWhiteboard) {
            cleanBackground();
            return;
        }
        Drawable drawable = SkinCompatResources.getDrawable(mContext, R.drawable.win_border);
        if (isFront) {
            drawable.setAlpha(255);
        } else {
            drawable.setAlpha(204);
        }
        setBackground(drawable);
        if (getResources() != null) {
            int paddingValue = (int) getResources().getDimension(R.dimen.dp_1);
            setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        }
    }

    /**
     * Returns early for windows without a title bar (maximized, full screen, default, mp3), since
     * show never adds one for them.
     */
    public void updateHierarchy(boolean isFront) {
        if (mContext == null || mWhiteboardActionbar == null) {
            return;
        }
        setBackground(isFront);

        //按照主题设置背景色
        int color = SkinCompatResources.getColor(mContext, R.color.ch_color2);
        mWhiteboardActionbar.setBackgroundColor(color);
        if (isFront) {
            mWhiteboardActionbar.setAlpha(1f);
        } else {
            mWhiteboardActionbar.setAlpha(0.8f);
        }
    }

    /**
     * The z-order index within the parent; 0 when the window is not attached to a parent.
     */
    public int getHierarchy() {
        if (mParentView == null) {
            return 0;
        }
        return mParentView.indexOfChild(this);
    }

    /**
     * Only the height fraction is used, and the width follows the fixed 5:3 ratio. For example, a
     * whiteboard height of 600 and a fraction of 0.5 give a window of 300 by 500. For another
     * user's change, the factor is the new height over the current layout height, so 300/360 ≈
     * 0.833 is passed to scaleWindow.
     */
    public void setViewSizeOfScale(double[] viewSizeOfScale, boolean isSelf) {
        //传过来的是按照画板尺寸计算的窗口的宽高占比
        if (viewSizeOfScale == null || viewSizeOfScale[0] < 0 || viewSizeOfScale[1] < 0) {
            return;
        }
        mWindowHeight = (int) (mWhiteboardHeight * viewSizeOfScale[1]);
        mWindowWidth = mWindowHeight * 5 / 3;
        //自己更新尺寸的不需要缩放，需要从现在位置放到新的位置
        if (isSelf) {
            show();
            return;
        }
        if (isMaxWindow || isFullScreen) {
            return;
        }
        FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) getLayoutParams();
        //至于需要放大多少，需要计算当前的尺寸和自己本来的尺寸的相应的
        float scale = mWindowHeight / (float) windowParams.height;
        scaleWindow(scale, false);
    }

    /**
     * A pivot at 0,0 makes the outline grow from its top-left corner, which matches how
     * scaleWindow keeps the margins and changes only the width and height.
     */
    private void scaleView(View view, float mSelfScale) {
        if (view == null || mSelfScale == -1.0F) return;
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(mSelfScale);
        view.setScaleY(mSelfScale);
    }

    /**
     * Multiplies the current layout size by the factor, then trims it so the right and bottom
     * edges stay inside the whiteboard from the current margins. For example, a width of 600 at
     * left 500 on a 1000-wide board scaled by 1.2 gives 720, which is trimmed to 500.
     */
    protected void scaleWindow(float mSelfScale, boolean isSelf) {
        if (mSelfScale == -1.0F) return;
        FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) getLayoutParams();
        int left = windowParams.leftMargin;
        int top = windowParams.topMargin;
        mWindowHeight = (int) (windowParams.height * mSelfScale);
        mWindowWidth = (int) (windowParams.width * mSelfScale);
        if (mWindowWidth + left > mWhiteboardWidth) {
            mWindowWidth = mWhiteboardWidth - left;
        }

        if (mWindowHeight + top > mWhiteboardHeight) {
            mWindowHeight = mWhiteboardHeight - top;
        }
        // The fractions are recomputed after trimming, so the published size matches what is
        // actually laid out.
        mScaleOfWidth = (double) mWindowWidth / (double) mWhiteboardWidth;
        mScaleOfHeight = (double) mWindowHeight / (double) mWhiteboardHeight;

        windowParams = (FrameLayout.LayoutParams) getLayoutParams();
        windowParams.height = mWindowHeight;
        windowParams.width = mWindowWidth;
        setLayoutParams(windowParams);

        mChildViewWidth = mWindowWidth;
        // The content area excludes the title bar height even when no bar is shown.
        mChildViewHeight = mWindowHeight - mWindowActionbarHeight;
        setChildViewSize(mChildViewWidth, mChildViewHeight);

        // Only a local pinch is broadcast, so applying another user's resize does not send it back
        // out.
        if (isSelf) {
            //如果是自己拉伸需要通知其他所有人
            mPubMsgType = "resize";
            pubMoreWhiteboardStateMsg();
        }
    }


    /**
     * Turns the fractions back into pixels against this device's free travel. For example, with x
     * = 0.5, a width of 1000 and a window width of 600, the left is 200. A local drag is placed at
     * once; another user's move is animated from the current margins as a delta.
     */
    public void moveWindowsOfScale(double[] positionOfScale, boolean isSelf) {
        //传过来的是按照画板大小计算的左上角位置的占比
        if (positionOfScale == null || positionOfScale[0] < 0 || positionOfScale[1] < 0) {
            return;
        }
        double scaleX = positionOfScale[0];
        double scaleY = positionOfScale[1];
        //根据传过来的比例重新计算自己的当前的左上角数据，然后进行移动窗口
        mPositionLeft = (int) ((mWhiteboardWidth - mWindowWidth) * scaleX);
        mPositionTop = (int) ((mWhiteboardHeight - mWindowHeight) * scaleY);

        //自己拖动的不需要位移，直接放就行了
        if (isSelf) {
            show();
            return;
        }

        if (isMaxWindow || isFullScreen) {
            return;
        }
        FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) getLayoutParams();
        int dx = mPositionLeft - windowParams.leftMargin;
        int dy = mPositionTop - windowParams.topMargin;
        moveWindows(dx, dy, false);
    }

    public void moveMp3WindowsOfScale(double[] positionOfScale) {
    }


    /**
     * Limits the pinch factor so that, from the current top-left, the window does not pass the
     * bottom or right edge. The minimum-width check runs last and wins. For example, at width 600,
     * left 500 and a board width of 1000, a factor of 1.2 is capped to 500/600 ≈ 0.833 and then
     * raised back to 600/600 = 1.0.
     */
    private void calculateScale() {
        int overDistanceY = mWhiteboardHeight - getTop();
        if (mWindowHeight * mSelfScale > overDistanceY) {
            mSelfScale = overDistanceY / (float) mWindowHeight;
        }
        int overDistanceX = mWhiteboardWidth - getLeft();
        if (mWindowWidth * mSelfScale > overDistanceX) {
            mSelfScale = overDistanceX / (float) mWindowWidth;
        }
        if (mWindowWidth * mSelfScale < mOriginWindowWidth) {
            mSelfScale = mOriginWindowWidth / (float) mWindowWidth;
        }
    }

    /**
     * Adjusts the drag delta so the window's edges stay within the whiteboard. For example, if the
     * left is 30 and dx is -50, the new left would be negative, so dx becomes -30. The right and
     * bottom checks run after the left and top checks and take precedence.
     */
    private void calculateDxDy() {
        int l = getLeft() + dx;
        int t = getTop() + dy;
        int r = getRight() + dx;
        int b = getBottom() + dy;
        if (l <= 0) {
            dx = -getLeft();
        }
        if (r >= mWhiteboardWidth) {
            dx = mWhiteboardWidth - getRight();
        }
        if (t <= 0) {
            dy = -getTop();
        }
        if (b >= mWhiteboardHeight) {
            dy = mWhiteboardHeight - getBottom();
        }
    }

    /**
     * The translation is relative to the outline's laid-out position, so the full delta from the
     * touch-down point is applied, not an increment.
     */
    private void translationView(View view, int dx, int dy) {
        if (view == null || (dx == 0 && dy == 0)) return;
        view.bringToFront();
        view.setTranslationX(dx);
        view.setTranslationY(dy);
    }

    /**
     * A TranslateAnimation only moves what is drawn. The real margins are written in
     * onAnimationEnd, and clearAnimation runs first so the view does not jump by the delta twice.
     */
    public void moveWindows(int dx, int dy, boolean isSelf) {
        if (dx == 0 && dy == 0) return;
        TranslateAnimation translate = new TranslateAnimation(0, dx, 0, dy);
        translate.setDuration( 300);
        startAnimation(translate);
        int finalDy = dy;
        int finalDx = dx;
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // In maximized, full screen or default mode, only the animation is cleared and the
                // layout is left as it is.
                if (isMaxWindow || isFullScreen || isdefaultWhiteboard) {
                    return;
                }
                FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) getLayoutParams();
                // The right and bottom margins are the space remaining after the window, and each
                // clamp to an edge also pins the opposite margin. For example, a left of -20
                // becomes 0, and the right becomes the whiteboard width minus the window width.
                int left = windowParams.leftMargin + finalDx;
                int top = windowParams.topMargin + finalDy;
                int right = mWhiteboardWidth - mWindowWidth - left;
                int bottom = mWhiteboardHeight - mWindowHeight - top;
                if (left <= 0) {
                    left = 0;
                    right = mWhiteboardWidth - mWindowWidth;
                }
                if (top <= 0) {
                    top = 0;
                    bottom = mWhiteboardHeight - mWindowHeight;
                }
                if (right <= 0) {
                    right = 0;
                    left = mWhiteboardWidth - mWindowWidth;
                }
                if (bottom <= 0) {
                    bottom = 0;
                    top = mWhiteboardHeight - mWindowHeight;
                }
                mPositionLeft = left;
                mPositionTop = top;
                mScaleOfPositionLeft = (double) mPositionLeft / (double) (mWhiteboardWidth - mWindowWidth);
                mScaleOfPositionTop = (double) mPositionTop / (double) (mWhiteboardHeight - mWindowHeight);
                windowParams.leftMargin = left;
                windowParams.topMargin = top;
                windowParams.rightMargin = right;
                windowParams.bottomMargin = bottom;
                windowParams.width = mWindowWidth;
                windowParams.height = mWindowHeight;
                setLayoutParams(windowParams);
                // The "drag" message is sent only for a local move, after the new fractions are
                // stored.
                if (isSelf) {
                    mPubMsgType = "drag";
                    pubMoreWhiteboardStateMsg();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * false restores the original size computed by calculateSize, not the size from the last
     * pinch. Either way, a "full" message is sent carrying the new isMaxWindow flag.
     */
    public void maxWindow(boolean isMaxWindow) {
        this.isMaxWindow = isMaxWindow;
        mWindowWidth = (isMaxWindow ? mWhiteboardWidth : mOriginWindowWidth);
        mWindowHeight = (isMaxWindow ? mWhiteboardHeight : mOriginWindowHeight);
        show();
        mPubMsgType = "full";
        pubMoreWhiteboardStateMsg();
    }

    @Override
    public void onClick(View v) {
        // Only role 0 may use the window buttons, matching the buttons being hidden for other
        // roles.
        if (RoomInfo.getInstance().getMySelfRole() != 0) {
            //管理员才能操作，其他角色不显示
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_wb_close) {//关闭窗口
            closeWindow();
        } else if (id == R.id.iv_wb_max) {//最大化
            maxWindow(true);
            if (mStateCallBack != null) {
                mStateCallBack.onWindowlarge();
            }
        } else if (id == R.id.iv_wb_min) {
            // Minimizing just hides the view. pubMoreWhiteboardStateMsg reads the GONE visibility
            // as small = true.
            setVisibility(GONE);
            mPubMsgType = "small";
            pubMoreWhiteboardStateMsg();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        RoomUser roomUser = CHRoomInterface.getInstance().getMySelf();
        if (roomUser != null && roomUser.role != 0) {
            if (isFront() || isdefaultWhiteboard) {
                return super.dispatchTouchEvent(ev);
            }
            return false;
        }

        focus(true);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isMaxWindow || isFullScreen) {
                    break;
                }
                // The finger spacing is captured once at the second pointer down, so each move
                // measures the change from the start of the pinch.
                isScale = true;
                mBeforeScaleLength = Tools.spacing(ev);
                if (mCacheView == null) {
                    mCacheView = createCacheView();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isScale) {
                    float afterScaleLength = Tools.spacing(ev);
                    double distance = afterScaleLength - mBeforeScaleLength;
                    // The change in finger spacing is added to the width. For example, at width
                    // 600, spacing that goes from 200 to 320 gives (600 + 120)/600 = 1.2 before
                    // clamping.
                    mSelfScale = (float) (mWindowWidth + distance) / mWindowWidth;
                    calculateScale();
                    scaleView(mCacheView, mSelfScale);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (isScale) {
                    // On lifting a finger, the clamped factor is applied to the real window and
                    // published, then the pinch state and the outline are reset.
                    calculateScale();
                    scaleWindow(mSelfScale, true);
                    isScale = false;
                    mSelfScale = -1.0F;
                    if (mCacheView != null) {
                        mCacheView.setScaleX(1);
                        mCacheView.setScaleY(1);
                        mParentView.removeView(mCacheView);
                        mCacheView = null;
                    }
                }
                break;
            // A cancel discards the pinch without resizing.
            case MotionEvent.ACTION_CANCEL:
                if (isScale) {
                    isScale = false;
                    mSelfScale = -1.0F;
                    if (mCacheView != null) {
                        mParentView.removeView(mCacheView);
                        mCacheView = null;
                    }
                }
                break;
            default:
                break;
        }

        // While pinching, the event is consumed here so the content does not also see the
        // two-finger moves.
        if (isScale) {
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (RoomInfo.getInstance().getMySelfRole() != 0) {
            return true;
        }

        if (isScale) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (mCacheView == null) {
                    mCacheView = createCacheView();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap without movement skips moveWindows; the outline is removed in every case.
                if (isMove) {
                    calculateDxDy();
                    moveWindows(dx, dy, true);
                    isMove = false;
                    dx = 0;
                    dy = 0;
                }
                if (mCacheView != null) {
                    mParentView.removeView(mCacheView);
                    mCacheView = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                dx = 0;
                dy = 0;
                if (mCacheView != null) {
                    mParentView.removeView(mCacheView);
                    mCacheView = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                dx = (int) (moveX - downX);
                dy = (int) (moveY - downY);
                // The first non-zero delta marks a drag, and the clamped delta moves the outline.
                if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    isMove = true;
                    calculateDxDy();
                    translationView(mCacheView, dx, dy);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Adds the outline last in the parent so it draws on top, copying this window's size and
     * margins from its FrameLayout params. It needs mParentView to be set.
     */
    private View createCacheView() {
        View view = new View(mContext);
        view.setBackgroundResource(R.drawable.win_border_translation);
        mParentView.addView(view);
        FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) getLayoutParams();
        FrameLayout.LayoutParams p2 = (FrameLayout.LayoutParams) view.getLayoutParams();
        p2.height = p1.height;
        p2.width = p1.width;
        p2.leftMargin = p1.leftMargin;
        p2.topMargin = p1.topMargin;
        view.setLayoutParams(p2);
        return view;
    }

    /**
     * Called after the whiteboard area changes. The window returns to the default size, while the
     * position is only clamped, not randomized again.
     */
    public void updateWhiteboardSize() {
        calculateSize();
        updatePosition();
        show();
    }

    public void setdefaultWhiteboard(boolean isdefaultWhiteboard) {
        this.isdefaultWhiteboard = isdefaultWhiteboard;
    }

    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    /**
     * Order: size and position, layout, then announce the window with an "init" CreateMoreWB
     * message. show casts this view's layout params to FrameLayout.LayoutParams, so the view must
     * already be in a FrameLayout.
     */
    public void setWhiteboardParentView(FrameLayout wbView) {
        mParentView = wbView;
        initWhiteboard();
        show();
        SignalingCreateWB(mWhiteInstanceId, true);
    }

    public void setStateCallBack(IWBStateCallBack mStateCallBack) {
        this.mStateCallBack = mStateCallBack;
    }

    /**
     * Full screen, maximized or default windows cover the whole whiteboard and have no border. A
     * normal window uses its own position and size and updates the size fractions; only normal
     * windows change mScaleOfWidth and mScaleOfHeight here.
     */
    private void show() {
        int left, top, width, height;
        if (isFullScreen) {
            //如果是全屏覆盖整个屏幕
            left = 0;
            top = 0;
            width = mWhiteboardWidth;
            height = mWhiteboardHeight;
            //全屏什么都不需要
            cleanBackground();
            doMaxWindow(false);
        } else if (isMaxWindow || isdefaultWhiteboard) {
            //如果是最大化，就覆盖整个多媒体，包括默认
            left = 0;
            top = 0;
            width = mWhiteboardWidth;
            height = mWhiteboardHeight;
            cleanBackground();
            //最大化的时候
            if ((DocumentUtil.isWhiteboard(document_type) && !"default".equals(mWhiteInstanceId)) || DocumentUtil.isMp4(document_type)) {
                doMaxWindow(true);
            } else {
                doMaxWindow(false);
            }
        } else {
            left = mPositionLeft;
            top = mPositionTop;
            width = mWindowWidth;
            height = mWindowHeight;
            setBackground(isFront());
            doMaxWindow(false);
            mScaleOfWidth = (double) mWindowWidth / (double) mWhiteboardWidth;
            mScaleOfHeight = (double) mWindowHeight / (double) mWhiteboardHeight;
        }
        FrameLayout.LayoutParams windowParams = (FrameLayout.LayoutParams) getLayoutParams();
        windowParams.leftMargin = left;
        windowParams.topMargin = top;
        windowParams.width = width;
        windowParams.height = height;
        setLayoutParams(windowParams);
        // The view is measured and laid out at once with the new bounds, in addition to setting
        // the params.
        measure(width, height);
        layout(left, top, left + width, top + height);
        //如果是最大化或者全屏或者是默认画板或者是mp3就删除标题栏
        if (isFullScreen || isMaxWindow || isdefaultWhiteboard || DocumentUtil.isMp3(document_type)) {
            removeWhiteboardActionbar();
            mChildViewWidth = width;
            mChildViewHeight = height;
        } else {
            // The bar is removed and then added again on each show, so its title, button
            // visibility and height are rebuilt for normal windows.
            removeWhiteboardActionbar();
            addWhiteboardActionbar();
            mChildViewWidth = width;
            mChildViewHeight = height - mWindowActionbarHeight;
        }
        setChildViewSize(mChildViewWidth, mChildViewHeight);
    }

    /**
     * Re-sends the current state tagged "small"; the "small" flag itself still reflects whether
     * the view is GONE.
     */
    public void minOrResetWindow() {
        mPubMsgType = "small";
        pubMoreWhiteboardStateMsg();
    }

    /**
     * Order: detach from the parent, run the media hook, tell the manager, destroy the whiteboard
     * kit instance, then reset local state. release clears mParentView, so a second call returns
     * at once.
     */
    public void closeWindow() {
        if (mParentView == null) {
            return;
        }
        mParentView.removeView(this);
        removeMediaWindow();
        MultiWhiteboardManager.getInstance().closeWindowByAdmin(mCurrentfileId, mWhiteInstanceId);
        GardaVexWhiteBoardKit.getInstance().destroyWhiteboard(mWhiteInstanceId);
        release();
    }

    public void removeMediaWindow() {
    }

    /**
     * No-op in this class; scaleWindow and show pass the content size through here.
     */
    public void setChildViewSize(int mChildViewWidth, int mChildViewHeight) {
    }

    public void resetMaxWindow() {
        maxWindow(false);
    }

    public void doMaxWindow(boolean isMax) {

    }

    public abstract void setStream(String instanceId, Map<String, Object> params);

    public void setDocParams(Map<String, Object> msgContent) {
    }

    public abstract void openDoc(String fileId, boolean active);


    /**
     * Publishes only once class has begun, in multi-whiteboard mode, and for role 0. An "init" is
     * skipped when the instance is already in the manager's list, and nothing is sent if no
     * document info is found for the current file.
     */
    public void pubMoreWhiteboardStateMsg(String type, double x, double y) {

        if (WBSession.isClassBegin && RoomControler.isMultiWhiteboard() && RoomInfo.getInstance().getMySelfRole() == 0) {
            if ("init".equals(type) && MultiWhiteboardManager.getInstance().getInListDocs().contains(mWhiteInstanceId)) {
                return;
            }
        } else {
            return;
        }
        // The message id contains the instance id, and the "CreateMoreWB_" id of this instance is
        // passed as an extra argument. The message is sent to everyone except the sender.
        boolean small = getVisibility() == View.GONE;
        try {
            ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getDocinfoByid(mCurrentfileId);
            if (shareDoc != null) {
                JSONObject filedata = Packager.createFileDataJSON(shareDoc);
                JSONObject content = new JSONObject();
                content.put("fileInfo", filedata);
                content.put("type", type);
                content.put("small", small);
                content.put("full", isMaxWindow);
                content.put("x", x);
                content.put("y", y);
                content.put("width", mScaleOfWidth);
                content.put("height", mScaleOfHeight);
                content.put("instanceId", mWhiteInstanceId);
                GardaVexWhiteBoardKit.getInstance().pubMsg("MoreWhiteboardState",
                        "MoreWhiteboardState_" + mWhiteInstanceId,
                        MsgType.__allExceptSender.name(),
                        content.toString(),
                        true, "CreateMoreWB_" + mWhiteInstanceId,
                        null, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the tag from the last action together with the stored position fractions.
     */
    public void pubMoreWhiteboardStateMsg() {
        pubMoreWhiteboardStateMsg(mPubMsgType, mScaleOfPositionLeft, mScaleOfPositionTop);
    }

    /**
     * Resets the mode flags and drops the outline and the view references.
     */
    public void release() {
        isFullScreen = false;
        isMaxWindow = false;
        isScale = false;
        if (mCacheView != null && mParentView != null) {
            mParentView.removeView(mCacheView);
            mCacheView = null;
        }
        if (mParentView != null) {
            mParentView = null;
        }
        if (mChildView != null) {
            mChildView = null;
        }
    }

    public void exitFullScreen() {
    }

    protected abstract void initData();

    public void clearEvent() {
    }

    public void clearSelectEvent() {
    }

    public void undoEvent() {
    }

    public void redoEvent() {
    }

    public void clearPaint() {
        //清除画笔
    }

    public void setToolsType(ToolsType type) {
    }

    public void setToolsSize(int mToolSize) {
    }

    public void setToolsColor(int mToolColor) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    public String getBaseFileID() {
        return mCurrentfileId;
    }

    /**
     * Returns the field as it is, or null if no whiteboard has been set.
     */
    public WhiteBoard getWhiteBoard() {
        if (mWhiteBoard != null) {
            return mWhiteBoard;
        }
        return null;
    }

    public void refreshDrawView() {
        if (mWhiteBoard != null) {
            mWhiteBoard.refreshDrawViewStatu();
        }
    }

    /**
     * With isFinalOprator false, users whose role is not 0 also pass the role check. Publishing is
     * skipped when the instance is already listed or no document info is found.
     */
    public void SignalingCreateWB(String instanceId, boolean isFinalOprator) {

        if (WBSession.isClassBegin && RoomControler.isMultiWhiteboard() && (RoomInfo.getInstance().getMySelfRole() == 0 || !isFinalOprator)) {
            if (MultiWhiteboardManager.getInstance().getInListDocs().contains(mWhiteInstanceId)) {
                return;
            }

        } else {
            return;
        }
        ShareDoc shareDoc = GardaVexWhiteBoardKit.getInstance().getDocinfoByid(mCurrentfileId);
        if (shareDoc == null) {
            return;
        }
        boolean small = getVisibility() == View.GONE;
        try {
            JSONObject filedata = Packager.createFileDataJSON(shareDoc);
            JSONObject data = new JSONObject();
            data.put("fileInfo", filedata);
            data.put("type", "init");
            //最小化
            data.put("small", small);
            //最大化
            data.put("full", isMaxWindow);
            data.put("x", mScaleOfPositionLeft);
            data.put("y", mScaleOfPositionTop);
            data.put("width", mScaleOfWidth);
            data.put("height", mScaleOfHeight);
            data.put("instanceId", mWhiteInstanceId);
            // For mp3 and mp4 files, the sender's peer id is passed as an extra argument; other
            // types pass empty strings. If the file data is null, nothing is sent.
            if (filedata != null) {
                String fileType = Tools.optString(filedata, "filetype");
                DocumentUtil.DOCUMENT_TYPE documentType = DocumentUtil.documentType(fileType);
                switch (documentType) {
                    case MP4:
                    case MP3:
                        String mySelfId = CHRoomInterface.getInstance().getMySelf().peerId;
                        GardaVexWhiteBoardKit.getInstance().pubMsg("CreateMoreWB", "CreateMoreWB_" + instanceId,
                                MsgType.__allExceptSender.name(), data.toString(), true,
                                "",  mySelfId,"");
                        break;
                    default:
                        GardaVexWhiteBoardKit.getInstance().pubMsg("CreateMoreWB", "CreateMoreWB_" + instanceId,
                                MsgType.__allExceptSender.name(), data.toString(), true,
                                "",
                                "","");
                        break;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getWhiteInstanceId() {
        return mWhiteInstanceId;
    }

    public void setCurrentFileID(String mCurrentfileId) {
        this.mCurrentfileId = mCurrentfileId;
    }

    public void reloadCurrDocument() {

    }

    public void onClassBegin() {
    }

}
