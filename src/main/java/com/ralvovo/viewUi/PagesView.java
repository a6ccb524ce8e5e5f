/*
 * A draggable page toolbar for one whiteboard: its buttons forward reload, previous and next page,
 * zoom, full screen, reset-window and close-window taps to the WhiteBoard or the CustomWhiteView,
 * and it implements OnPageStatusListener so the board's callbacks can re-enable, disable, hide or
 * relabel the same buttons. setWhiteBoard must be called before taps reach any board, since until
 * then the board and window references stay null and those taps do nothing. Reload taps are
 * throttled by a five-second Timer flag. Dragging moves the toolbar within bounds that
 * setPageParentViewSize must supply first, because they start at zero.
 */
package com.ralvovo.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.ralvovo.R;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.manage.WBSession;

import java.util.Timer;
import java.util.TimerTask;

import skin.support.widget.SkinCompatFrameLayout;

public class PagesView extends SkinCompatFrameLayout implements View.OnClickListener, OnPageStatusListener {

    private Context mContext;
    private ImageView iv_reload,iv_left, iv_right, iv_large, iv_small,iv_full,iv_reset_window,iv_close_window;
    private TextView tv_nums;
    private WhiteBoard mWhiteBoard;
    private CustomWhiteView mCustomWhiteView;
    private int mPageParentViewWidth,mPageParentViewHeight;
    private IWBStateCallBack stateCallBack;
    public float downX, downY;
    /**
     * True while the five-second reload throttle runs; set on the UI thread by Time and cleared on
     * the Timer thread.
     */
    private boolean mTimestatu = false;
    private Timer timer;
    private TimerTask task;
    private boolean isFullScreen = false;
    //是否最大
    private boolean isMaxWindow;

