/*
 * Renders a shared whiteboard layer and turns touches into drawing actions. Committed actions,
 * replaced as a whole through updatePaintData, are replayed on the main-thread Handler into an
 * offscreen ARGB_4444 bitmap. onDraw paints that bitmap first, then the stroke or selection box in
 * progress, then the laser pointer. Coordinates pass through three spaces: view pixels inside
 * m_rcBK, 0..1 fractions from relativePoint, and a logical space 960 units high whose width keeps
 * the draw size's aspect ratio, where TL_PadAction.points and drag offsets are stored. setDrawSize
 * must come first, because the buffer, penWidthRatio and every conversion depend on the size it
 * stores. Finished strokes, inserted text and moves of selected shapes are passed to the
 * OnFaceShareControl set through setSyncInterface.
 */
package com.gardavex.whiteboardsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gardavex.whiteboardsdk.listener.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.OnFaceShareControl;
import com.gardavex.whiteboardsdk.listener.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.ColorUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画布
 */
public class PaintPad extends View {
    /**
     * Set only through setContext; its one use is to decide whether onChangeActionPen requests a
     * redraw.
     */
    private Context mContext;
    /**
     * Offscreen layer that holds every committed action. onDraw copies it at 0,0. It is null when
     * the draw size is not positive or after releasePicture, and initBuffer rebuilds it on the
     * next onBufferDraw or replay.
     */
    private Bitmap mBufferBitmap = null;
    private Canvas mBufferCanvas = null;
    private Paint mPaint;

    /**
     * In drawing modes, the stroke or shape under the finger, cleared once it is committed or
     * abandoned. In select mode, the selection rectangle, whose mTouch is 0 just after the press,
     * 2 while a box is dragged and 1 once it has settled around selected shapes.
     */
    private TL_PadAction m_tl_CurrentPadAction = null;

    private Xfermode mXferModeDraw;
    /**
     * CLEAR transfer mode set on the paint by the eraser, so that its path wipes buffer pixels to
     * transparent instead of painting a colour.
     */
    private Xfermode mXferModeClear;

    /**
     * Active tool. It picks the branch in OnTouchDown, OnTouchMove and OnTouchUp and is stamped
     * onto each new action by initTL_PadAction.
     */
    private ToolsType m_nActionMode = ToolsType.defaule;   //当前画笔

    private String UUID;

    /**
     * Tool that was active before the latest setToolsType call. It lets that method notice when
     * the user leaves select mode, and it is updated at the end of the call.
     */
    private ToolsType mCurrent_nActionMode = ToolsType.defaule;
    /**
     * Scratch rectangle reused by PaintPadAction for oval and rectangle bounds, so no allocation
     * happens on each redraw.
     */
    RectF ovalrect = new RectF();

    /**
     * Fill flag copied into new actions. setToolsType clears it for nitePen and the hollow shapes
     * and sets it for every other tool.
     */
    private boolean m_bActionfill = true;     //画笔填充
    /**
     * Unscaled size chosen by the user, kept within 1..100 by setToolsSize. Each action receives a
     * width scaled from it.
     */
    private int m_nPenWidth = 10;            //画笔宽度
    private int m_nPenColor = 0xff5ac9fa;   //画笔颜色


    /**
     * -1 until setDrawSize runs. updatePaintData tests these sentinels and drops data that arrives
     * before a size is known.
     */
    private int m_nOldWidth = -1;            //原始宽度
    private int m_nOldHeight = -1;        //原始高度
    /**
     * Board area in view pixels. setDrawSize puts its origin at 0,0 and its size equal to the draw
     * size, and every pixel to fraction conversion goes through it.
     */
    private RectF m_rcBK = new RectF();  //实际宽高

    private OnFaceShareControl m_iSync;

    /**
     * When true and the tool is defaule, finger drags are reported to PaintPadMoveInterface
     * instead of drawing.
     */
    private boolean isMove = false;  //是否可以移动

    /**
     * When true, onDraw paints m_tl_CurrentPadAction straight onto the view canvas as a live
     * preview over the buffer. onBufferDraw sets it from its stroke argument, and box selection
     * sets it directly.
     */
    private boolean isReal = false;    //是否选取

    /**
     * Local copy of the shared action list. Replays walk it in order so later entries paint over
     * earlier ones, and selection hit-tests use the mRectF each replay leaves on the entries.
     */
    private ArrayList<TL_PadAction> mFilesData = new ArrayList<>();  //画布数据
    private LaserPenBean mLaserPenBean = null;      //激光笔
    private WhiteBoardView mWhiteBoard;

    private OnTextEventListener onTextEventListener;

    /**
     * Only a change in size does anything. The buffer is recreated empty and m_rcBK is reset to
     * the new size, but no replay is posted, so the layer stays blank until the next
     * updatePaintData or local redraw.
     */
    public void setDrawSize(int wid, int hid) {
        if (m_nOldWidth != wid || m_nOldHeight != hid) {
            m_nOldWidth = wid;
            m_nOldHeight = hid;

            initBuffer();
            m_rcBK.left = 0;
            m_rcBK.top = 0;
            m_rcBK.right = m_nOldWidth;
            m_rcBK.bottom = m_nOldHeight;

            postInvalidate();
        }
    }

    public PaintPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PaintPad(Context context) {

        this(context, null);
        init();
    }

