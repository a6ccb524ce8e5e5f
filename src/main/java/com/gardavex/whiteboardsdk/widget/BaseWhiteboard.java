/*
 * Abstract base for whiteboard page views. Construction inflates the subclass layout into this
 * frame, then runs the subclass hooks initView and initData. The abstract methods form the
 * contract callers use for tools, documents, paging, text input and sync. The shared mShareDoc
 * feeds calPageData, which turns the document position into a page-state bean string.
 * setPageViewState goes the other way: it parses a JSON page state and pushes arrow and
 * page-number updates to the OnPageStatusListener. The parent WhiteBoardView, set through
 * setWhiteBoardView, is needed for both sizing and page-state handling.
 */
package com.gardavex.whiteboardsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnPageStatusListener;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.DocumentActionBean;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWhiteboard extends FrameLayout implements View.OnClickListener {
    protected Context mContext;
    protected int contentWidth;
    protected int contentHeight;

    /**
     * Holds the result of inflate with attachToRoot true, which LayoutInflater returns as the
     * root, so this refers to this view itself rather than to the inflated layout's top element.
     */
    protected View mChildView;
    public ShareDoc mShareDoc;
    protected WhiteBoardView mParentView;
    public String mPageKey;
    public String instanceId;
    public OnPageStatusListener onPageListener;


    public BaseWhiteboard(Context context) {
        this(context, null);
    }

    public BaseWhiteboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWhiteboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // init calls the abstract initView and initData from inside the superclass constructor, so
        // overrides run before subclass field initializers and constructor bodies; those hooks
        // must not rely on subclass fields set there.
        init();
    }

    public void setSourceInstanceId(String id) {
        instanceId = id;
    }

    public void setonPageStatusListener(OnPageStatusListener listener) {
        this.onPageListener = listener;
    }

    private void init() {
        setFocusable(false);
        mChildView = LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);
        // Setting a click listener also makes the view clickable, so it consumes touches that
        // would otherwise reach views beneath it; onClick itself does nothing.
        mChildView.setOnClickListener(this);
        initView();
        initData();
    }

    public void setWhiteBoardView(WhiteBoardView parentView) {
        this.mParentView = parentView;
    }

    public View getChildView() {
        return mChildView;
    }

    public abstract void clearLocalPaint();

    public abstract void setToolsType(ToolsType type);

    public abstract void setToolsSize(int penSize);

    public abstract void setToolsColor(int pencolor);

    public abstract void reloadCurrDocument();

    public abstract void onChangeActionPen(LaserPenBean bean);

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int getLayoutId();

    public abstract void resetWhiteboardSize();

    public abstract void setVirtualWbId(String id);

    DocumentActionBean bean;

    public abstract void onDocAddr(String docAddr, String docName);

    public abstract void leftOrRightPage(boolean leftOrright);

    public abstract void setFileStatusListener(OnFileStatusListener listener);

    public abstract void updatePaintData(ArrayList<TL_PadAction> filesDataMap);

    public abstract void scaleView(boolean largeOrsmall);

    public abstract void repeaterH5(JSONObject dataObj, String type);

    public abstract void updateTheme();

    public abstract Object getChooseEvent();

    public abstract void setPdfPath(File pdfPath, String pdfName, ShareDoc shareDoc);

    public abstract void refreshImage(Bitmap mBtp, ShareDoc shareDoc);

    public abstract void setSyncInterface(WhiteBoard syncInterface);

    public abstract void setShareDoc(ShareDoc shareDoc);

    public abstract void setOnTextEventListener(OnTextEventListener textEventListener);

    public abstract void setCompleteText(String s);

    public abstract void setInputText(String s);

    /**
     * Returns the bean's string form, or an empty string when no document is shared. Prev is
     * enabled from page 2 on. Next is enabled before the last page, and also on the last page when
     * the file id is "0". Example: page 3 of 3 gives next false for file id "12" but true for file
     * id "0".
     */
    public String calPageData() {
        if (mShareDoc == null) {
            return "";
        }
        DocumentActionBean bean = new DocumentActionBean();
        DocumentActionBean.Page page = new DocumentActionBean.Page();
        int mCurrpage = mShareDoc.getCurrentPage();
        int mPagenum = mShareDoc.getPagenum();
        page.setCurrentPage(mCurrpage);
        page.setTotalPage(mPagenum);
        if (mCurrpage <= 1) {
            page.setPrevPage(false);
        } else {
            page.setPrevPage(true);
        }
        if (mCurrpage < mPagenum) {
            page.setNextPage(true);
        } else {
            if (mShareDoc.getFileid().equals("0")) {
                page.setNextPage(true);
            } else {
                page.setNextPage(false);
            }
        }

        // Step fields are copied as they are; unlike setPageViewState, no step-based enabling is
        // computed here.
        page.setPptstep(mShareDoc.getPptstep());
        page.setSteptotal(mShareDoc.getSteptotal());

        bean.setPage(page);
        return bean.toString();
    }

    // 按父容器尺寸计算白板尺寸
    public void calculateWhiteboardSize() {
        // Reading the size inside post defers it to the parent's UI-thread queue rather than
        // reading it at once, so a just-attached parent is less likely to report 0. Without a
        // parent view the call does nothing.
        if (mParentView != null) {
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    contentWidth = mParentView.getWidth();
                    contentHeight = mParentView.getHeight();
                    // The cast holds only when this view's parent gave it
                    // FrameLayout.LayoutParams; the width and height are then copied from the
                    // parent and the view is centered.
                    FrameLayout.LayoutParams mFlParams = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
                    mFlParams.width = contentWidth;
                    mFlParams.height = contentHeight;
                    mFlParams.gravity = Gravity.CENTER;
                    mChildView.setLayoutParams(mFlParams);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Does nothing unless both the parent view and the listener are set. A state without a "page"
     * object skips all updates, and malformed JSON is only logged.
     */
    public void setPageViewState(String pageState) {
        if (mParentView == null || onPageListener == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageState);
            JSONObject pagejson = jsonObject.optJSONObject("page");
            if (pagejson != null) {
                // optBoolean and optInt fall back to false and 0 for missing keys, so absent flags
                // disable the arrows and absent page counts suppress the page-number update.
                boolean nextPage = pagejson.optBoolean("nextPage");
                boolean prevPage = pagejson.optBoolean("prevPage");
                boolean nextStep = pagejson.optBoolean("nextStep");
                boolean prevStep = pagejson.optBoolean("prevStep");
                int currentPage = pagejson.optInt("currentPage");
                int totalPage = pagejson.optInt("totalPage");
                pagejson.optInt("pptstep");
                pagejson.optInt("steptotal");

                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The left arrow is enabled when either a previous page or a previous step
                        // exists; the right arrow follows the same rule for next.
                        if (prevPage || prevStep) {
                            onPageListener.onLeftEnabled(true);
                        } else {
                            onPageListener.onLeftEnabled(false);
                        }

                        if (nextPage || nextStep) {
                            onPageListener.onRightEnabled(true);
                        } else {
                            onPageListener.onRightEnabled(false);
                        }

                        // Example: {"page":{"currentPage":2,"totalPage":5}} reports 2 of 5, while
                        // a state lacking either key leaves the shown number untouched.
                        if (currentPage != 0 && totalPage != 0) {
                            onPageListener.onPageNumber(currentPage, totalPage);
                        }
                    }
                });


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