    public PagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    protected void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_pages_view, this, true);

        iv_reload = view.findViewById(R.id.page_iv_reload);
        iv_left = view.findViewById(R.id.page_iv_left);
        tv_nums = view.findViewById(R.id.page_tv_nums);
        iv_right = view.findViewById(R.id.page_iv_right);

        iv_large  = view.findViewById(R.id.page_iv_large);
        iv_small  = view.findViewById(R.id.page_iv_small);
        iv_full  = view.findViewById(R.id.page_iv_full_screen);
        iv_reset_window = view.findViewById(R.id.page_iv_reset_max_window);
        iv_close_window = view.findViewById(R.id.page_iv_close_window);

        // Starts at "1 / 1" until the board reports real page numbers through onPageNumber.
        tv_nums.setText(String.format("%s / %s", 1, 1));
        if (!RoomControler.isMultiWhiteboard()){
            iv_reset_window.setVisibility(GONE);
            iv_close_window.setVisibility(GONE);
        }
        initListener();
    }

    public void setWhiteBoard(WhiteBoard whiteBoard, CustomWhiteView customWhiteView){

        mWhiteBoard = whiteBoard;
        mCustomWhiteView = customWhiteView;

        if (mWhiteBoard != null) {
            mWhiteBoard.setonPageStatusListener(this);
        }
    }

    public void initListener(){

        iv_reload.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        iv_large.setOnClickListener(this);
        iv_small.setOnClickListener(this);
        iv_full.setOnClickListener(this);
        iv_reset_window.setOnClickListener(this);
        iv_close_window.setOnClickListener(this);

    }

    @Override
    public void onScale(float scale) {

        // Exact float comparison, so only scales of exactly 1 or 3 disable a button; for example
        // 2.5 leaves both zoom buttons enabled.
        if (scale == 1) { // 当前scale等于最小值1时，禁用缩小按钮

            iv_large.setImageResource(R.drawable.selector_page_large);
            iv_small.setImageResource(R.mipmap.icon_page_small_disable);
            iv_large.setEnabled(true);
            iv_small.setEnabled(false);

        } else if (scale == 3) { // 当前scale等于最大值3时，禁用放大按钮

            iv_large.setImageResource(R.mipmap.icon_page_large_disable);
            iv_small.setImageResource(R.drawable.selector_page_small);
            iv_large.setEnabled(false);
            iv_small.setEnabled(true);

        } else {

            iv_large.setImageResource(R.drawable.selector_page_large);
            iv_small.setImageResource(R.drawable.selector_page_small);
            iv_large.setEnabled(true);
            iv_small.setEnabled(true);
        }
    }

    @Override
    public void onLeftEnabled(boolean enable) {

        if(enable){
            iv_left.setImageResource(R.drawable.selector_page_left);
            iv_left.setEnabled(true);
        }else {
            iv_left.setImageResource(R.mipmap.icon_page_left_disable);
            iv_left.setEnabled(false);
        }
        // Runs after the board's own decision, so role rules can still turn the arrow off again;
        // they only ever disable, never enable.
        isDisablePage();
    }
    /**
     * Applies only to students; other roles and a null self keep whatever the board set. Before
     * class begins, both arrows are disabled unless students may turn pages. After it begins they
     * are disabled if students may not turn pages, or if they may but this user cannot draw or the
     * room is a parent-room lecture; for example, a student who cannot draw during class always
     * loses both arrows.
     */
    public void isDisablePage(){
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf != null&&mySelf.role==RoomUser.ROLE_TYPE_STUDENT){
            if (!WBSession.isClassBegin){
                if (!RoomControler.isStudentCanTurnPage()){
                    disablePageTurning();
                }
            }else {
                if (RoomControler.isStudentCanTurnPage()){
                    if (!mySelf.canDraw||WBSession.isParentRoomLecture){
                         disablePageTurning();
                    }
                }else {
                    disablePageTurning();
                }
            }
        }
    }
    @Override
    public void onRightEnabled(boolean enable) {

        if(enable){
            iv_right.setImageResource(R.drawable.selector_page_right);
            iv_right.setEnabled(true);
        }else {
            iv_right.setImageResource(R.mipmap.icon_page_right_disable);
            iv_right.setEnabled(false);
        }
        isDisablePage();
    }

    @Override
    public void onPageNumber(int primaryIndex, int secondaryIndex) {

        String nums = primaryIndex+ " / "+secondaryIndex;
        tv_nums.setText(nums);
        // The cast requires the counter's parent to be a LinearLayout; resetting the width to wrap
        // content lets it grow for longer labels such as "12 / 120".
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv_nums.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT ;
        tv_nums.setLayoutParams(lp);
    }

    @Override
    public void onVisibilityZoom(boolean visibility) {

        // The flag is inverted: true hides both zoom buttons and false shows them.
        if (visibility) {
            iv_large.setVisibility(GONE);
            iv_small.setVisibility(GONE);
        } else {
            iv_large.setVisibility(VISIBLE);
            iv_small.setVisibility(VISIBLE);
        }

    }

    /**
     * Stores the state first so setFullScreen can read it later, then shows or hides the window
     * buttons through the same role check as setMaxView.
     */
    public void setMaxWindow(boolean maxWindow){
        isMaxWindow = maxWindow;
        setMaxView(maxWindow);

    }
    /**
     * 禁止翻页
     */
    public void disablePageTurning() {
        // Both arrows are checked for null because callbacks may arrive before initView has found
        // the views.
        if (iv_left != null && iv_right != null) {
            iv_left.setImageResource(R.mipmap.icon_page_left_disable);
            iv_right.setImageResource(R.mipmap.icon_page_right_disable);
            iv_left.setEnabled(false);
            iv_right.setEnabled(false);
        }
    }

    /**
     * 恢复翻页
     */
    public void enablePageTurning() {
        if (iv_left != null && iv_right != null) {
            iv_left.setImageResource(R.drawable.selector_page_left);
            iv_left.setEnabled(true);
            iv_right.setImageResource(R.drawable.selector_page_right);
            iv_right.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.page_iv_reload) {
            reload();

        } else if (i == R.id.page_iv_left) {
            if (mWhiteBoard != null) {
                mWhiteBoard.prevPage();
            }

        } else if (i == R.id.page_iv_right) {
            if (mWhiteBoard != null) {
                mWhiteBoard.nextPage();
            }

        } else if (i == R.id.page_iv_large) {
            if (mWhiteBoard != null) {
                mWhiteBoard.scaleView(true);
            }

        } else if (i == R.id.page_iv_small) {
            if (mWhiteBoard != null) {
                mWhiteBoard.scaleView(false);
            }

        } else if (i == R.id.page_iv_full_screen) {
            // Toggles from the current state; setFullScreen updates isFullScreen before the
            // callback reads it, so the callback gets the new value.
            boolean isScreen = !isFullScreen;
            setFullScreen(isScreen);
            if (stateCallBack != null){
                // Calls getInstanceId on mWhiteBoard without a null check, so setWhiteBoard should
                // have run before a state callback is set.
                stateCallBack.onWhiteBoardFullScreen(mWhiteBoard.getInstanceId(), isFullScreen);
            }

        } else if (i == R.id.page_iv_reset_max_window) {
           if (mCustomWhiteView!=null){
               mCustomWhiteView.maxWindow(false);
           }
        } else if (i == R.id.page_iv_close_window) {
          if (mCustomWhiteView!=null){
              mCustomWhiteView.closeWindow();
          }
        }
    }

    public void setFullScreen(boolean isScreen) {
        this.isFullScreen = isScreen;
        // Entering full screen always hides the window buttons; leaving restores them only when
        // the window was last set to maximum.
        if (isScreen){
            iv_full.setImageResource(R.drawable.selector_page_exit_fullscreen);
            setMaxView(false);
        }else {
            if (isMaxWindow){
                setMaxView(true);
            }
            iv_full.setImageResource(R.drawable.selector_page_fullscreen);
        }
        if(mCustomWhiteView != null){
            mCustomWhiteView.setFullScreen(isScreen);
        }
    }

    /**
     * The reset and close buttons appear only when multi-whiteboard mode is on, the window is
     * maximised and the current user is a teacher; every other case hides them.
     */
    private void setMaxView(boolean isMax){
       RoomUser mySelf =  CHRoomInterface.getInstance().getMySelf();
        if (RoomControler.isMultiWhiteboard()&&isMax&&mySelf!=null&&mySelf.role==RoomUser.ROLE_TYPE_TEACHER){
                iv_close_window.setVisibility(VISIBLE);
                iv_reset_window.setVisibility(VISIBLE);
        }else {
            iv_close_window.setVisibility(GONE);
            iv_reset_window.setVisibility(GONE);
        }
    }
    public void reload() {
        //防抖节流处理
        if (!mTimestatu) {
            if (mWhiteBoard != null) {
                // Marks the reload button selected as a loading sign; onLoadFileFinish clears it.
                loadStatus(true);
                mWhiteBoard.reloadCurrDocument();
            }
            // The throttle starts even when no board is set, so taps are still ignored for five
            // seconds.
            Time();
        }
    }

    public void Time() {
        // Cancels any earlier timer first so only one Timer thread and task exist at a time.
        release();
        mTimestatu = true;
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, not the UI thread.
                mTimestatu = false;
            }

        };
