/*
 * Keeps a view scaled and panned inside its container. setNormalWidthAndH supplies the unscaled
 * size and both views, and must come first: scale and pan are not applied while either view is
 * null. Scaling by setScale, or by the 0.5 steps of largeOrSmallView, resets the pan and
 * recomputes the allowed pan range on the container's queue. setTranslationXY then moves the view
 * by scroll distances, clamped to that range, on each axis where the scaled size exceeds the
 * container.
 */
package com.gardavex.whiteboardsdk.widget;

import android.view.View;

public class Translation {

    // 实际大小
    private float viewWidthReal = 0;
    private float viewHeightReal = 0;
    // 正常大小
    private int viewWidthNormal = 0;
    private int viewHeightNormal = 0;

    /**
     * 右滑向左最大偏移量
     */
    private float maxTranslationLeft = 0;
    /**
     * 左滑向右最大偏移量
     */
    private float maxTranslationRight = 0;
    /**
     * 下滑向上最大偏移量
     */
    private float maxTranslationTop = 0;

    /**
     * 上滑向下最大偏移量
     */
    private float maxTranslationBottom = 0;
    /**
     * 累计滑动偏移量
     */
    private float distanceYTemp = 0, distanceXTemp = 0;
    private View view;
    private View viewgroup;
    /**
     * Current scale factor. largeOrSmallView keeps it within 1 to 3, while setScale stores any
     * value given.
     */
    private float Zoom = 1f;

    public void setNormalWidthAndH(int width, int height, View view, View viewgroup) {
        this.viewWidthNormal = width;
        this.viewHeightNormal = height;
        this.view = view;
        this.viewgroup = viewgroup;
    }

    /**
     * The real sizes come from the last completed setScale run, so a pan requested before that
     * posted work runs uses the previous scale's limits.
     */
    public void setTranslationXY(float distanceX, float distanceY) {
        if (view == null || viewgroup == null)
            return;
        if (viewWidthReal > viewgroup.getWidth())
            translationXOnScrollEvent(distanceX);
        if (viewHeightReal > viewgroup.getHeight())
            translationYOnScrollEvent(distanceY);
    }

    /**
     * 设置视图缩放系数
     *
     * @param mZoot 大于1是放大 小于1是缩小
     */
    public void setScale(float mZoot) {
        this.Zoom = mZoot;
        setScale();
    }

    private void setScale() {
        if (viewgroup == null || view == null)
            return;

        // Posting runs the update on the UI thread's queue after work already queued there, rather
        // than immediately.
        viewgroup.post(new Runnable() {
            @Override
            public void run() {
                // The pivot is the top center, so zooming grows the view equally left and right
                // but only downward; that is why the vertical range below is one-sided.
                view.setPivotX(viewWidthNormal / 2);
                view.setPivotY(0);
                view.setScaleX(Zoom);
                view.setScaleY(Zoom);
                view.setTranslationX(0);
                view.setTranslationY(0);
                viewWidthReal = viewWidthNormal * Zoom;
                viewHeightReal = viewHeightNormal * Zoom;
                distanceXTemp = 0;
                distanceYTemp = 0;

                if (viewWidthReal > viewgroup.getWidth()) {
                    //缩放中心在水平中间,两侧各超出实际宽度与正常宽度差的1/2
                    maxTranslationLeft = (viewWidthReal - viewWidthNormal) / 2 - (viewgroup.getWidth() - view.getRight());
                    maxTranslationRight = (viewWidthReal - viewWidthNormal) / 2 - view.getLeft();
                    //平移使放大后的左边缘与父容器左侧对齐
                    distanceXTemp = maxTranslationRight;
                    view.setTranslationX(distanceXTemp);
                }

                if (viewHeightReal > viewgroup.getHeight()) {
                    // Vertical pan runs from -maxTranslationTop up to 0. For example, normal
                    // height 600 at zoom 2 gives a real height of 1200 and lets the view move up
                    // by at most 600.
                    maxTranslationTop = viewHeightReal - viewHeightNormal;
                    maxTranslationBottom = 0;
                }
            }
        });
    }

    public float getZoom() {
        return Zoom;
    }

    /**
     * Steps the zoom by 0.5 and clamps it to 1 to 3. For example, 2.5 enlarged gives 3 and stays
     * there, while 1 reduced stays at 1.
     */
    public void largeOrSmallView(boolean largeOrSll) {
        if (largeOrSll) {
            Zoom += 0.5f;
        } else {
            Zoom -= 0.5f;
        }
        if (Zoom < 1f) {
            Zoom = 1f;
        }
        if (Zoom >= 3f) {
            Zoom = 3f;
        }

        setScale();
    }


    /**
     * distanceXTemp holds the total translation, so each scroll adds to it. The result is kept
     * within -maxTranslationLeft to maxTranslationRight, snapping to a bound when a step would
     * pass it.
     */
    private void translationXOnScrollEvent(float distanceX) {
        //超过最大距离时只移动到最大偏移处
        if ((distanceX < 0 && distanceXTemp + distanceX > -maxTranslationLeft) || (distanceX > 0 && distanceXTemp + distanceX < maxTranslationRight)) {
            distanceXTemp += distanceX;
            view.setTranslationX(distanceXTemp);
        } else if ((distanceX < 0 && distanceXTemp + distanceX < -maxTranslationLeft)) {
            //超过左滑最大距离 只移动到最大距离处 不出现空白处
            distanceXTemp = -maxTranslationLeft;
            view.setTranslationX(-maxTranslationLeft);
        } else if ((distanceX > 0) && (distanceXTemp + distanceX > maxTranslationRight)) {
            //超过右滑最大距离 只移动最大位移 ,平移至最大值, 不出现空白
            distanceXTemp = maxTranslationRight;
            view.setTranslationX(maxTranslationRight);
        }
    }

    /**
     * Works like the horizontal case, but the range is -maxTranslationTop to maxTranslationBottom,
     * and setScale sets the latter to 0.
     */
    private void translationYOnScrollEvent(float distanceY) {
        //超过最大偏移量时只移动到最大值处
        if ((distanceY < 0 && Math.abs(distanceYTemp + distanceY) < maxTranslationTop)
                || (distanceY > 0 && distanceYTemp + distanceY < maxTranslationBottom)) {
            distanceYTemp += distanceY;
            view.setTranslationY(distanceYTemp);
        } else if ((distanceY < 0 && Math.abs((distanceYTemp + distanceY)) > maxTranslationTop)) {
            //超过下滑最大距离 只移动最大距离 不出现空白处
            distanceYTemp = -maxTranslationTop;
            view.setTranslationY(-maxTranslationTop);
        } else if ((distanceY > 0) && (distanceYTemp + distanceY > maxTranslationBottom)) {
            //超过上滑最大距离 只移动最大距离处 没有空白
            distanceYTemp = maxTranslationBottom;
            view.setTranslationY(maxTranslationBottom);
        }

    }

}