    public PaintPad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();

    }

    /**
     * One Paint object is shared by every draw call, so resetPaint and getArrowPath reset it
     * before each action to avoid carrying over style, alpha or xfermode.
     */
    private void init() {
        setFocusable(false);
        mPaint = new Paint();

        mXferModeDraw = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        mXferModeClear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * Shapes currently selected: the entries of mFilesData whose isDrag is true. getoffsetData,
     * getchooseEvent and the drag code read this list.
     */
    private ArrayList<TL_PadAction> moveData = new ArrayList<>();

    /**
     * Dashed outline of 10 px drawn and 6 px skipped, used for every selection rectangle.
     */
    private PathEffect pathEffect = new DashPathEffect(new float[]{10, 6}, 0);
    private String selfID;
    //选择画笔
    private boolean mDrawChoose = false;
    /**
     * mMultiDrawChoose is set when a press lands inside an existing selection box, and mDrawChoose
     * when a press picks one shape. mOffsetMove records whether the finger moved at all, which
     * decides whether an offset event is sent on release.
     */
    private boolean mMultiDrawChoose = false; //是否点击多个画笔
    private boolean mOffsetMove = false;
    /**
     * 主线程
     */
    private Handler mHandler = new Handler();
    /**
     * The Handler is bound to the looper of the thread that builds the view. Replays are posted to
     * it so they run after the current touch or update call. onDetachedFromWindow sets it to null,
     * which makes every later post be skipped.
     */
    private OnPaintPadActionUp mPaintPadActionUp;
    private OnEditTextInputControl mEditTextInputControl;
    private String mVirtualWbId;
    private ShareDoc mShareDoc;

    /**
     * Press position of the pending text box. The value 0,0 means no box is pending, which
     * setCompleteText checks before it commits any text.
     */
    private float textX = 0;
    private float textY = 0;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setmPaintPadActionUp(OnPaintPadActionUp mPaintPadActionUp) {
        this.mPaintPadActionUp = mPaintPadActionUp;
    }

    /**
     * Drops the old buffer first, so a zero or negative size leaves both fields null instead of
     * holding a bitmap of the wrong size.
     */
    private void initBuffer() {
        mBufferBitmap = null;
        mBufferCanvas = null;
        if (m_nOldWidth > 0 && m_nOldHeight > 0) {
            mBufferBitmap = Bitmap.createBitmap(m_nOldWidth, m_nOldHeight, Bitmap.Config.ARGB_4444);
            mBufferCanvas = new Canvas(mBufferBitmap);
        }
    }

    //绘制缓存内容、当前画笔和激光笔
    @Override
    public void onDraw(Canvas cvs) {
        if (isInEditMode()) {
            return;
        }
        // Layering order: committed buffer, then the live preview only while isReal is set, then
        // the laser dot on top.
        if (mBufferBitmap != null && cvs != null) {
            cvs.drawBitmap(mBufferBitmap, 0, 0, null);
        }
        if (m_tl_CurrentPadAction != null && isReal && cvs != null) {
            PaintPadAction(m_tl_CurrentPadAction, cvs);
        }
        if (mLaserPenBean != null && cvs != null) {
            PaintLaser(mLaserPenBean, cvs);
        }
    }

    //清除画布
    public void clearPaint() {
        // Erases the buffer but requests no redraw, so the screen changes only at the next
        // invalidate.
        if (mBufferBitmap == null) return;
        mBufferBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * 画布清除重绘回调
     */
    Runnable mRemoteRunnable = new Runnable() {
        // Posted by updatePaintData. Besides replaying, it rebuilds the selection box from the
        // isDrag flags carried by the incoming data.
        @Override
        public void run() {
            PaintActionss();
        }
    };

    Runnable mLocalRunnable = new Runnable() {
        // Posted by local changes such as tool switches and drags, where the selection box is
        // already kept up to date by the touch code.
        @Override
        public void run() {
            localPaintActions();
        }
    };

    /**
     * 设置父类view
     *
     * @param parentView WhiteBoardView
     */
    public void setWhiteBoardView(WhiteBoardView parentView) {
        mWhiteBoard = parentView;
    }

    /**
     * 设置课件ID
     *
     * @param virtualWbId String
     */
    public void setVirtualWbId(String virtualWbId) {
        this.mVirtualWbId = virtualWbId;
    }

    public void setOnTextEventListener(OnTextEventListener listener) {
        onTextEventListener = listener;
    }

    public interface PaintPadMoveInterface {
        /**
         * Receives the total distance from the press point, not the step since the last event,
         * because toMove never moves downX and downY.
         */
        void onTouchMove(float moveX, float moveY);
    }

    private PaintPadMoveInterface mPaintPadMoveInterface;

    public void setPaintPadMoveInterface(PaintPadMoveInterface paintPadMoveInterface) {
        mPaintPadMoveInterface = paintPadMoveInterface;
    }

    /**
     * 注册输入文本框输入监听
     *
     * @param mEditTextInputControl OnEditTextInputControl
     */
    public void setmEditTextInputControl(OnEditTextInputControl mEditTextInputControl) {
        this.mEditTextInputControl = mEditTextInputControl;
    }

    /**
     * 加入公共画板数据
     *
     * @param filesData ArrayList<TL_PadAction>
     */
    public void updatePaintData(ArrayList<TL_PadAction> filesData) {
        //未设置显示大小暂不执行
        if (m_nOldWidth == -1 || m_nOldHeight == -1) {
            return;
        }
        // Entries are copied by reference into this view's own list. A null argument simply
        // empties the board.
        mFilesData.clear();
        if (filesData != null)
            mFilesData.addAll(filesData);
        if (mHandler != null) {
            // The replay runs later on the Handler thread. A detached view has no Handler and
            // skips it.
            mHandler.post(mRemoteRunnable);
        }
    }

    /**
     * 更新当前操作对象
     *
     * @param shareDoc ShareDoc
     */
    public void updateShareDoc(ShareDoc shareDoc) {
        mShareDoc = shareDoc;
    }

    /**
     * 设置自由拖动
     *
     * @param move boolean
     */
    public void setMove(boolean move) {
        isMove = move;
    }

    /**
     * 设置画笔
     *
     * @param toolsType ToolsType
     */
    public void setToolsType(ToolsType toolsType) {
        this.m_nActionMode = toolsType;
        // Hollow shapes and nitePen draw unfilled. nitePen's unfilled state also lowers its alpha
        // in PaintPadAction.
        switch (toolsType) {
            case nitePen:
            case circle_hollow:
            case rectangle_hollow:
                m_bActionfill = false;
                break;
            default:
                m_bActionfill = true;
                break;
        }
        //非文本模式
        if (m_nActionMode != ToolsType.text) {
            //重置文本
            setCompleteText("");
        }
        // Leaving select mode, detected through mCurrent_nActionMode, clears every drag flag and
        // the selection box and redraws without the dashed outlines. Every tool other than select
        // tells the listener that no shape is selected.
        if (toolsType != ToolsType.select) {
            if (mFilesData.size() > 0 && mCurrent_nActionMode == ToolsType.select) {
                resetData(mFilesData);
                moveData.clear();
                m_tl_CurrentPadAction = null;
                if (mHandler != null) {
                    mHandler.post(mLocalRunnable);
                }
            }
            if (mPaintPadActionUp != null) {
                mPaintPadActionUp.drawSelectBrush(false);
            }
        }
        mCurrent_nActionMode = toolsType;

    }

    /**
     * 重置选择
     *
     * @param mFilesData ArrayList<TL_PadAction>
     */
    private void resetData(ArrayList<TL_PadAction> mFilesData) {
        // Clears the selection mark on each entry. The dashed outline then disappears at the next
        // replay.
        for (TL_PadAction tl : mFilesData) {
            tl.isDrag = false;
        }
    }

    /**
     * 画笔大小
     *
     * @param penSize int
     */
    public void setToolsSize(int penSize) {
        // Clamped to 1..100. For example, -5 becomes 1 and 250 becomes 100.
        this.m_nPenWidth = penSize;
        if (penSize <= 0) this.m_nPenWidth = 1;
        if (penSize >= 100) this.m_nPenWidth = 100;
    }

    /**
     * 画笔颜色
     *
     * @param pencolor int 颜色
     */
    public void setToolsColor(int pencolor) {
        this.m_nPenColor = pencolor;
    }

    /**
     * 释放内存
     */
    @Override
    protected void onDetachedFromWindow() {
        // Removing both runnables stops queued replays. Setting the Handler to null makes the
        // mHandler != null checks skip any later post.
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRemoteRunnable);
            mHandler.removeCallbacks(mLocalRunnable);
        }
        mHandler = null;
    }

    /**
     * 删除图片
     */
    public void releasePicture() {
        // Frees the pixel memory. onBufferDraw and both replay methods call initBuffer when they
        // find the field null.
        if (mBufferBitmap != null && !mBufferBitmap.isRecycled()) {
            mBufferBitmap.recycle();
            mBufferBitmap = null;
        }
    }

    /**
     * 绘制画笔，划线过程中stroke=true
     *
     * @param tl_PadAction 数据
     * @param stroke       是否划线过程
     */
    public void onBufferDraw(TL_PadAction tl_PadAction, boolean stroke) {
        // When stroke is true, the action only becomes the live preview painted by onDraw. When
        // false, it is painted permanently into the buffer. Either way a redraw is requested.
        if (mBufferBitmap == null) {
            initBuffer();
        }
        isReal = stroke;
        //标记是否划线
        if (tl_PadAction != null && !stroke) {
            PaintPadAction(tl_PadAction, mBufferCanvas);
        }

        postInvalidate();
    }

    /**
     * Clears the buffer and repaints every entry. It is synchronized because it can run from the
     * Handler and from other callers in the same view.
     */
    synchronized void localPaintActions() {
        if (mBufferBitmap == null) {
            initBuffer();
        }
        //清除当前画板内容
        mBufferBitmap.eraseColor(Color.TRANSPARENT);
        if (mFilesData.size() > 0) {
            for (int i = 0; i < mFilesData.size(); i++) {
                if (mBufferBitmap == null || mBufferCanvas == null) break;
                // With a virtual board id set, only base data and entries belonging to that board
                // are painted. Without one, every entry is painted.
                if (!TextUtils.isEmpty(mVirtualWbId)) {
                    if (mFilesData.get(i).isBaseData || mVirtualWbId.equals(mFilesData.get(i).virtualWbId)) {
                        PaintPadAction(mFilesData.get(i), mBufferCanvas);
                    }
                } else {
                    PaintPadAction(mFilesData.get(i), mBufferCanvas);
                }
            }
        }
        postInvalidate();
    }


    /**
     * Replay used for remote updates. It also rebuilds the selection box as the union of the
     * current mRectF of each entry still marked isDrag, so the box follows shapes moved by others.
     */
    void PaintActionss() {
        if (mBufferBitmap == null) {
            initBuffer();
        }
        //清除当前画板内容
        mBufferBitmap.eraseColor(Color.TRANSPARENT);
        // The old box is emptied first so the union below starts from the current positions only.
        if (m_tl_CurrentPadAction != null)
            m_tl_CurrentPadAction.mRectF.setEmpty();
        if (mFilesData.size() > 0) {
            for (int i = 0; i < mFilesData.size(); i++) {
                if (mBufferBitmap == null || mBufferCanvas == null) break;
                if (!TextUtils.isEmpty(mVirtualWbId)) {
                    if (mFilesData.get(i).isBaseData || mVirtualWbId.equals(mFilesData.get(i).virtualWbId)) {
                        PaintPadAction(mFilesData.get(i), mBufferCanvas);
                        // mTouch = 1 marks the box as settled, so PaintPadAction draws it with a
                        // transparent fill instead of the grey drag fill.
                        if (m_tl_CurrentPadAction != null && mFilesData.get(i).isDrag) {
                            m_tl_CurrentPadAction.mRectF.union(mFilesData.get(i).mRectF);
                            m_tl_CurrentPadAction.mTouch = 1;
                        }
                    }
                } else {
                    PaintPadAction(mFilesData.get(i), mBufferCanvas);
                    if (m_tl_CurrentPadAction != null && mFilesData.get(i).isDrag) {
                        m_tl_CurrentPadAction.mRectF.union(mFilesData.get(i).mRectF);
                        m_tl_CurrentPadAction.mTouch = 1;
                    }
                }
            }
            //选择为空
            if (m_tl_CurrentPadAction != null && m_tl_CurrentPadAction.mRectF.isEmpty())
                m_tl_CurrentPadAction = null;
            else if (m_tl_CurrentPadAction != null) {
                // If no marked shape remains, the selection is dropped. Otherwise the box is
                // padded by 1 px on each side so its outline does not sit on the shapes' edges.
                m_tl_CurrentPadAction.mRectF.left += -1;
                m_tl_CurrentPadAction.mRectF.top += -1;
                m_tl_CurrentPadAction.mRectF.right += 1;
                m_tl_CurrentPadAction.mRectF.bottom += 1;
            }
        }

        postInvalidate();
    }

    //画红圈
    private RadialGradient radialGradient;

    private void PaintLaser(LaserPenBean mLaserPenBean, Canvas cvs) {
        // Position is given in percent of the board, and 0,0 is treated as no pointer.
        if (mLaserPenBean.left == 0 && mLaserPenBean.top == 0) return;
        Paint linePaint = new Paint();
        linePaint.setStrokeJoin(Paint.Join.ROUND); //接合处平滑
        linePaint.setStrokeCap(Paint.Cap.ROUND); //笔触圆滑
        // Percent to pixels, for example on a 1280x720 board: left 50 gives 12.8 * 50 = 640 and
        // top 25 gives 7.2 * 25 = 180.
        float x = (float) ((m_rcBK.width() / 100) * mLaserPenBean.left + m_rcBK.left);
        float y = (float) ((m_rcBK.height() / 100) * mLaserPenBean.top + m_rcBK.top);
        // Circle of radius 20 px whose gradient has a white centre and increasingly transparent
        // outer stops.
        radialGradient =
                new RadialGradient(x, y, 20,
                        new int[]{Color.WHITE, Color.WHITE, Color.parseColor("#A6FF0000"),
                                Color.parseColor("#80FF0000"), Color.parseColor("#40FF0000"),
                                Color.parseColor("#0DFF0000")},
                        null, Shader.TileMode.CLAMP);
        linePaint.setShader(radialGradient);
        cvs.drawCircle(x, y, 20, linePaint);
    }

    /**
     * 处理操作画笔
     *
     * @param tl_pa TL_PadAction
     * @param cvs   Canvas
     */
    void PaintPadAction(TL_PadAction tl_pa, Canvas cvs) {
        // Paints one action onto the given canvas and refreshes its bounds: defaulttRectF for the
        // undragged position and mRectF for the position after the drag offset. New local actions
        // are reported to OnPaintPadActionUp once, when isNew is set and inList is not.
        if (tl_pa.nActionMode == null) return;
        // Entries whose eventType is clearAll or move_event are events and not shapes, so they
        // draw nothing.
        if (!TextUtils.isEmpty(tl_pa.eventType)) {
            if (tl_pa.eventType.equals("clearAll") || tl_pa.eventType.equals("move_event")) {
                return;
            }
        }
        switch (tl_pa.nActionMode) {
            case line: {
                // Rebuilds alActionPoint from the stored logical points. The action is skipped
                // when there are no points or when an in-progress shape has no end point yet.
                if (UnWhithXYLine(tl_pa) == null) return;
                PointF ptStart = null, ptstop = null;
                if (tl_pa.alActionPoint.size() == 2) {
                    ptStart = unRelativePoint(tl_pa.alActionPoint.get(0));
                    ptstop = unRelativePoint(tl_pa.alActionPoint.get(1));
                }

                if (ptStart != null && ptstop != null) {

                    resetPaint(tl_pa);

                    tl_pa.mPath.reset();
                    tl_pa.mPath.moveTo(ptStart.x, ptStart.y);
                    tl_pa.mPath.lineTo(ptstop.x, ptstop.y);

                    // Bounds are measured before the drag offset is applied, for defaulttRectF,
                    // and again after, for mRectF. getoffsetData sends the difference as the move.
                    getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.defaulttRectF);
                    tl_pa.mPath.offset(offsetPaintX(tl_pa), offsetPaintY(tl_pa));
                    cvs.drawPath(tl_pa.mPath, mPaint);
                    getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.mRectF);

                    // Selected shapes get a 2 px dashed outline around their current bounds.
                    if (tl_pa.isDrag) {
                        mPaint.setStrokeWidth(2);
                        mPaint.setPathEffect(pathEffect);
                        cvs.drawRect(tl_pa.mRectF, mPaint);
                    }
                    // Clearing isNew here means the end-point callback fires only on the first
                    // paint of a new local action, not on later replays.
                    if (mPaintPadActionUp != null && tl_pa.isNew && !tl_pa.inList) {
                        tl_pa.isNew = false;
                        mPaintPadActionUp.drawActionUp(ptstop, tl_pa.fromID);
                    }
                }


            }
            break;
            case markerPen:
            case nitePen: {
                resetPaint(tl_pa);
                // Unfilled pens, which are nitePen actions from setToolsType, are drawn at alpha
                // 80 out of 255 whatever alpha their colour holds.
                if (!tl_pa.bIsFill)
                    mPaint.setAlpha(80);
                // Freehand points are stored in logical units, so they are converted back to
                // fractions on each paint and the stroke follows the current board size.
                tl_pa.alActionPoint.clear();
                for (int i = 0; i < tl_pa.points.size(); i++) {
                    tl_pa.alActionPoint.add(UnWhithXYLinePath(tl_pa.points.get(i)));
                }
                int nSize = tl_pa.alActionPoint.size();
                tl_pa.mPath.reset();
                // Two or fewer points draw a zero-length segment, which the round cap shows as a
                // dot at the first point. Longer strokes are smoothed by getMarkPenPath.
                if (nSize <= 2) {
                    PointF pointF = unRelativePoint(tl_pa.alActionPoint.get(0));
                    tl_pa.mPath.moveTo(pointF.x, pointF.y);
                    tl_pa.mPath.lineTo(pointF.x, pointF.y);
                } else {
                    getMarkPenPath(tl_pa);
                }
                getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.defaulttRectF);
                tl_pa.mPath.offset(offsetPaintX(tl_pa), offsetPaintY(tl_pa));
                cvs.drawPath(tl_pa.mPath, mPaint);
                getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.mRectF);

                if (tl_pa.isDrag) {
                    mPaint.setStrokeWidth(2);
                    mPaint.setAlpha(255);
                    mPaint.setPathEffect(pathEffect);
                    cvs.drawRect(tl_pa.mRectF, mPaint);
                }
                if (mPaintPadActionUp != null && tl_pa.isNew && !tl_pa.inList) {
                    tl_pa.isNew = false;
                    // Reports the last stored point, converted from logical units back to view
                    // pixels.
                    PointF pointF = unRelativePoint(UnWhithXYLinePath(tl_pa.points.get(tl_pa.points.size() - 1)));
                    mPaintPadActionUp.drawActionUp(new PointF(pointF.x, pointF.y), tl_pa.fromID);

                }
            }
            break;
            case eraser: {
                resetPaint(tl_pa);
                // With CLEAR, the eraser path turns buffer pixels transparent wherever it passes,
                // including pixels of other actions.
                mPaint.setXfermode(mXferModeClear);
                tl_pa.alActionPoint.clear();
                for (int i = 0; i < tl_pa.points.size(); i++) {
                    tl_pa.alActionPoint.add(UnWhithXYLinePath(tl_pa.points.get(i)));
                }
                int nSize = tl_pa.alActionPoint.size();
                tl_pa.mPath.reset();
                if (nSize <= 2) {
                    PointF pointF = unRelativePoint(tl_pa.alActionPoint.get(0));
                    tl_pa.mPath.moveTo(pointF.x, pointF.y);
                    tl_pa.mPath.lineTo(pointF.x, pointF.y);
                } else {
                    getMarkPenPath(tl_pa);
                }
                getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.defaulttRectF);
                tl_pa.mPath.offset(offsetPaintX(tl_pa), offsetPaintY(tl_pa));
                cvs.drawPath(tl_pa.mPath, mPaint);
                getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.mRectF);
                if (tl_pa.isDrag) {
                    // The paint is reset before drawing the selection outline so that CLEAR mode
                    // is not applied to the dashed rectangle.
                    resetPaint(tl_pa);
                    mPaint.setStrokeWidth(2);
                    mPaint.setAlpha(255);
                    mPaint.setPathEffect(pathEffect);
                    cvs.drawRect(tl_pa.mRectF, mPaint);
                }
            }
            break;
            case circle_solid:
            case circle_hollow:
            case rectangle_hollow:
            case rectangle_solid: {
                if (UnWhithXYLine(tl_pa) == null) return;
                PointF ptStart = null, ptstop = null;
                if (tl_pa.alActionPoint.size() == 2) {
                    ptStart = unRelativePoint(tl_pa.alActionPoint.get(0));
                    ptstop = unRelativePoint(tl_pa.alActionPoint.get(1));
                }

                if (ptStart != null && ptstop != null) {
                    resetPaint(tl_pa);
                    if (tl_pa.bIsFill)
                        mPaint.setStyle(Paint.Style.FILL);
                    tl_pa.mPath.reset();
                    // Start and end at the same point draw a dot, avoiding an empty oval or
                    // rectangle.
                    if (ptStart.x == ptstop.x && ptStart.y == ptstop.y) {
                        tl_pa.mPath.moveTo(ptStart.x, ptStart.y);
                        tl_pa.mPath.lineTo(ptStart.x, ptStart.y);
                    } else {
                        // Min and max order the corners, so a shape dragged up or left gets the
                        // same bounds as one dragged down and right.
                        ovalrect.setEmpty();
                        ovalrect.left = Math.min(ptStart.x, ptstop.x);
                        ovalrect.top = Math.min(ptStart.y, ptstop.y);
                        ovalrect.right = Math.max(ptStart.x, ptstop.x);
                        ovalrect.bottom = Math.max(ptStart.y, ptstop.y);
                        if (tl_pa.nActionMode == ToolsType.circle_hollow || tl_pa.nActionMode == ToolsType.circle_solid) {
                            tl_pa.mPath.addOval(ovalrect, Path.Direction.CW);
                        } else {
                            tl_pa.mPath.addRect(ovalrect, Path.Direction.CW);
                        }
                    }

                    getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.defaulttRectF);
                    tl_pa.mPath.offset(offsetPaintX(tl_pa), offsetPaintY(tl_pa));
                    cvs.drawPath(tl_pa.mPath, mPaint);
                    getAreaFromPath(tl_pa.mPath, tl_pa.nPenWidth, tl_pa.mRectF);

                    if (tl_pa.isDrag) {
                        mPaint.setStrokeWidth(2);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setPathEffect(pathEffect);
                        cvs.drawRect(tl_pa.mRectF, mPaint);
                    }
                    // Reports the corner made of the end's x and the start's y.
                    if (mPaintPadActionUp != null && tl_pa.isNew && !tl_pa.inList) {
                        PointF sendPf = new PointF();
                        sendPf.x = ptstop.x;
                        sendPf.y = ptStart.y;
                        tl_pa.isNew = false;
                        mPaintPadActionUp.drawActionUp(sendPf, tl_pa.fromID);
                    }
                }


            }
            break;
            case text: {
                if (UnWhithXYText(tl_pa) == null) return;
                TextPaint textPaint = new TextPaint();
                textPaint.setColor(tl_pa.nPenColor);
                // nPenWidth is used as the text size in logical units, divided by penWidthRatio to
                // get pixels.
                textPaint.setTextSize(tl_pa.nPenWidth / penWidthRatio());
                PointF ptStart = unRelativePoint(tl_pa.alActionPoint.get(0));
                cvs.save();
                if (ptStart == null) return;
                StaticLayout layout;
                // Wrap width: forcedWidth scaled to pixels when set, otherwise the room from the
                // start x to the right edge. If the start lies beyond the canvas width, the full
                // canvas width is used.
                if (cvs.getWidth() > ptStart.x) {
                    if (tl_pa.forcedWidth > 0) {
                        layout = new StaticLayout(tl_pa.sText, textPaint, (int) (tl_pa.forcedWidth / penWidthRatio()), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    } else {
                        layout = new StaticLayout(tl_pa.sText, textPaint, (int) (cvs.getWidth() - ptStart.x), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                    }
                } else {
                    layout = new StaticLayout(tl_pa.sText, textPaint, cvs.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

                }
                // Text is drawn by moving the canvas origin to start plus drag offset. save and
                // restore keep that translation off later actions on the same canvas.
                float x = offsetPaintX(tl_pa);
                float y = offsetPaintY(tl_pa);

                cvs.translate(ptStart.x + x, ptStart.y + y);
                layout.draw(cvs);
                cvs.restore();
                //计算范围
                if (tl_pa.mRectF == null) {
                    tl_pa.mRectF = new RectF();
                }
                tl_pa.mRectF.setEmpty();
                tl_pa.defaulttRectF.setEmpty();
                // Bounds run from 1 px before the start to 1 px past the laid-out height. They are
                // kept in both rectangles before the drag offset is added to mRectF.
                tl_pa.defaulttRectF.left = tl_pa.mRectF.left = ptStart.x - 1;
                tl_pa.defaulttRectF.top = tl_pa.mRectF.top = ptStart.y - 1;
                tl_pa.defaulttRectF.bottom = tl_pa.mRectF.bottom = ptStart.y + layout.getHeight() + 1;
                float width = textPaint.measureText(tl_pa.sText);
                // If the single-line width exceeds the wrap width, the text wrapped and the layout
                // width bounds it. Otherwise the measured width plus 1 px is used.
                if (width > layout.getWidth()) {
                    tl_pa.defaulttRectF.right = tl_pa.mRectF.right = ptStart.x + layout.getWidth() - 1;
                } else {
                    tl_pa.defaulttRectF.right = tl_pa.mRectF.right = ptStart.x + width + 1;
                }

                tl_pa.mRectF.left += x;
                tl_pa.mRectF.top += y;
                tl_pa.mRectF.right += x;
                tl_pa.mRectF.bottom += y;

                if (tl_pa.isDrag) {
                    resetPaint(tl_pa);
                    mPaint.setStrokeWidth(2);
                    mPaint.setPathEffect(pathEffect);
                    cvs.drawRect(tl_pa.mRectF, mPaint);
                }
                if (mPaintPadActionUp != null && tl_pa.isNew && !tl_pa.inList) {
                    tl_pa.isNew = false;
                    mPaintPadActionUp.drawActionUp(ptStart, tl_pa.fromID);
                }
            }
            break;
            case arrowLine: {
                if (UnWhithXYLine(tl_pa) == null) return;
                PointF ptStart = null, ptstop = null;
                if (tl_pa.alActionPoint.size() == 2) {
                    ptStart = unRelativePoint(tl_pa.alActionPoint.get(0));
                    ptstop = unRelativePoint(tl_pa.alActionPoint.get(1));
                }

                if (ptStart != null && ptstop != null) {
                    // getArrowPath builds, draws and measures the arrow itself. The branch only
                    // adds the selection outline and the end-point callback.
                    getArrowPath(cvs, ptStart, ptstop, tl_pa);
                    if (tl_pa.isDrag) {
                        resetPaint(tl_pa);
                        mPaint.setStrokeWidth(2);
                        mPaint.setPathEffect(pathEffect);
                        cvs.drawRect(tl_pa.mRectF, mPaint);
                    }
                    if (mPaintPadActionUp != null && tl_pa.isNew && !tl_pa.inList) {
                        tl_pa.isNew = false;
                        mPaintPadActionUp.drawActionUp(ptstop, tl_pa.fromID);
                    }
                }


            }
            break;
            case select: {
                resetPaint(tl_pa);
                mPaint.setStyle(Paint.Style.FILL);
                // A settled box (mTouch 1) has a transparent fill. A box still being dragged gets
                // a translucent dark fill. Both get a dashed border in the action colour.
                if (tl_pa.mTouch == 1) {
                    mPaint.setColor(Color.TRANSPARENT);
                } else {
                    mPaint.setColor(Color.parseColor("#40000000"));
                }
                cvs.drawRect(tl_pa.mRectF, mPaint);
                mPaint.setStrokeWidth(2);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(tl_pa.nPenColor);
                mPaint.setPathEffect(pathEffect);
                cvs.drawRect(tl_pa.mRectF, mPaint);

            }
            break;
            default:

                break;
        }
    }

    //重置画笔
    private void resetPaint(TL_PadAction tl_pa) {
        // Common stroke setup taken from the action, with the stored logical width turned into
        // pixels through penWidthRatio.
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(tl_pa.nPenColor);
        mPaint.setStrokeWidth(tl_pa.nPenWidth / penWidthRatio());//正常画笔宽度
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    /**
     * 实际画笔比例
     *
     * @return float 宽度
     */
    public float penWidthRatio() {
        // Ratio of logical width to board pixel width. On a 1280x720 board the logical width is
        // 960 / 720 * 1280 = 1706.67, so the ratio is 1.333 and 6 logical units draw 4.5 px wide.
        float hight = 960;
        float width = (hight / m_nOldHeight) * m_nOldWidth;
        return width / m_rcBK.width();
    }


    //划线移动转换
    private PointF UnWhithXYLinePath(PointF pointF) {
        // Logical units to 0..1 fractions. On a 1280x720 board, (853.33, 480) becomes (0.5, 0.5).
        double hight = 960;
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        PointF point1 = new PointF();
        float x = pointF.x;
        point1.x = (float) (x / width);
        float y = pointF.y;
        point1.y = (float) (y / hight);
        return point1;
    }

    /**
     * 统一坐标转换
     *
     * @param tl_pa 数据
     * @return String
     */
    private String UnWhithXYLine(TL_PadAction tl_pa) {
        // For shapes, the second stored point is a delta from the first, so the end fraction is
        // (start + delta) / size. Lines, arrows and text store absolute points. Returns null when
        // the end is not yet known, and callers skip drawing.
        if (tl_pa.points.size() == 0) return null;
        tl_pa.alActionPoint.clear();

        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        PointF ptStart = null, ptstop = null;
        if (tl_pa.points.size() == 2) {
            ptStart = tl_pa.points.get(0);
            ptstop = tl_pa.points.get(1);
        } else if (tl_pa.points.size() == 1) {
            ptStart = tl_pa.points.get(0);
            if (tl_pa.ptSizingEndPointf == null) return null;
            ptstop = tl_pa.ptSizingEndPointf;
        }

        if (ptStart != null && ptstop != null) {
            if (tl_pa.nActionMode == ToolsType.rectangle_hollow || tl_pa.nActionMode == ToolsType.rectangle_solid || tl_pa.nActionMode == ToolsType.circle_hollow || tl_pa.nActionMode == ToolsType.circle_solid) {
                PointF point1 = new PointF();
                PointF point2 = new PointF();
                point1.x = (float) (ptStart.x / width);
                point1.y = (float) (ptStart.y / hight);
                // Example on a 1280x720 board: start (426.67, 240) with delta (426.67, 240) gives
                // the end (853.33 / 1706.67, 480 / 960) = (0.5, 0.5).
                float v = (ptstop.x + ptStart.x);
                point2.x = (float) (v / width);
                float v1 = (ptstop.y + ptStart.y);
                point2.y = (float) (v1 / hight);
                tl_pa.alActionPoint.add(point1);
                tl_pa.alActionPoint.add(point2);
            } else if (tl_pa.nActionMode == ToolsType.text) {
                PointF point1 = new PointF();
                point1.x = (float) (ptStart.x / width);
                point1.y = (float) (ptStart.y / hight);
                tl_pa.alActionPoint.add(point1);
            } else {
                PointF point1 = new PointF();
                PointF point2 = new PointF();
                point1.x = (float) (ptStart.x / width);
                point1.y = (float) (ptStart.y / hight);
                point2.x = (float) (ptstop.x / width);
                point2.y = (float) (ptstop.y / hight);
                tl_pa.alActionPoint.add(point1);
                tl_pa.alActionPoint.add(point2);
            }
            return "success";
        }
        return null;
    }

    /**
     * 文本坐标转换
     *
     * @param tl_pa 数据
     * @return String
     */
    private String UnWhithXYText(TL_PadAction tl_pa) {
        // Text keeps a single anchor. When points holds exactly one entry it is converted to
        // fractions, and it becomes the only element of alActionPoint.
        if (tl_pa.points.size() == 0) return null;
        tl_pa.alActionPoint.clear();

        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        PointF ptStart = new PointF();
        if (tl_pa.points.size() == 1) {
            ptStart = tl_pa.points.get(0);
        }
        if (tl_pa.nActionMode == ToolsType.text) {
            PointF point1 = new PointF();
            point1.x = (float) (ptStart.x / width);
            point1.y = (float) (ptStart.y / hight);
            tl_pa.alActionPoint.add(point1);
        }
        return "success";
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    //显示文本框
    public void insertText(float x, float y) {
        // Remembers the press point for setCompleteText and asks the input control to show an edit
        // box there. The suggested text size is 60% of the pen size converted to pixels.
        this.textX = x;
        this.textY = y;
        if (mEditTextInputControl != null) {
            double penwidth = m_nPenWidth * 60.0 / 100.0 / penWidthRatio();
            mEditTextInputControl.showTextInput(x, y, (int) penwidth, m_nPenColor);
            if (onTextEventListener != null) {
                onTextEventListener.onInputText();
            }
        }
    }

    //输入文本
    public void setInputText(String text) {
        if (mEditTextInputControl != null) {
            mEditTextInputControl.changeTextInput(text);
        }
    }

    //文本编辑完毕
    public void setCompleteText(String text) {
        // Text is committed only in text mode, with a pending press point and non-empty text. The
        // pending point and edit box are cleared in every case, which setToolsType relies on when
        // leaving text mode.
        if (m_nActionMode == ToolsType.text) {
            if ((textX != 0 || textY != 0) && !TextUtils.isEmpty(text)) {
                onInsertText(text, textX, textY);
            }
        }
        textX = 0;
        textY = 0;
        if (mEditTextInputControl != null) {
            mEditTextInputControl.removeEditText();
        }
    }

    //画布插入文字
    public void onInsertText(String strtext, float x, float y) {

        // Builds a text action at the remembered point in the same way initTL_PadAction builds
        // strokes, paints it into the buffer, sends it as kind 1 and then drops it as the current
        // action.
        m_tl_CurrentPadAction = new TL_PadAction();
        UUID = Tools.getUUID();
        //关联白板
        m_tl_CurrentPadAction.whiteboardID = mShareDoc.getSourceInstanceId();
        m_tl_CurrentPadAction.nDocID = mShareDoc.getFileid();
        m_tl_CurrentPadAction.nPage = String.valueOf(mShareDoc.getCurrentPage());
        m_tl_CurrentPadAction.fromID = GardaVexRoomManage.getInstance().getMySelfId();
        // The id joins a fresh UUID, a fixed marker, the document id and the page number, so it is
        // tied to the page it was drawn on.
        m_tl_CurrentPadAction.id = UUID + "###_SharpsChange_" + m_tl_CurrentPadAction.nDocID + "_" + m_tl_CurrentPadAction.nPage;
        m_tl_CurrentPadAction.nActionMode = ToolsType.text;
        double penwidth = m_nPenWidth;
        m_tl_CurrentPadAction.nPenWidth = (int) penwidth;
        m_tl_CurrentPadAction.nPenColor = m_nPenColor;
        m_tl_CurrentPadAction.bIsFill = m_bActionfill;

        m_tl_CurrentPadAction.alActionPoint = new ArrayList<>();
        m_tl_CurrentPadAction.alActionPoint.add(relativePoint(x, y));
        WhithXY(m_tl_CurrentPadAction, relativePoint(x, y));
        m_tl_CurrentPadAction.sText = strtext;
        // Given the next sequence number after the kit's latest one, so it orders after actions
        // already known.
        m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.mSeq + 1;
        onBufferDraw(m_tl_CurrentPadAction, false);
        if (m_iSync != null) {
            m_iSync.SendActions(1, m_tl_CurrentPadAction);
        }

        m_tl_CurrentPadAction = null;

    }

    public void getArrowPath(Canvas cvs, PointF aF, PointF bF, TL_PadAction action) {
        // Arrow head size follows the stroke width: L is a third of it, H is 1.5 L, the head
        // half-angle is atan(L/H) = atan(2/3) and each head side is sqrt(L² + H²) long.
        double L = action.nPenWidth / penWidthRatio() / 3;   // L

        double H = (4.5 * L) / 3.0;

        double awrad = Math.atan(L / (H));// 箭头角度

        double arraow_len = Math.sqrt(L * L + H * H); // 箭头的长度

        double pH = Math.sqrt((bF.x - aF.x) * (bF.x - aF.x) + (bF.y - aF.y) * (bF.y - aF.y));// L2

        // Both terms reduce to H times the unit direction, so the tip sits H pixels beyond bF
        // along the line. For a line from (0,0) to (100,0) with L = 2 and H = 3, the tip is
        // (103,0).
        double x = (H + pH) * (bF.x - aF.x) / pH - (bF.x - aF.x);

        double y = (H + pH) * (bF.y - aF.y) / pH - (bF.y - aF.y);

        float endX = (float) (bF.x + x);
        float endY = (float) (bF.y + y);// 箭头的顶点

        // Rotating the vector from start to tip by plus and minus the half-angle and scaling it to
        // the side length, then stepping back from the tip, gives the two base corners. In the
        // example above they are about (100,-2) and (100,2).
        double[] arrXY_1 = rotateVec(endX - aF.x, endY - aF.y, awrad,
                true, arraow_len);// 求下一个点rotateVec 计算三角形一个点的坐标

        double[] arrXY_2 = rotateVec(endX - aF.x, endY - aF.y, -awrad,
                true, arraow_len);// 旋转另一边终点相对于source的坐标

        double x_3 = endX - arrXY_1[0]; // (x3,y3)是第一端点

        double y_3 = endY - arrXY_1[1];

        double x_4 = endX - arrXY_2[0];

        double y_4 = endY - arrXY_2[1];

        int x3 = (int) x_3;
        int y3 = (int) y_3;
        int x4 = (int) x_4;
        int y4 = (int) y_4;

        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(action.nPenColor);
        mPaint.setStrokeWidth(action.nPenWidth / penWidthRatio());   //正常画笔宽度
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        action.mPath.reset();
        // Shaft from start to bF, then a closed triangle from the tip through both corners. MITER
        // joins keep the triangle corners sharp.
        action.mPath.moveTo(aF.x, aF.y);
        action.mPath.lineTo(bF.x, bF.y);

        action.mPath.moveTo(endX, endY);
        action.mPath.lineTo(x3, y3);
        action.mPath.lineTo(x4, y4);
        action.mPath.close();
        getAreaFromPath(action.mPath, action.nPenWidth, action.defaulttRectF);
        action.mPath.offset(offsetPaintX(action), offsetPaintY(action));
        cvs.drawPath(action.mPath, mPaint);
        getAreaFromPath(action.mPath, action.nPenWidth, action.mRectF);

    }

    //画线箭头计算
    public double[] rotateVec(double px, double py, double ang,
                              boolean isChLen, double newLen) {

        // Standard 2D rotation of (px, py) by ang radians. Only when isChLen is true is the result
        // rescaled to newLen and written to the returned array. getArrowPath always passes true.
        double mathstr[] = new double[2];

        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);

        double vy = px * Math.sin(ang) + py * Math.cos(ang);

        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);

            vx = vx / d * newLen;

            vy = vy / d * newLen;

            mathstr[0] = vx;

            mathstr[1] = vy;

        }

        return mathstr;
    }

    //btndown初始 m_tl_CurrentPadAction 参数保存每个画笔数据
    private void initTL_PadAction(float downX, float downY) {
        //新建画笔
        m_tl_CurrentPadAction = new TL_PadAction();

        // A new UUID is stored on the view for each new action.
        UUID = Tools.getUUID();
        //关联白板
        m_tl_CurrentPadAction.whiteboardID = mShareDoc.getSourceInstanceId();
        m_tl_CurrentPadAction.nDocID = mShareDoc.getFileid();
        m_tl_CurrentPadAction.nPage = String.valueOf(mShareDoc.getCurrentPage());
        m_tl_CurrentPadAction.fromID = GardaVexRoomManage.getInstance().getMySelfId();
        m_tl_CurrentPadAction.nActionMode = m_nActionMode;
        m_tl_CurrentPadAction.id = UUID + "###_SharpsChange_" + m_tl_CurrentPadAction.nDocID + "_" + m_tl_CurrentPadAction.nPage;
        // Stored width is 60% of the pen size, divided by penWidthRatio, and at least 1. For
        // example, size 10 at ratio 1.333 gives 4.5, stored as 4.
        double penwidth = m_nPenWidth * 1.0 * 60.0 / 100.0 / penWidthRatio();
        if (penwidth <= 1) {
            m_tl_CurrentPadAction.nPenWidth = 1;
        } else {
            m_tl_CurrentPadAction.nPenWidth = (int) penwidth;//平板线条60%
        }
        // For nitePen, the chosen colour is rebuilt with alpha 0x50 in front of its RGB parts.
        if (m_nActionMode == ToolsType.nitePen) {
            Integer[] rgb = ColorUtils.RGB(m_nPenColor);
            String argb = ColorUtils.toHexArgb(0x50, rgb[0], rgb[1], rgb[2]);
            m_tl_CurrentPadAction.nPenColor = Color.parseColor(argb);
        } else {
            m_tl_CurrentPadAction.nPenColor = m_nPenColor;
        }

        m_tl_CurrentPadAction.bIsFill = m_bActionfill;
        // The press point is kept both as a fraction in alActionPoint and in logical units in
        // points.
        PointF pointF = relativePoint(downX, downY);
        m_tl_CurrentPadAction.alActionPoint.add(pointF);
        WhithXY(m_tl_CurrentPadAction, pointF);
    }

    /**
     * 触摸线拖动
     *
     * @param moveX float
     * @param moveY float
     * @return boolean
     */
    private boolean toMove(float moveX, float moveY) {
        // Reports the distance from the press point. It always returns true so the gesture stays
        // with this view.
        if (mPaintPadMoveInterface != null) {
            float dx = moveX - downX;
            float dy = moveY - downY;
            mPaintPadMoveInterface.onTouchMove(dx, dy);
        }
        return true;
    }

    /**
     * 相对实际坐标
     *
     * @param xx float
     * @param yy float
     * @return PointF
     */
    public PointF relativePoint(float xx, float yy) {
        // View pixels to 0..1 fractions of the board. On a 1280x720 board, (640,360) becomes
        // (0.5,0.5).
        PointF real = new PointF();
        real.x = (xx - m_rcBK.left) / m_rcBK.width();
        real.y = (yy - m_rcBK.top) / m_rcBK.height();
        return real;
    }

    /**
     * 实际坐标点转视图
     *
     * @param relatAction PointF
     * @return PointF
     */
    public PointF unRelativePoint(PointF relatAction) {
        // Inverse of relativePoint. A null input gives the board origin because the new point
        // starts at 0,0.
        PointF real = new PointF();
        if (relatAction != null) {
            real.x = m_rcBK.left + m_rcBK.width() * (relatAction.x);
            real.y = m_rcBK.top + m_rcBK.height() * (relatAction.y);
        }
        return real;
    }

    /**
     * UP,MOVE计算长度,宽度
     *
     * @param tl_pa    TL_PadAction
     * @param pt_Start PointF
     */
    private void WhithXY(TL_PadAction tl_pa, PointF pt_Start) {
        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        // Converts fractions to logical units and appends them to points. For shapes, every point
        // after the first is stored as its offset from the first. For example, press (426.67,240)
        // and release at fractions (0.5,0.5) store (426.67,240) as the second point.
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        if (tl_pa.nActionMode == ToolsType.rectangle_hollow || tl_pa.nActionMode == ToolsType.rectangle_solid || tl_pa.nActionMode == ToolsType.circle_hollow || tl_pa.nActionMode == ToolsType.circle_solid) {

            if (tl_pa.points.size() != 0) {
                PointF point1 = new PointF();
                PointF point2 = new PointF();
                point1.x = (float) (tl_pa.points.get(0).x / width * width);
                point1.y = (float) (tl_pa.points.get(0).y / hight * hight);
                point2.x = (float) (pt_Start.x * width) - point1.x;
                point2.y = (float) (pt_Start.y * hight) - point1.y;
                tl_pa.points.add(point2);
            } else {
                PointF point1 = new PointF();
                point1.x = (float) (pt_Start.x * width);
                point1.y = (float) (pt_Start.y * hight);
                tl_pa.points.add(point1);
            }

        } else if (tl_pa.nActionMode == ToolsType.text) {
            PointF point1 = new PointF();
            point1.x = (float) (pt_Start.x * width);
            point1.y = (float) (pt_Start.y * hight);
            tl_pa.points.add(point1);
        } else {
            PointF point1 = new PointF();
            point1.x = (float) (pt_Start.x * width);
            point1.y = (float) (pt_Start.y * hight);
            tl_pa.points.add(point1);
        }
    }

    /**
     * 计算拖动area
     *
     * @param sourcePath Path
     * @param penSize    int
     * @param rectF      RectF
     */
    void getAreaFromPath(Path sourcePath, int penSize, RectF rectF) {
        // Bounds of the path widened on each side by half the given width, using integer division:
        // width 5 widens by 2. A null rectangle gets a local object, so the result is lost for the
        // caller.
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.setEmpty();
        sourcePath.computeBounds(rectF, true);
        //取得PATH边界时根据轨迹画笔就算范围
        int offset = penSize / 2;
        rectF.left -= offset;
        rectF.right += offset;
        rectF.top -= offset;
        rectF.bottom += offset;
    }

    /**
     * 计算拖动中的终点
     *
     * @param tl_pa    TL_PadAction
     * @param pt_Start PointF
     */
    private void WhithXYPointF(TL_PadAction tl_pa, PointF pt_Start) {
        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        // Stores the moving end of a line, arrow or shape in ptSizingEndPointf without growing
        // points. Shapes store it as an offset from the first point, matching what WhithXY appends
        // on release.
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;

        if (tl_pa.nActionMode == ToolsType.circle_solid || tl_pa.nActionMode == ToolsType.circle_hollow || tl_pa.nActionMode == ToolsType.rectangle_solid || tl_pa.nActionMode == ToolsType.rectangle_hollow) {
            PointF point1 = new PointF();
            PointF point2 = new PointF();
            point1.x = (float) (tl_pa.points.get(0).x / width * width);
            point1.y = (float) (tl_pa.points.get(0).y / hight * hight);
            point2.x = (float) (pt_Start.x * width) - point1.x;
            point2.y = (float) (pt_Start.y * hight) - point1.y;
            tl_pa.ptSizingEndPointf = point2;
        } else {
            PointF point1 = new PointF();
            point1.x = (float) (pt_Start.x * width);
            point1.y = (float) (pt_Start.y * hight);
            tl_pa.ptSizingEndPointf = point1;
        }
    }

    /**
     * 计算拖动X轴向量
     *
     * @param tl_pa TL_PadAction
     * @return float
     */
    private float offsetPaintX(TL_PadAction tl_pa) {
        // Drag offset from logical units to pixels: on a 1280-wide board, an offset of 13.33 gives
        // 1280 * 13.33 / 1706.67 = 10 px. A zero offset returns 0 directly.
        if (tl_pa.mPointOffset.x == 0) return 0;
        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        //相对宽度转实际宽度
        float offsetStartX = (float) (m_rcBK.left + (m_rcBK.width() * (tl_pa.mPointOffset.x / width)));
        return offsetStartX;
    }

    /**
     * 计算拖动Y轴向量
     *
     * @param tl_pa TL_PadAction
     * @return float
     */
    private float offsetPaintY(TL_PadAction tl_pa) {
        // Same conversion for the vertical offset, with 960 as the logical height.
        if (tl_pa.mPointOffset.y == 0) return 0;
        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        float offsetStartY = (float) (m_rcBK.top + m_rcBK.height() * (tl_pa.mPointOffset.y / hight));
        return offsetStartY;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a tool or a current document, the event goes to the default handling.
        if (m_nActionMode == null || mShareDoc == null) return super.onTouchEvent(event);
        //是否可以移动&缩放
        if (!isCanDraw()) {
            // When drawing is not allowed, the event is consumed with no effect.
            return true;
        }
        // With the default tool on a document that CHDocumentUtil reports as a web view, and
        // courseware handling allowed, returning false lets the event reach views underneath.
        if (m_nActionMode == ToolsType.defaule && CHDocumentUtil.isWebView(mShareDoc) && isCanHandleCourseware()) {
            return false;
        }
        boolean bhandle = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bhandle = OnTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                bhandle = OnTouchMove(event);

                if (bhandle) {
                    // Stops ancestors such as scroll containers from taking over the gesture once
                    // this view handles a move.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                bhandle = OnTouchUp(event);
                break;

        }

        if (bhandle) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * 是否可以画笔操作
     *
     * @return boolean
     */
    private boolean isCanDraw() {
        // Without a parent WhiteBoardView, drawing is never allowed.
        if (mWhiteBoard != null) {
            return mWhiteBoard.isCanDraw();
        }
        return false;
    }

    /**
     * 是否可以操作课件
     *
     * @return boolean
     */
    private boolean isCanHandleCourseware() {
        if (mWhiteBoard != null) {
            return mWhiteBoard.isCanHandleCourseware();
        }
        return false;
    }

    /**
     * Press position in view pixels. Selection drags move it with each step, so it then holds the
     * previous touch point rather than the first.
     */
    private float downX, downY;

    /**
     * 当按下
     *
     * @param event 事件
     */
    public boolean OnTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // Free movement and presses outside the board are consumed without starting an action.
        if (isMove && m_nActionMode == ToolsType.defaule) {
            return true;
        } else if (event.getX() < m_rcBK.left
                || event.getX() > m_rcBK.right
                || event.getY() < m_rcBK.top
                || event.getY() > m_rcBK.bottom) {
            return true;
        }
        switch (m_nActionMode) {
            case markerPen:  //马克笔
            case nitePen:     //荧光笔
            case eraser: {    //橡皮
                initTL_PadAction(downX, downY);
            }
            break;
            case line:  //线条
            case rectangle_hollow: //空心矩形
            case rectangle_solid:   //实心矩形
            case circle_hollow:     //空圆
            case circle_solid: {     //实圆
                initTL_PadAction(downX, downY);
            }
            break;
            case arrowLine: {   //箭头
                initTL_PadAction(downX, downY);
            }
            break;
            case text: {   //文字
                // Text only opens the edit box. The action is created later by setCompleteText.
                insertText(downX, downY);
            }
            break;
            case select: {  //选择
                // In select mode the press decides between moving an existing selection, picking
                // one shape, or starting a selection box.
                downChooseBrush(downX, downY);
            }
            break;
        }
        return true;
    }


    /**
     * 画笔移动操作
     *
     * @param event event
     */
    public boolean OnTouchMove(MotionEvent event) {
        // Free movement sends the total drag distance. Any other tool except defaule updates the
        // action in progress.
        if (isMove && m_nActionMode == ToolsType.defaule) {
            return toMove(event.getX(), event.getY());
        } else if (m_nActionMode != ToolsType.defaule) {
            float moveX = event.getX();
            float moveY = event.getY();
            /*指定模式*/
            switch (m_nActionMode) {
                case markerPen:  //马克笔
                case nitePen:     //荧光笔
                case eraser: {    //橡皮
                    // If the press started no action, for example because it was outside the
                    // board, the stroke starts at the first move point.
                    if (m_tl_CurrentPadAction != null) {
                        PointF point = relativePoint(moveX, moveY);
                        m_tl_CurrentPadAction.alActionPoint.add(point);
                        WhithXY(m_tl_CurrentPadAction, point);
                        // nitePen moves are shown only as the live preview, so its
                        // semi-transparent path is not painted into the buffer again on every
                        // move. Marker and eraser moves paint into the buffer directly.
                        if (m_nActionMode == ToolsType.nitePen) {
                            onBufferDraw(m_tl_CurrentPadAction, true);
                        } else {
                            onBufferDraw(m_tl_CurrentPadAction, false);
                        }
                    } else {
                        initTL_PadAction(moveX, moveY);
                    }
                }
                break;
                case text: {    //文本编辑

                }
                break;
                case line:  //线条
                case circle_solid:   //实圆
                case circle_hollow:     //空圆
                case rectangle_hollow: //空心矩形
                case rectangle_solid:   //实心矩形
                case arrowLine: {    //箭头
                    if (m_tl_CurrentPadAction != null) {
                        m_tl_CurrentPadAction.ptSizingEnd = relativePoint(moveX, moveY);
                        // The shape preview is not updated until the finger has moved more than 2
                        // px from the press on either axis.
                        if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                            WhithXYPointF(m_tl_CurrentPadAction, relativePoint(moveX, moveY));
                            onBufferDraw(m_tl_CurrentPadAction, true);
                        }
                    } else {
                        initTL_PadAction(moveX, moveY);
                    }
                }
                break;
                case select: {   //选择
                    moveChooseBrush(moveX, moveY);
                }
                break;
            }
        }
        return true;
    }

    //抬起
    public boolean OnTouchUp(MotionEvent event) {
        // Finishes the action under the finger, stamps it with the next sequence number, commits
        // it to the buffer and sends it as kind 1. The action is then cleared in every branch
        // except text and select.
        float upX = event.getX();
        float upY = event.getY();

        switch (m_nActionMode) {
            case markerPen:  //马克笔
            case nitePen:     //荧光笔
            case eraser: {    //橡皮
                if (m_tl_CurrentPadAction != null) {
                    m_tl_CurrentPadAction.alActionPoint.add(relativePoint(upX, upY));
                    m_tl_CurrentPadAction.isNew = true;
                    m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.mSeq + 1;
                    WhithXY(m_tl_CurrentPadAction, relativePoint(upX, upY));
                    // alActionPoint holds the press, each move and the release. More than 2
                    // entries means at least one move happened, so a bare tap is neither drawn nor
                    // sent.
                    if (m_tl_CurrentPadAction.alActionPoint.size() > 2) {
                        onBufferDraw(m_tl_CurrentPadAction, false);
                        if (m_iSync != null) {
                            m_iSync.SendActions(1, m_tl_CurrentPadAction);
                        }
                    }
                    m_tl_CurrentPadAction = null;
                }

            }
            break;
            case line:  //线条
            case rectangle_hollow: //空心矩形
            case rectangle_solid:   //实心矩形
            case circle_hollow:     //空圆
            case circle_solid:   //实圆
            case arrowLine: {    //箭头
                if (m_tl_CurrentPadAction != null) {
                    m_tl_CurrentPadAction.ptSizingEnd = relativePoint(upX, upY);
                    m_tl_CurrentPadAction.isNew = true;
                    m_tl_CurrentPadAction.seq = GardaVexWhiteBoardKit.mSeq + 1;
                    WhithXY(m_tl_CurrentPadAction, relativePoint(upX, upY));
                    // Shapes are committed and sent only if the release is more than 2 px from the
                    // press on either axis. Smaller drags are discarded.
                    if (Math.abs(upX - downX) > 2 || Math.abs(upY - downY) > 2) {
                        onBufferDraw(m_tl_CurrentPadAction, false);
                        if (m_iSync != null) {
                            m_iSync.SendActions(1, m_tl_CurrentPadAction);
                        }
                    }
                    m_tl_CurrentPadAction = null;
                }

            }
            break;
            case text: {    //文本
                //编辑文本
            }
            break;
            case select: {   //选择
                upChooseBursh(upX, upY);
            }
            break;
            default: {
                // With any other tool, a leftover action is dropped.
                m_tl_CurrentPadAction = null;
            }
            break;
        }
        return true;
    }


    // -----------------------------------------------选择拖动---------------------------------------------------------

    private void downChooseBrush(float downX, float downY) {
        // Taking selfID here lets the ownership checks during this gesture use the current user
        // id.
        selfID = GardaVexRoomManage.getInstance().getMySelfId();
        mOffsetMove = false;
        mMultiDrawChoose = false;
        //是否选择多个画笔
        if (m_tl_CurrentPadAction != null && moveData.size() > 0 && m_tl_CurrentPadAction.mRectF.contains(downX, downY)) {
            // Pressing inside the current box starts a group move. Each selected shape's bounds
            // are snapshotted in relativeRectF as the start position that getoffsetData reports.
            for (TL_PadAction tl : moveData) {
                if (tl.isDrag) {
                    tl.relativeRectF.set(tl.mRectF);
                }
            }
            mMultiDrawChoose = true;
        } else {
            //画布数据不为空
            mDrawChoose = false;
            if (mFilesData.size() > 0) {
                resetData(mFilesData);
                moveData.clear();
                // Walks from the end of the list, so the most recently drawn shape, which is
                // painted on top, wins the hit test.
                for (int i = mFilesData.size() - 1; i >= 0; i--) {
                    TL_PadAction tl_pa = mFilesData.get(i);
                    if (tl_pa.mRectF.contains(downX, downY)) {
                        //单击画布内容
                        if (mWhiteBoard.isBrushcontrol()) {
                            // Under brush control, only shapes whose fromID equals this user's id
                            // can be picked.
                            if (!TextUtils.isEmpty(selfID) && !TextUtils.isEmpty(tl_pa.fromID)) {
                                if (selfID.equals(tl_pa.fromID)) {
                                    tl_pa.isDrag = true;
                                    tl_pa.relativeRectF.set(tl_pa.mRectF);
                                    mDrawChoose = true;
                                    moveData.add(tl_pa);
                                }
                            }
                        } else {
                            tl_pa.isDrag = true;
                            tl_pa.relativeRectF.set(tl_pa.mRectF);
                            mDrawChoose = true;
                            moveData.add(tl_pa);
                        }
                        // The search stops at the first shape under the finger even when ownership
                        // blocks selecting it.
                        break;
                    }
                }

                if (mHandler != null) {
                    mHandler.post(mLocalRunnable);
                }

            }
            // If no shape was picked, a new empty selection box is started in the current colour.
            if (!mDrawChoose) {
                m_tl_CurrentPadAction = new TL_PadAction();
                m_tl_CurrentPadAction.mRectF = new RectF();
                m_tl_CurrentPadAction.nActionMode = m_nActionMode;
                m_tl_CurrentPadAction.nPenColor = m_nPenColor;
                m_tl_CurrentPadAction.mTouch = 0;

            }
        }
    }

    /**
     * 选择画笔多个拖动
     *
     * @param moveX float
     * @param moveY float
     */
    private void moveChooseBrush(float moveX, float moveY) {
        // dx and dy are the step since the previous event for moves, and the distance from the
        // anchor for box selection.
        float dx = moveX - downX;
        float dy = moveY - downY;
        if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
            mOffsetMove = true;
        }
        if (mMultiDrawChoose) {   //多选移动
            // For moves, the anchor advances with each step so that the next dx and dy are
            // increments added to the offsets.
            downX = moveX;
            downY = moveY;
            if (m_tl_CurrentPadAction != null) {
                m_tl_CurrentPadAction.mRectF.left += dx;
                m_tl_CurrentPadAction.mRectF.top += dy;
                m_tl_CurrentPadAction.mRectF.right += dx;
                m_tl_CurrentPadAction.mRectF.bottom += dy;
            }
            if (moveData.size() > 0) {
                for (TL_PadAction tl : moveData) {
                    if (tl.isDrag) {
                        chooseEndXY(tl, dx, dy);
                    }
                }
                if (mHandler != null) {
                    mHandler.post(mLocalRunnable);
                }
            }

        } else if (mDrawChoose) {  //单选移动
            downX = moveX;
            downY = moveY;
            if (moveData.size() > 0) {
                // A single pick moves only the first entry of moveData, which is the shape chosen
                // in downChooseBrush.
                TL_PadAction pad = moveData.get(0);
                chooseEndXY(pad, dx, dy);
            }
            if (mHandler != null) {
                mHandler.post(mLocalRunnable);
            }

        } else {

            if (m_tl_CurrentPadAction != null) {
                // Box selection: the box spans the anchor and the finger, and the selection is
                // rebuilt from every shape whose bounds intersect it, again limited to this user's
                // shapes under brush control.
                m_tl_CurrentPadAction.mTouch = 2;
                m_tl_CurrentPadAction.mRectF.setEmpty();
                m_tl_CurrentPadAction.mRectF.left = Math.min(downX, moveX);
                m_tl_CurrentPadAction.mRectF.top = Math.min(downY, moveY);
                m_tl_CurrentPadAction.mRectF.right = Math.max(downX, moveX);
                m_tl_CurrentPadAction.mRectF.bottom = Math.max(downY, moveY);
                if (mFilesData.size() > 0) {
                    resetData(mFilesData);
                    moveData.clear();
                    for (TL_PadAction tl_pa : mFilesData) {
                        //画笔控制时只有自己的画笔才可以移动
                        if (mWhiteBoard.isBrushcontrol() && !TextUtils.isEmpty(selfID) && !TextUtils.isEmpty(tl_pa.fromID)) {
                            if (selfID.equals(tl_pa.fromID) && tl_pa.mRectF.intersects(m_tl_CurrentPadAction.mRectF.left, m_tl_CurrentPadAction.mRectF.top, m_tl_CurrentPadAction.mRectF.right, m_tl_CurrentPadAction.mRectF.bottom)) {
                                tl_pa.isDrag = true;
                                tl_pa.relativeRectF.set(tl_pa.mRectF);
                                moveData.add(tl_pa);
                            }
                        } else {
                            if (tl_pa.mRectF.intersects(m_tl_CurrentPadAction.mRectF.left, m_tl_CurrentPadAction.mRectF.top, m_tl_CurrentPadAction.mRectF.right, m_tl_CurrentPadAction.mRectF.bottom)) {
                                tl_pa.isDrag = true;
                                tl_pa.relativeRectF.set(tl_pa.mRectF);
                                moveData.add(tl_pa);
                            }
                        }
                    }
                    // isReal keeps the box painted by onDraw over the replayed layer.
                    isReal = true;
                    if (mHandler != null) {
                        mHandler.post(mLocalRunnable);
                    }
                } else {
                    onBufferDraw(m_tl_CurrentPadAction, true);
                }
            }
        }
    }


    /**
     * On release, the listener learns whether anything is selected. A move that changed positions
     * sends the offset map as kind 2. A finished box shrinks to the selected shapes or disappears.
     */
    private void upChooseBursh(float upX, float upY) {
        if (mPaintPadActionUp != null) {
            if (moveData.size() > 0) {
                mPaintPadActionUp.drawSelectBrush(true);
            } else {
                mPaintPadActionUp.drawSelectBrush(false);
            }
        }
        //已选中画笔时发送移动数据，否则根据框选结果生成选择框
        if (mMultiDrawChoose || mDrawChoose) {
            if (mOffsetMove) {  //移动
                if (m_iSync != null && moveData.size() > 0) {
                    Object event = getoffsetData();
                    if (event != null) {
                        m_iSync.SendActions(2, event);
                    }
                }
            }
        } else if (m_tl_CurrentPadAction != null) {
            if (moveData != null && moveData.size() > 0) {
                // The box is refitted to the union of the selected shapes plus 1 px and marked
                // settled, which switches it to the transparent fill.
                m_tl_CurrentPadAction.mRectF.setEmpty();
                for (TL_PadAction tl : moveData) {
                    m_tl_CurrentPadAction.mRectF.union(tl.mRectF);
                }
                m_tl_CurrentPadAction.mRectF.left += -1;
                m_tl_CurrentPadAction.mRectF.top += -1;
                m_tl_CurrentPadAction.mRectF.right += 1;
                m_tl_CurrentPadAction.mRectF.bottom += 1;
                m_tl_CurrentPadAction.mTouch = 1;
                onBufferDraw(m_tl_CurrentPadAction, true);

            } else {
                // Nothing was selected, so the box is removed and the view redrawn.
                m_tl_CurrentPadAction = null;
                invalidate();
            }
        }
    }

    //选择数据位置
    public Object getoffsetData() {
        // Builds a JSON object keyed by shapeId. Each value holds four numbers in logical units,
        // all relative to defaulttRectF's top-left: the start position from relativeRectF and the
        // current position from mRectF, each as x then y.
        if (moveData.size() > 0) {
            try {
                double hight = 960;
                double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
                JSONObject posInfos = new JSONObject();
                for (TL_PadAction tl : moveData) {
                    // Pixels become logical units through the fraction of the board, for example
                    // 640 px on a 1280 px board gives 0.5 * 1706.67 = 853.33.
                    float mdefaultX = (float) (((tl.defaulttRectF.left - m_rcBK.left) / m_rcBK.width()) * width);
                    float mdefaultY = (float) (((tl.defaulttRectF.top - m_rcBK.top) / m_rcBK.height()) * hight);

                    float x = (float) (((tl.relativeRectF.left - m_rcBK.left) / m_rcBK.width()) * width);
                    float y = (float) (((tl.relativeRectF.top - m_rcBK.top) / m_rcBK.height()) * hight);

                    float x1 = (float) (((tl.mRectF.left - m_rcBK.left) / m_rcBK.width()) * width);
                    float y1 = (float) (((tl.mRectF.top - m_rcBK.top) / m_rcBK.height()) * hight);


                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put((x - mdefaultX));///defaultRectF
                    jsonArray.put((y - mdefaultY));
                    jsonArray.put((x1 - mdefaultX));///MrectF
                    jsonArray.put((y1 - mdefaultY));
                    // Shapes that share a shapeId overwrite each other, so only the last one's
                    // entry remains.
                    posInfos.put(tl.shapeId, jsonArray);
                }

                if (posInfos.length() > 0) {
                    return posInfos;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //选择id
    public Object getchooseEvent() {
        // Lists the shapeId of every selected shape in selection order, or returns null when
        // nothing is selected.
        if (moveData.size() > 0) {
            try {
                JSONArray delIds = new JSONArray();
                for (TL_PadAction tl : moveData) {
                    delIds.put(tl.shapeId);
                }
                if (delIds.length() > 0) {
                    return delIds;
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    //更新拖动偏移
    private void chooseEndXY(TL_PadAction tl_pa, float dx, float dy) {
        /*统一宽高比例，如 平板与ipad*/
        double hight = 960;
        // Adds one drag step, converted from pixels to logical units, to the shape's offset.
        // m_rcBK starts at 0,0, so on a 1280-wide board dx = 10 adds 10 / 1280 * 1706.67 = 13.33.
        double width = (hight / (double) m_nOldHeight) * (double) m_nOldWidth;
        //相对位置
        float xx1 = (float) ((dx - m_rcBK.left) / m_rcBK.width() * width);
        float yy1 = (float) ((dy - m_rcBK.top) / m_rcBK.height() * hight);
        tl_pa.mPointOffset.x += xx1;
        tl_pa.mPointOffset.y += yy1;
    }


    /**
     * 判断两个矩形数据是否相等
     *
     * @param rc1 矩形1
     * @param rc2 矩形2
     * @return TRUE或FALSE
     */
    public boolean equalRect(RectF rc1, RectF rc2) {
        // Exact float comparison of the four edges, with no tolerance.
        if (rc1.left == rc2.left && rc1.top == rc2.top && rc1.right == rc2.right && rc1.bottom == rc2.bottom) {
            return true;
        }
        return false;
    }


    /**
     * Receives kind 1 with a finished TL_PadAction and kind 2 with the offset map from
     * getoffsetData.
     */
    public void setSyncInterface(OnFaceShareControl iSync) {
        m_iSync = iSync;
    }


    /**
     * 计算马克笔、荧光笔、橡皮的路径
     *
     * @param tl 数据
     * @return Path
     */
    public Path getMarkPenPath(TL_PadAction tl) {
        // Appends to the action's path without resetting it, so callers reset it first. Any tool
        // other than markerPen, nitePen or eraser returns null and leaves the path alone.
        if (tl.nActionMode != ToolsType.markerPen && tl.nActionMode != ToolsType.nitePen && tl.nActionMode != ToolsType.eraser) {
            return null;
        }

        float lastX = 0, lastY = 0;
        for (int i = 0; i < tl.alActionPoint.size(); i++) {
            PointF ptf = unRelativePoint(tl.alActionPoint.get(i));
            if (i == 0) {
                tl.mPath.moveTo(ptf.x, ptf.y);
            } else {
                // Each point becomes the control point of a curve ending midway to the next. For
                // points A, B, C the path is A, curve to mid(A,B), curve to mid(B,C), so it stops
                // at the last midpoint rather than at C.
                tl.mPath.quadTo(lastX, lastY, (ptf.x + lastX) / 2, (ptf.y + lastY) / 2);
            }
            lastX = ptf.x;
            lastY = ptf.y;
        }

        return tl.mPath;
    }


    /**
     * 更新激光笔操作
     *
     * @param mLaserPenBean 激光笔
     */
    public void onChangeActionPen(LaserPenBean mLaserPenBean) {
        // The redraw is requested only when setContext has supplied a context.
        this.mLaserPenBean = mLaserPenBean;
        if (mContext != null) {
            postInvalidate();
        }

    }
}