/** 定时器，延迟五秒后执行run方法中的操作 **/
        timer.schedule(task, 1000 * 5);
    }

    /**
     * Safe to call repeatedly: each reference is cancelled once and nulled, and detaching from the
     * window calls it so no timer outlives the view.
     */
    public void release(){
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void loadStatus(final boolean status){
        // Posting to the button's queue lets callers on other threads change the selected state,
        // which runs later on the UI thread.
        iv_reload.post(new Runnable() {
            @Override
            public void run() {
                iv_reload.setSelected(status);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void onLoadFileFinish() {
        loadStatus(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                // Coordinates are relative to this view, and the view moves under the finger, so
                // the down point stays the anchor for every later move offset.
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = event.getX();
                float moveY = event.getY();
                // The offset is truncated to whole pixels before moving; a move of 3.7 pixels
                // becomes 3.
                int moveDistanceX = (int) (moveX - downX);
                int moveDistanceY = (int) (moveY - downY);
                moveWindows(moveDistanceX,moveDistanceY);
                break;
            }

            case MotionEvent.ACTION_UP: {

                // Reports the gesture as a click for accessibility; returning true below keeps the
                // whole gesture here so MOVE and UP events arrive.
                performClick();
                break;
            }
        }
        return true;
    }

    /**
     * Shifts all four edges by the offset, then clamps to the parent bounds while keeping the
     * width and height. For example, width 200, parent width 1000, left 900 and offset 50 gives
     * right 1150, which is clamped to right 1000 and left 800.
     */
    private void moveWindows(int moveDistanceX,int moveDistanceY){
        int left = getLeft() + moveDistanceX;
        int top = getTop() + moveDistanceY;
        int right = getRight() + moveDistanceX;
        int bottom = getBottom() + moveDistanceY;
        // Left and top are clamped before right and bottom, so if the view is wider or taller than
        // the parent the right or bottom edge wins and left or top can go negative.
        if (left < 0) {
            left = 0;
            right = left + getWidth();
        }
        if (top < 0) {
            top = 0;
            bottom = top + getHeight();
        }
        if (right > mPageParentViewWidth) {
            right = mPageParentViewWidth;
            left = right - getWidth();
        }
        if (bottom > mPageParentViewHeight) {
            bottom = mPageParentViewHeight;
            top = bottom - getHeight();
        }
        //重新设置位置
        layout(left,top,right,bottom);
    }

    /**
     * Sets the drag bounds moveWindows clamps to; while they are zero, any drag pushes the toolbar
     * to a negative left and top.
     */
    public void setPageParentViewSize(int pageParentViewWidth, int pageParentViewHeight) {
        mPageParentViewWidth = pageParentViewWidth;
        mPageParentViewHeight = pageParentViewHeight;
    }

    public void setStateCallBack(IWBStateCallBack stateCallBack) {
        this.stateCallBack = stateCallBack;
    }
}
