/*
 * Turns touches on a student video view into dragging and pinch-zooming inside the whiteboard
 * area. A first finger starts a drag that keeps the view within the whiteboard bounds. A second
 * finger switches to zoom, which changes only the view's scale while fingers move. On release the
 * scale is turned into real layout size and position, clamped to the whiteboard. The student
 * videos are then laid out again and a move signal is posted. The gesture mode and finger
 * distances are static, so every view passed to eventProcess shares them.
 */
package com.daldatia.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import gardavex.room.CHRoomInterface;

import com.daldatia.manage.RoomSession;
import com.daldatia.manage.SendingSignalling;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

public class VideoTtemTouchEvent {

    /**
     * Finger distance when the second pointer went down. It is updated each time a zoom step is applied.
     */
    private static float mBeforeLenght;//两触点距离
    /**
     * Finger distance at the latest zoom move, compared against mBeforeLenght.
     */
    private static float mAfterLenght;//两触点距离

    /**
     * DRAG is set on the first finger, ZOOM on the second and NONE on release.
     */
    private static int NONE = 0;
    private static int mode = NONE;
    private static int DRAG = 1;
    private static int ZOOM = 2;
    /**
     * Public and static so other code can set it; 1 or 3 turns off all touch handling below.
     */
    public static int mLayoutState = 0;

    public static void eventProcess(final CHVideoView videoItem, final RelativeLayout rel_students, final View v_students,
                                    final FrameLayout rel_wb_container, final double printWidth,
                                    final double printHeight, final Activity activity) {
        videoItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false ignores the gesture while mLayoutState is 1 or 3, the local
                // user's role is not 0, or class has not begun.
                if (mLayoutState == 3 || mLayoutState == 1 || CHRoomInterface.getInstance().getMySelf().role != 0 ||
                        !RoomSession.isClassBegin) {
                    return false;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case  MotionEvent.ACTION_DOWN:
                        mode = DRAG;
                        if (!videoItem.isCanMove()) {
                            // Returning false on DOWN means this listener gets no further events
                            // of this gesture, so unmovable views are neither dragged nor zoomed.
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The second finger switches to zoom and records the starting finger
                        // spacing as the baseline.
                        mode = ZOOM;
                        /** 计算两条触碰线的长度 */
                        mBeforeLenght = Tools.spacing(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == ZOOM) {
                            mAfterLenght = Tools.spacing(event);
                            float gapLenght = mAfterLenght - mBeforeLenght;//变化的长度
                            // Steps under 5 px are ignored; for example, width 300, spacing
                            // growing from 100 to 160 gives scale 1 + 60/300 = 1.2.
                            if (mAfterLenght != 0 && Math.abs(gapLenght) > 5) {
                                float scale = videoItem.getScaleX() + gapLenght / videoItem.getWidth();
                                LayoutZoomOrIn.zoomVideoViewWithScale(videoItem, scale);
                                // Moving the baseline makes each step scale only by the change
                                // since the last applied step.
                                mBeforeLenght = mAfterLenght;
                            }
                        } else if (mode == DRAG) {
                            // The move is applied only if the view, centred on the finger with its
                            // bottom edge at the finger, stays within the whiteboard's left and
                            // right, its top not above rel_students' top and the finger not below
                            // the whiteboard bottom.
                            if (!videoItem.isCanMove()) {
                                return false;
                            }
                            //只在白板有效区域内移动
                            if (event.getRawX() - videoItem.getWidth() / 2 >= rel_wb_container.getLeft() &&
                                    event.getRawX() + videoItem.getWidth() / 2 <= rel_wb_container.getRight() &&
                                    event.getRawY() - videoItem.getHeight() >= rel_students.getTop() &&
                                    event.getRawY() <= rel_wb_container.getBottom()) {
                                // A view still at print size is first shrunk to a third of the
                                // whiteboard height and the room's width ratio: whiteboard 900
                                // high at 16:9 gives 300 by 533.
                                if (videoItem.getWidth() == printWidth || videoItem.getHeight() == printHeight) {
                                    int mWhiteheight
                                            = ClassSizeInfo.getInstance().getWhiteboardHeight();

                                    int wid = RoomInfo.getInstance().getWid_ratio();
                                    int hid = RoomInfo.getInstance().getHid_ratio();
                                    int videoHeight = mWhiteheight / 3;
                                    int videoWidth = videoHeight * wid / hid;
                                    OneToManyFreeLayoutUtil.getInstance().doLayout(videoWidth, videoHeight,
                                            videoItem, -1, -1);
                                }

                                // Places the view's bottom-centre under the finger.
                                LayoutZoomOrIn.layoutVideo(videoItem, (int) (event.getRawX() - videoItem.getWidth() / 2),
                                        (int) (event.getRawY() - videoItem.getHeight()));
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mode == DRAG) {
                            if (!videoItem.isCanMove()) {
                                return false;
                            }
                            // The view counts as moved once its top is below v_students' bottom.
                            if (videoItem.getTop() > v_students.getBottom()) {
                                videoItem.setMoved(true);
                            } else {
                                videoItem.setMoved(false);
                            }

                        } else if (mode == ZOOM) {
                            // Zoom only changed the scale, so the final size is the visual size:
                            // width 300 at scale 1.2 gives 360.
                            int targetWidth = (int) (videoItem.getWidth() * videoItem.getScaleX());
                            int targetHeight = (int) (videoItem.getHeight() * videoItem.getScaleY());
                            RelativeLayout.LayoutParams relparam = (RelativeLayout.LayoutParams) videoItem.getLayoutParams();
                            int mWhiteheight = ClassSizeInfo.getInstance().getWhiteboardHeight();
                            int mWhitewidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
                            // offsetY is the whiteboard top (content height minus whiteboard and
                            // action bar), and offsetX centres the whiteboard across the content
                            // width.
                            int offsetY = ClassSizeInfo.getInstance().getContentHeight() -
                                    mWhiteheight - ClassSizeInfo.getInstance().getActionbarHeight();
                            int offsetX = (ClassSizeInfo.getInstance().getContentWidth() -
                                    ClassSizeInfo.getInstance().getWhiteboardWidth()) / 2;
                            //视频流左上顶点的纵坐标
                            int leftToprealY = videoItem.getTop() - (targetHeight - videoItem.getHeight()) / 2;
                            //视频流左上顶点的横坐标
                            int LefrealX = videoItem.getLeft() - (targetWidth - videoItem.getWidth()) / 2;
                            //视频流左下顶点的纵坐标
                            int leftbuttonrealY = videoItem.getBottom() + (targetHeight - videoItem.getHeight()) / 2;
                            //视频流右下顶点的横坐标
                            int rightrealX = videoItem.getRight() + (targetWidth - videoItem.getWidth()) / 2;

                            //判断视频流是否超过白板边界
                            if (leftToprealY > offsetY) {
                                // Scaling is about the centre, so the visual top is the top minus
                                // half the growth: top 200, height 300 to 360 gives 170, raised to
                                // offsetY if above it.
                                relparam.topMargin = leftToprealY;
                            } else {
                                relparam.topMargin = offsetY;
                            }
                            if (LefrealX > offsetX) {
                                relparam.leftMargin = LefrealX;
                            } else {
                                relparam.leftMargin = offsetX;
                            }

                            // The right-edge overflow is applied after the left clamp, so a view
                            // reaching past both edges ends up aligned to the right edge.
                            if (rightrealX > (offsetX + mWhitewidth)) {
                                relparam.leftMargin = relparam.leftMargin - (rightrealX - (offsetX + mWhitewidth));
                            }
                            // The bottom limit is content height minus the action bar, the
                            // whiteboard's lower edge.
                            if (leftbuttonrealY > (ClassSizeInfo.getInstance().getContentHeight() -
                                    ClassSizeInfo.getInstance().getActionbarHeight())) {
                                relparam.topMargin = relparam.topMargin - (leftbuttonrealY - (ClassSizeInfo.getInstance().getContentHeight() -
                                        ClassSizeInfo.getInstance().getActionbarHeight()));
                            }

                            relparam.width = targetWidth;
                            relparam.height = targetHeight;
                            videoItem.setLayoutParams(relparam);
                            // Scale and translation are reset because the size now lives in the
                            // layout params; keeping the scale would enlarge the view twice.
                            videoItem.setScaleX(1);
                            videoItem.setScaleY(1);
                            videoItem.setTranslationX(0);
                            videoItem.setTranslationY(0);
                        }
                        // Both gestures end here, so the next touch needs isCanMove to be true
                        // again.
                        mode = NONE;
                        videoItem.setCanMove(false);
                        /** 重新布局学生视频 */
                        ((OneToManyActivity) activity).do1vsnStudentVideoLayout();
                        //移动后，发送视频位置信令
                        videoItem.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posting defers the signal until this touch callback finishes, so
                                // it runs after the layout changes made above.
                                SendingSignalling.getInstance().sendStudentMove(videoItem, rel_students, v_students);
                            }
                        });
                        break;
                    default:
                        break;
                }
                // Returning true consumes every handled event, including ones that fall through
                // the switch.
                return true;
            }
        });
    }

}
