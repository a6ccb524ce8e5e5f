/*
 * Hosts one shared document page inside a whiteboard: a web view for interactive courseware, a PDF
 * view, an image view, or a plain drawing canvas, with a PaintPadView drawing layer kept the same
 * size on top. setShareDoc picks which view is visible and then calViewSize fits the active view
 * into contentWidth by contentHeight while keeping its aspect ratio. PDF pages and images arrive
 * later through setPdfPath and refreshImage, which store their sizes and rerun the sizing.
 * Messages for the web page are queued until onPageFinished and then replayed. Four Translation
 * objects carry drag and zoom state for the views, and are applied together so content and
 * drawings stay aligned.
 */
package com.gardavex.whiteboardsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.R;
import com.gardavex.whiteboardsdk.listener.OnEditTextInputControl;
import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnIWBCallBack;
import com.gardavex.whiteboardsdk.listener.OnPaintPadActionUp;
import com.gardavex.whiteboardsdk.listener.OnTextEventListener;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.SignalingUtils;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.H5CacheMessage;
import com.gardavex.whiteboardsdk.model.LaserPenBean;
import com.gardavex.whiteboardsdk.model.PageType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.pdfview.PDFView;
import com.gardavex.whiteboardsdk.pdfview.source.DocumentSource;
import com.gardavex.whiteboardsdk.room.CallJSInterface;
import com.gardavex.whiteboardsdk.room.JSWhitePadInterface;
import com.gardavex.whiteboardsdk.room.LogPoint;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil;
import com.gardavex.whiteboardsdk.utils.CHDocumentUtil.DOCUMENT_TYPE;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.shockwave.pdfium.util.Size;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawing pad's action-up and text-input callback and as the JS bridge's callback, so
 * the pad and the web page both report back through this view.
 */
public class CustomMultiView extends BaseWhiteboard
		implements OnPaintPadActionUp, OnEditTextInputControl, OnIWBCallBack,OnFileStatusListener {
	
	/** PPT父视图 用于显示ppt*/
	private X5WebView mWebView;
	/** PDF父视图 用于显示pdf*/
	private PDFView mPDFView;

	/** 图片视图 用于显示图片*/
	private ImageView mIvPad;

	/** 画板视图 */
	private PaintPadView mPaintPadView;

	private FrameLayout mFrameLayout;

	/** 加载视图 用于显示PDF下载缓冲提示*/
	private ProgressBar mProgressBar;

	/**
	 * mTranslation serves the plain whiteboard, mPdfTranslation the PDF view, mIvTranslation the
	 * image view (and the web view when it is sized), and mPaintTranslation the drawing layer;
	 * each is told the base size in the update*ViewSize methods before dragging or zooming uses
	 * it.
	 */
	private Translation mTranslation, mIvTranslation, mPdfTranslation, mPaintTranslation;

	private JSWhitePadInterface mJsWhitePadInterface;

	private CallJSInterface mCallJSInterface;

	/**
	 * Nickname labels currently on screen; each label's tag holds its remaining lifetime in
	 * seconds, counted down by MyRunnable.
	 */
	private final List<TextView> txtList = new ArrayList<>();

	/**
	 * Runs MyRunnable on the thread that created this view; it is set to null on detach.
	 */
	private Handler myhandler = new Handler();

	private Runnable mRunnable;

	public EditText paintPadLocationEditText;

	private WhiteBoard mWhiteBoard;

	private PdfiumCore pdfiumCore;

	private WhiteBoardView mParentView;

	private Bitmap mBitmap;

	private boolean isShow;

	/**
	 * PDF configurators cached by path key, so a page that was opened once is reused; loadPDF only
	 * loads a key of the form fileid-currentPage that setPdfPath has stored.
	 */
	private Map<String, PDFView.Configurator> pdfConfig = new HashMap<>();

	/**
	 * False until onPageFinished runs; while false, repeaterH5 queues messages and updateShowPage
	 * skips pushing ShowPage to the web page.
	 */
	private boolean isPageFinished;

	private OnFileStatusListener onFileListener;

	/**
	 * Size of the first PDF page, -1 while unknown; updatePDFViewSize does nothing until
	 * setPdfPath stores real values.
	 */
	private int mPDFwidth = -1, mPDFheight = -1;


	// 默认比例 16:9 0 4:3  1  16:9
	private int frontScale = 1;
	// 不规则比例
	private double frontIrregular = 1.777777777777777;

	private int whiteBgColor = Color.TRANSPARENT;

	/**
	 * Messages sent to the web page before it finished loading, kept in arrival order so
	 * releaseH5ActionCache can resend them.
	 */
	private List<H5CacheMessage> mH5ActionCache = Collections.synchronizedList(new ArrayList<H5CacheMessage>());

    public CustomMultiView(Context context) {
		super(context);
	}

    public CustomMultiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public CustomMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.ys_multi_view;
	}
	
	@Override
	protected void initView() {
		mWebView = findViewById(R.id.webview);
		mPDFView = findViewById(R.id.wb_pdf);
		mIvPad = findViewById(R.id.wb_imgpad);
		mPaintPadView = findViewById(R.id.wb_paint);
		mFrameLayout = findViewById(R.id.frame_sing);
		mProgressBar = findViewById(R.id.loading);
		mPaintPadView.setmPaintPadActionUp(this);
		mPaintPadView.setmEditTextInputControl(this);
		// PDF处理
		if(pdfiumCore == null) {
			// The Pdfium core is created once and reused by setPdfPath to read page sizes.
			pdfiumCore = new PdfiumCore(mContext);
		}
	}

	@Override
	public void setWhiteBoardView(WhiteBoardView mParentView) {
		// The JS interface only exists after initData, so the null check lets this be called
		// earlier without failing.
		super.setWhiteBoardView(mParentView);
		this.mParentView = mParentView;
		if(null != mPaintPadView){
			mPaintPadView.setWhiteBoardView(mParentView);
		}
		if(null != mJsWhitePadInterface){
			mJsWhitePadInterface.setWhiteBoardView(mParentView);
		}
	}

	@Override
	public void setVirtualWbId(String virtualWbId) {
		if(null != mPaintPadView){
			mPaintPadView.setVirtualWbId(virtualWbId);
		}
	}

	@Override
	protected void initData() {
		// Registers the bridge under the name JSWhitePadInterface, so page scripts call back into
		// onDocumentInfo, onPageFinished and the file status methods here.
		mJsWhitePadInterface = new JSWhitePadInterface();
		mJsWhitePadInterface.setWBCallBack(this);
		mJsWhitePadInterface.setOnFileStatusListener(this);
		mWebView.addJavascriptInterface(mJsWhitePadInterface, "JSWhitePadInterface");

		mCallJSInterface = new CallJSInterface();
		mCallJSInterface.init(mWebView);

		mTranslation = new Translation();
		mIvTranslation = new Translation();
		mPdfTranslation = new Translation();
		mPaintTranslation = new Translation();

		// Drags on the drawing pad move every layer, but only once all four views have been
		// inflated.
		mPaintPadView.SetPaintToMove(new PaintPadView.toMove() {
			@Override
			public void onTouchMove(float x, float y) {
				if(null != mIvPad && null != mPDFView && null != mWebView && null != mPaintPadView){
					responseOnTouchMove(x, y);
				}
			}
		});
	}

	/**
	 * 拖动
	 * @param x
	 * @param y
	 */
	public void responseOnTouchMove(float x, float y){
		// The same offset is applied to all four translations so the visible content and the
		// drawing layer stay in register while dragging.
		if (null != mPdfTranslation) {
			mPdfTranslation.setTranslationXY(x, y);
		}
		if (null != mTranslation) {
			mTranslation.setTranslationXY(x, y);
		}
		if(null != mIvTranslation){
			mIvTranslation.setTranslationXY(x, y);
		}
		if(null != mPaintTranslation){
			mPaintTranslation.setTranslationXY(x, y);
		}
	}

	@Override
	public void setShareDoc(ShareDoc mShareDoc) {
		// Visibility and page state are updated before sizing, since calViewSize chooses its
		// branch from the same document type.
		this.mShareDoc = mShareDoc;
		updateShowPage(mShareDoc);
		calViewSize();
	}

	/**
	 * 翻页
	 * @param isNext 是否下一页
	 */
	@Override
	public void leftOrRightPage(boolean isNext) {
		// Logs the page turn first; web courseware turns its own pages through JS, other types
		// change currentPage here and publish the new page.
		if (null == mShareDoc) {
			return;
		}
		JSONObject createFileDataJSON = Packager.createFileDataJSON(mShareDoc);
		LogPoint.getInstance().eventUploading(EventType.courseware_page, "课件翻页", "");
		GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(), "课件翻页：课件:" + createFileDataJSON.toString());
		if(CHDocumentUtil.isWebView(mShareDoc)){
			// ppt可以交互翻页
			if(mCallJSInterface != null){
				if (isNext) {
					mCallJSInterface.interactiveJSPaging(true, mShareDoc);
				} else {
					mCallJSInterface.interactiveJSPaging(false, mShareDoc);
				}
			}
		}else{
			if (isNext) {
				// A file id of "0" is the plain whiteboard, which may grow past its page count:
				// going from page 3 of 3 gives page 4, publishes totalPage 4 to everyone except
				// the sender, and pagenum below becomes 4.
				if (mShareDoc.getFileid().equals("0")){
					mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() + 1);
					if(mShareDoc.getCurrentPage() > mShareDoc.getPagenum()){
						Map<String, Object> params = new HashMap<>();
						params.put("totalPage",mShareDoc.getCurrentPage());
						params.put("fileid",0);
						params.put("sourceInstanceId",instanceId);
						JSONObject eventObject = new JSONObject(params);
						GardaVexRoomManage.getInstance().pubMsg("WBPageCount",
								"WBPageCount", "__allExceptSender",
								eventObject.toString(), true, null, null);
					}
				}else{
					// Other documents stop at their last page; nothing is published when already
					// there.
					if (mShareDoc.getCurrentPage() + 1 > mShareDoc.getPagenum()) {
						return;
					}
					mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() + 1);
				}
				// 页数取大值
				int maxPage = Math.max(mShareDoc.getCurrentPage(), mShareDoc.getPagenum());
				// Keeps pagenum at least currentPage so a grown whiteboard reports its new count.
				mShareDoc.setPagenum(maxPage);
			} else {
				// Page 1 is the lowest page; going back from it returns without publishing.
				if (mShareDoc.getCurrentPage() - 1 <= 0) {
					return;
				}
				mShareDoc.setCurrentPage(mShareDoc.getCurrentPage() - 1);
			}
			// Sent for both directions once the page number has changed locally.
			SignalingUtils.pubShowPageSignaling(instanceId, mShareDoc);
		}
	}

	/**
	 * 缩放视图
	 * @param isLarge
	 */
	@Override
    public void scaleView(boolean isLarge) {
		// Every translation and the pad must exist; after detach these fields are null and the
		// call is ignored.
		if (null == mShareDoc || null == mTranslation || null == mPdfTranslation || null == mIvTranslation || null == mPaintPadView || null == mPaintTranslation) {
			return;
		}
		DOCUMENT_TYPE documentType = CHDocumentUtil.documentType(mShareDoc);
		switch (documentType) {
			// Web courseware zooms inside the page itself; the other types scale their own view's
			// translation.
			case WEBVIEW:
				if(isLarge){
					mCallJSInterface.changeDocumentSize(PageType.enlarge);
				}else{
					mCallJSInterface.changeDocumentSize(PageType.narrow);
				}
				break;
			case PDF:
				mPdfTranslation.largeOrSmallView(isLarge);
				break;
			case IMAGE:
				mIvTranslation.largeOrSmallView(isLarge);
				break;
			default:
				mTranslation.largeOrSmallView(isLarge);
				break;
		}
		// The drawing layer is always scaled, and its zoom is passed to the pad and to the page
		// listener so strokes match the scaled content.
		mPaintTranslation.largeOrSmallView(isLarge);
		mPaintPadView.setMove(mPaintTranslation.getZoom());
		if(null != onPageListener){
			onPageListener.onScale(mPaintTranslation.getZoom());
		}
	}

	/**
	 * 更新显示的页面
	 */
	private void updateShowPage(ShareDoc mShareDoc) {
		// Shows exactly one content view for the document type and decides whether the drawing pad
		// is visible.
		DOCUMENT_TYPE documentType = CHDocumentUtil.documentType(mShareDoc);
		if(null != mWebView && null != mPDFView && null != mIvPad && null != mPaintPadView && null != mParentView){
			switch(documentType){
				case WEBVIEW:
					mWebView.setVisibility(VISIBLE);
					mPDFView.setVisibility(GONE);
					mIvPad.setVisibility(GONE);
					if(mPaintPadView.getVisibility() == GONE){
						mPaintPadView.setVisibility(VISIBLE);
					}
					break;
				// For PDF and image the pad is hidden here and made visible again by setPdfPath or
				// refreshImage once the content has loaded and been sized.
				case PDF:
					mWebView.setVisibility(GONE);
					mPDFView.setVisibility(VISIBLE);
					mIvPad.setVisibility(GONE);
					if(mPaintPadView.getVisibility() == VISIBLE){
						mPaintPadView.setVisibility(GONE);
					}
					// isShow is set here and not cleared in this class, so the loading indicator
					// is raised at most once per view; hideLoading takes it down.
					if(mProgressBar.getVisibility() == GONE && !isShow){
						isShow = true;
						mProgressBar.setVisibility(VISIBLE);
					}
					break;
				case IMAGE:
					mWebView.setVisibility(GONE);
					mPDFView.setVisibility(GONE);
					mIvPad.setVisibility(VISIBLE);
					if(mPaintPadView.getVisibility() == VISIBLE){
						mPaintPadView.setVisibility(GONE);
					}
					if(mProgressBar.getVisibility() == GONE && !isShow){
						isShow = true;
						mProgressBar.setVisibility(VISIBLE);
					}
					break;
				default:
					mWebView.setVisibility(GONE);
					mPDFView.setVisibility(GONE);
					mIvPad.setVisibility(GONE);
					if(mPaintPadView.getVisibility() == GONE){
						mPaintPadView.setVisibility(VISIBLE);
					}
					break;
			}
			// 白板处理缩放
			if(DOCUMENT_TYPE.WEBVIEW.equals(documentType)){
				// 课件
				if(null != onPageListener){
					// Zoom controls are reported as visible only for web courseware.
					onPageListener.onVisibilityZoom(true);
				}
			}else{
				// 白板
				if(null != onPageListener){
					onPageListener.onVisibilityZoom(false);
				}
			}

			updateTheme();

			if(isPageFinished){
				// Once the web page is ready the new page is pushed straight to it; the default
				// instance uses ShowPage and any other instance ExtendShowPage.
				mCallJSInterface.pubMsgOfJS(mShareDoc.toString(), instanceId.equals("default") ? "ShowPage" : "ExtendShowPage");
			}

			mPaintPadView.updateShareDoc(mShareDoc);
		}
		// Page controls are refreshed whether or not the views exist.
		setPageViewState(calPageData());

		// The JS bridge keeps its own reference so its callbacks work with the current document.
		if(null != mJsWhitePadInterface){
			mJsWhitePadInterface.setShareDoc(mShareDoc);
		}
	}

	/**
	 * 动态切换 橡皮擦 激光笔
	 */
	@Override
	public void onChangeActionPen(LaserPenBean mLaserPenBean) {
		if(null != mPaintPadView){
			mPaintPadView.onChangeActionPen(mLaserPenBean);
		}
	}

	/**
	 * 设置同步接口
	 */
	@Override
	public void setSyncInterface(WhiteBoard mWhiteBoard) {
		// The same sync object is later used by calViewSize and the load callbacks to fetch
		// drawing data again.
		this.mWhiteBoard = mWhiteBoard;
		if(null != mPaintPadView){
			mPaintPadView.setSyncInterface(mWhiteBoard);
		}
	}

	@Override
	public void setFileStatusListener(OnFileStatusListener onFileListener) {
		this.onFileListener = onFileListener;
	}

	/**
	 * 重新加载课件
	 */
	@Override
	public void reloadCurrDocument() {
		// Passes the two permission flags as "0" or "1" strings before asking the page to reload.
		if(mCallJSInterface != null){
			mCallJSInterface.setIsAllowPptPubVideo(mParentView.isAllowPptPubVideo() ? "0" : "1");
			mCallJSInterface.setIsAllowPptPubAudio(!mParentView.isAllowPptPubAideo() ? "1" : "0");
			mCallJSInterface.reloadDocOfJS();
		}
	}

	/**
	 * 设置 工具类型
	 * @param toolsType
	 */
	@Override
	public void setToolsType(ToolsType toolsType) {
		if(null != mPaintPadView){
			mPaintPadView.setToolsType(toolsType);
		}
	}

	@Override
	public void setToolsSize(int toolsSize) {
		if(null != mPaintPadView){
			mPaintPadView.setToolsSize(toolsSize);
		}
	}

	@Override
	public void setToolsColor(int toolsColor) {
		if(null != mPaintPadView){
			mPaintPadView.setToolsColor(toolsColor);
		}
	}

	/**
	 * 清除本地画笔
	 */
	@Override
	public void clearLocalPaint() {
		if(null != mPaintPadView){
			mPaintPadView.clearPaint();
		}
	}

	@Override
	public void setOnTextEventListener(OnTextEventListener onTextEventListener) {
		if(null != mPaintPadView){
			mPaintPadView.setOnTextEventListener(onTextEventListener);
		}
	}

	@Override
	public void setCompleteText(String completeText) {
		if(null != mPaintPadView){
			mPaintPadView.setCompleteText(completeText);
		}
	}

	@Override
	public void setInputText(String editable) {
		if(null != mPaintPadView){
			mPaintPadView.setInputText(editable);
		}
	}

	@Override
	public void repeaterH5(JSONObject jsonData, String name){
		// Each message is sent at once; before the page finishes it is also queued, so
		// onPageFinished sends it again after loading.
		if(null != mCallJSInterface){
			mCallJSInterface.pubMsgOfJS(jsonData.toString(), name);
			// 课件加载完成前存储相关事件 比如绘图事件
			if(!isPageFinished){
				// The JSON is stored as text, so later changes to jsonData do not reach the cached
				// message.
				mH5ActionCache.add(new H5CacheMessage(name, jsonData.toString()));
			}
		}
	}

	/**
	 * 更新主题
	 */
	@Override
	public void updateTheme() {
		// Needs both the document and the parent, because the colors come from the parent view.
		if(null == mShareDoc || null == mParentView){
			return;
		}
		DOCUMENT_TYPE documentType = CHDocumentUtil.documentType(mShareDoc);
		// 白板
		if(documentType == DOCUMENT_TYPE.WHITEBOARD){
			// For a whiteboard the parent is transparent and the pad carries the board: a plain
			// color when no drawable is set, otherwise the drawable over a transparent color.
			mParentView.setBackgroundColor(Color.TRANSPARENT);
			if(null == mParentView.getWhiteBoardDrawable()){
				mPaintPadView.setBackgroundColor(mParentView.getWhiteBoardColor());
			}else{
				mPaintPadView.setBackgroundColor(Color.TRANSPARENT);
				mPaintPadView.setBackground(mParentView.getWhiteBoardDrawable());
			}
		}else{
			// For documents the pad stays transparent over the content and the parent shows the
			// window background color.
			mPaintPadView.setBackgroundColor(Color.TRANSPARENT);
			mParentView.setBackgroundColor(mParentView.getWhiteWindowsBgColor());
		}
	}

	@Override
	public void onDocAddr(String addr, String type) {
		// A document address report is handled the same way as the page finishing.
		onPageFinished();
	}

	/**
	 * 计算不同视图大小
	 */
    private void calViewSize() {
		// Sizes only the active view; nothing happens until both a document and a sync object are
		// set.
		if(null == mShareDoc || null == mWhiteBoard){
			return;
		}
		DOCUMENT_TYPE documentType = CHDocumentUtil.documentType(mShareDoc);
		switch (documentType) {
			case WEBVIEW:
				// Web courseware and whiteboards are sized from known ratios, so their drawing
				// data can be fetched right away.
				updateWebViewSize();
				mWhiteBoard.updatePaintData(); // 外部课件拉取补画数据
				break;
			case PDF:
				// The PDF is sized first so the page loads into a view that already has its final
				// size.
				updatePDFViewSize();
				loadPDF();
				break;
			case IMAGE:
				updateImageViewSize();
				break;
			default:
				updateWhiteboardViewSize();
				mWhiteBoard.updatePaintData(); // 白板拉取补画数据
				break;
		}
		
	}

    @Override
    public void updatePaintData(ArrayList<TL_PadAction> paintDatas) {
		if(null == mPaintPadView){
			return;
		}
		mPaintPadView.updatePaintData(paintDatas);
	}

	@Override
	public void refreshImage(Bitmap bitmap, ShareDoc shareDoc) {
		// Only a bitmap for the current document's file id is used; results for an earlier
		// document are ignored.
		if(null == shareDoc || null == mWhiteBoard){
			return;
		}
		if (mShareDoc.getFileid().equals(shareDoc.getFileid())) {
			mBitmap = bitmap;
			// The bitmap is kept because updateImageViewSize computes its ratio from it.
			mIvPad.setImageBitmap(bitmap);
			mPaintPadView.setVisibility(VISIBLE);
			// 手动计算尺寸
			calViewSize();
			// Sizing happens before the indicator is hidden and drawing data is fetched, so
			// strokes are redrawn on the final size.
			hideLoading();
			// 图片重新拉取补画数据
			mWhiteBoard.updatePaintData();
		}
	}
	
	/**
	 * 计算白板宽高
	 * 通用逻辑
	 */
	private void updateWhiteboardViewSize() {
		// Returns until resetWhiteboardSize has measured the parent.
		if(contentWidth == 0 || contentHeight == 0){
			return;
		}
		double mCanvasRatio = mParentView.getCanvasRatio();
		// Fits the canvas ratio inside the content area: with 1000 by 800 (ratio 1.25) and a
		// canvas ratio of 2.0 the size is 1000 by 500, and with a canvas ratio of 1.0 it is 800 by
		// 800.
		double mRatio = ((double) contentWidth * 1.0) / ((double) contentHeight);
		double newWidth, newHeight;
		if (mCanvasRatio > mRatio) {
			// 宽的分辨率
			newWidth = contentWidth;
			newHeight = ((double)contentWidth * 1.0) / mCanvasRatio;
		} else {
			// 高的分辨率
			newWidth = ((double)contentHeight * 1.0) * mCanvasRatio;
			newHeight = contentHeight;
		}
		FrameLayout.LayoutParams paramspid = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
		paramspid.width = (int) newWidth;
		paramspid.height = (int) newHeight;
		mPaintPadView.setLayoutParams(paramspid);
		// The pad needs its draw size as well as layout params so stroke coordinates map to the
		// new size.
		mPaintPadView.setDrawSize(paramspid.width, paramspid.height);

		if (null != mTranslation) {
			// The whiteboard translation is given the base size so later zooming and dragging
			// start from it.
			mTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mPaintPadView, getChildView());
		}
	}

	/**
	 * 计算网页视图宽高
	 * 通用逻辑
	 * 1:1.333 4:3
	 * 1:1.777 16:9
	 * 1:frontRatio  课件自身的宽高比例
	 */
	private void updateWebViewSize() {
		// Without a measured content area the view keeps its previous size.
		if(contentWidth == 0 || contentHeight == 0){
			return;
		}
		double mRatio = ((double) contentWidth * 1.0) / ((double) contentHeight);
		double mRatioBitmap;
		double newWidth, newHeight;
		// frontScale 0 means 4:3, 1 means 16:9, and any other value uses frontIrregular;
		// onDocumentInfo sets both. With content 1920 by 1200 (ratio 1.6), 16:9 gives 1920 by
		// 1080, while 4:3 gives 1600 by 1200.
		if(frontScale == 0){
			// 4:3
			mRatioBitmap = 4.0 / 3;
			if (mRatioBitmap > mRatio) {
				// 宽的分辨率
				newWidth = contentWidth;
				newHeight = ((double)contentWidth * 1.0) / mRatioBitmap;
			} else {
				// 高的分辨率
				newWidth = ((double)contentHeight * 1.0) * mRatioBitmap;
				newHeight = contentHeight;
			}
		}else if(frontScale == 1){
			// 16:9
			mRatioBitmap = 16.0 / 9;
			if (mRatioBitmap > mRatio) {
				// 宽的分辨率
				newWidth = contentWidth;
				newHeight = ((double)contentWidth * 1.0) / mRatioBitmap;
			} else {
				// 高的分辨率
				newWidth = ((double)contentHeight * 1.0) * mRatioBitmap;
				newHeight = contentHeight;
			}
		}else{
			// 不规则
			mRatioBitmap = frontIrregular;
			if (mRatioBitmap > mRatio) {
				// 宽的分辨率
				newWidth = contentWidth;
				newHeight = ((double)contentWidth * 1.0) / mRatioBitmap;
			} else {
				// 高的分辨率
				newWidth = ((double)contentHeight * 1.0) * mRatioBitmap;
				newHeight = contentHeight;
			}
		}
		// The web view and the pad get the same size so drawings line up with the courseware.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
		params.width = (int) newWidth;
		params.height = (int) newHeight;
		mWebView.setLayoutParams(params);

		// 画板大小和webView一样大
		FrameLayout.LayoutParams paramspid = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
		paramspid.width = (int) newWidth;
		paramspid.height = (int) newHeight;
		mPaintPadView.setLayoutParams(paramspid);
		mPaintPadView.setDrawSize(paramspid.width, paramspid.height);

		// The web view's translation base is stored in mIvTranslation.
		if (null != mIvTranslation) {
			mIvTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mWebView, getChildView());
		}
		if (null != mPaintTranslation) {
			mPaintTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mPaintPadView, getChildView());
		}
	}

	/**
	 * 计算PDF视图宽高
	 * 通用逻辑
	 */
	private void updatePDFViewSize() {
		// Three guards: a measured area, a known page size from setPdfPath, and both views
		// present.
		if(contentWidth == 0 || contentHeight == 0){
			return;
		}
		if(mPDFwidth == -1 || mPDFheight == -1){
			return;
		}
		if(mPDFView == null || mPaintPadView == null){
			return;
		}
		// Page ratio against area ratio: a 595 by 842 page (ratio about 0.71) in a 1000 by 800
		// area takes the height branch, giving about 565 by 800.
		double mRatioBitmap = ((double) mPDFwidth * 1.0) / ((double) mPDFheight);
		double mRatio = ((double) contentWidth * 1.0) / ((double) contentHeight);
		double newWidth, newHeight;
		if (mRatioBitmap > mRatio) {
			// 宽的分辨率
			newWidth = contentWidth;
			newHeight = ((double)contentWidth * 1.0) / mRatioBitmap;
		} else {
			// 高的分辨率
			newWidth = ((double)contentHeight * 1.0) * mRatioBitmap;
			newHeight = contentHeight;
		}
		// The PDF view and the pad get the same size so drawings line up with the page.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPDFView.getLayoutParams();
		params.width = (int) newWidth;
		params.height = (int) newHeight;
		mPDFView.setLayoutParams(params);

		// 画板大小和PDF视图一样大
		FrameLayout.LayoutParams paramspid = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
		paramspid.width = (int) newWidth;
		paramspid.height = (int) newHeight;
		mPaintPadView.setLayoutParams(paramspid);
		mPaintPadView.setDrawSize(paramspid.width, paramspid.height);

		if (null != mPdfTranslation) {
			mPdfTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mPDFView, getChildView());
		}
		if (null != mPaintTranslation) {
			mPaintTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mPaintPadView, getChildView());
		}
	}

	/**
	 * 计算图片视图宽高
	 * 通用逻辑
	 */
	private void updateImageViewSize() {
		// Needs a measured area and a bitmap stored by refreshImage.
		if(contentWidth == 0 || contentHeight == 0){
			return;
		}
		if(null == mBitmap){
			return;
		}
		double bitmapH = mBitmap.getHeight();
		double bitmapW = mBitmap.getWidth();
		// A zero-sized bitmap would give a division by zero in the ratio, so sizing stops.
		if (bitmapH == 0 || bitmapW == 0){
			return;
		}
		// A 400 by 300 image (ratio 1.33) in a 1000 by 600 area (ratio 1.67) takes the height
		// branch and becomes 800 by 600.
		double mRatioBitmap = bitmapW / bitmapH;
		double mRatio = ((double) contentWidth * 1.0) / ((double) contentHeight);
		double newWidth, newHeight;
		if (mRatioBitmap > mRatio) {
			// 宽的分辨率
			newWidth = contentWidth;
			newHeight = ((double)contentWidth * 1.0) / mRatioBitmap;
		} else {
			// 高的分辨率
			newWidth = ((double)contentHeight * 1.0) * mRatioBitmap;
			newHeight = contentHeight;
		}
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIvPad.getLayoutParams();
		params.width = (int) newWidth;
		params.height = (int) newHeight;
		mIvPad.setLayoutParams(params);

		// 画板大小和图片视图一样大
		FrameLayout.LayoutParams paramspid = (FrameLayout.LayoutParams) mPaintPadView.getLayoutParams();
		paramspid.width = (int) newWidth;
		paramspid.height = (int) newHeight;
		mPaintPadView.setLayoutParams(paramspid);
		mPaintPadView.setDrawSize(paramspid.width, paramspid.height);

		if (null != mIvTranslation) {
			mIvTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mIvPad, getChildView());
		}
		if (null != mPaintTranslation) {
			mPaintTranslation.setNormalWidthAndH(paramspid.width, paramspid.height, mPaintPadView, getChildView());
		}
	}

	@Override
	public void setPdfPath(File file, String pdfPath, ShareDoc shareDoc) {
		// Called when a PDF file is ready; ignored without a document or a sync object.
		if(null == shareDoc || null == mWhiteBoard){
			return;
		}
		// The pad is shown even if the PDF belongs to another file id.
		if(mPaintPadView.getVisibility() == GONE){
			mPaintPadView.setVisibility(VISIBLE);
		}
		// Only a file for the document currently shown is used.
		if(mShareDoc.getFileid().equals(shareDoc.getFileid())){
			if(null == mPDFView){
				return;
			}
			PDFView.Configurator mConfigurator;
			// Reuses the configurator cached under this path, otherwise builds one from the file
			// and caches it so loadPDF can find it.
			if (pdfConfig.size() > 0 && pdfConfig.containsKey(pdfPath)) {
				mConfigurator = pdfConfig.get(pdfPath);
			} else {
				mConfigurator = mPDFView.fromFile(file);
				pdfConfig.put(pdfPath, mConfigurator);
			}
			DocumentSource documentSource = mConfigurator.getDocumentSource();
			PdfDocument document;
			try {
				// On a read failure the loading indicator is hidden and the failure text goes to
				// the outer listener; sizes stay unchanged.
				document = documentSource.createDocument(mContext, pdfiumCore, "");
			} catch (IOException e) {
				e.printStackTrace();
				hideLoading();
				if(null != onFileListener){
					onFileListener.onLoadFileFailed(e.toString());
				}
				return;
			}
			// Only the first page's size is read, and the document is closed right after; this
			// size drives the view ratio for every page.
			Size mSize = pdfiumCore.getPageSize(document, 0);
			pdfiumCore.closeDocument(document);
			int pdfPageWidth = mSize.getWidth();
			int pdfPageHeight = mSize.getHeight();
			// 赋值宽高 并计算尺寸
			mPDFwidth = pdfPageWidth;
			// With the size stored, calViewSize can size the PDF view and, through loadPDF, load
			// the page.
			mPDFheight = pdfPageHeight;
			calViewSize();
			hideLoading();

			// PDF重新拉取补画数据
			mWhiteBoard.updatePaintData();
		}
	}

	/**
	 * Loads the cached configurator for the current page; calViewSize calls it after sizing the
	 * PDF view.
	 */
	public void loadPDF() {
		// 当前课件实例的path
		final String pdfPath = mShareDoc.getFileid() + "-" + mShareDoc.getCurrentPage();
		// A page whose key was never stored by setPdfPath is not loaded here.
		if (!pdfConfig.containsKey(pdfPath)) {
			return;
		}
		// Zoom on both the PDF and pad translations goes back to 1 so a new page starts unzoomed.
		if(null != mPdfTranslation){
			mPdfTranslation.setScale(1);
		}
		if(null != mPaintTranslation){
			mPaintTranslation.setScale(1);
		}
		// Loading is posted to the PDF view's queue, so it runs after the pending layout change
		// from updatePDFViewSize.
		mPDFView.post(new Runnable() {
			@Override
			public void run() {
				PDFView.Configurator configurator = pdfConfig.get(pdfPath);
				if (null != configurator) {
					configurator.load();
				}
			}
		});
	}

	/**
	 * 显示文本输入框
	 * @param x
	 * @param y
	 */
	@Override
	public void showTextInput(float x, float y, int textSize, int textColor) {
		// Only one input box exists at a time; any earlier one is removed first.
		if (paintPadLocationEditText != null) {
			mFrameLayout.removeView(paintPadLocationEditText);
		}
		// The box is added to mFrameLayout over the pad; changeTextInput fills it and
		// removeEditText takes it away.
		paintPadLocationEditText = new EditText(getContext());
		paintPadLocationEditText.setTextColor(textColor);
		paintPadLocationEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		paintPadLocationEditText.setPadding(0, 0, 0, 0);
		paintPadLocationEditText.setBackground(getResources().getDrawable(R.drawable.ys_paintpad_ed_bg));
		// Width is capped at the space right of x on the pad: a 600-pixel pad with x of 450 allows
		// 150 pixels.
		paintPadLocationEditText.setMaxWidth((int) (mPaintPadView.getMeasuredWidth() - x));
		paintPadLocationEditText.setMinWidth(30);
		paintPadLocationEditText.setCursorVisible(false);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// x and y are in pad coordinates, so the pad's left and top offsets are added.
		mLayoutParams.leftMargin = (int) (mPaintPadView.getLeft() + x);
		mLayoutParams.topMargin = (int) (mPaintPadView.getTop() + y);
		paintPadLocationEditText.setLayoutParams(mLayoutParams);
		mFrameLayout.addView(paintPadLocationEditText);
	}

	/**
	 * 改变输入框内容
	 * @param text
	 */
	@Override
	public void changeTextInput(String text) {
		// Does nothing while no input box is shown.
		if (paintPadLocationEditText != null) {
			paintPadLocationEditText.setText(text);
		}
	}

	/**
	 * 移除输入框
	 */
	@Override
	public void removeEditText() {
		// The field is cleared so the next showTextInput does not try to remove a view that is
		// already gone.
		if (paintPadLocationEditText != null) {
			mFrameLayout.removeView(paintPadLocationEditText);
			paintPadLocationEditText = null;
		}
	}
	
    @Override
    public void drawActionUp(PointF pointF, String actiontype) {
		// A nickname label is shown only when writing is shown, drawing is allowed and a nickname
		// is known.
		if (!mParentView.isShowWrite()) {
			return;
		}
    	if (!mParentView.isCanDraw()) {
			return;
		}
		// With no nickname there is nothing to display, so no label is added.
		String nickName = GardaVexRoomManage.getInstance().getNickname();
		if (nickName == null) {
			return;
		}
    	// A small black label with the user's nickname marks where the stroke ended.
    	TextView mTextView = new TextView(getContext());
		mTextView.setTextColor(Color.BLACK);
		mTextView.setText(nickName);
		mTextView.setTextSize(8);
    	RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// Half of the difference between frame and pad size is the pad's offset when centered in
    	// the frame: frame 1000, pad 800 gives 100, so a point at x 50 is placed at margin 150.
    	int frameLayoutWidth = mFrameLayout.getMeasuredWidth() - mPaintPadView.getMeasuredWidth();
		int frameLayoutHeight = mFrameLayout.getMeasuredHeight() - mPaintPadView.getMeasuredHeight();
		// 居中处理
		frameLayoutWidth /= 2;
		frameLayoutHeight /= 2;
		mLayoutParams.setMargins((int)(pointF.x + frameLayoutWidth), (int)(pointF.y + frameLayoutHeight), 0, 0);
		mTextView.setLayoutParams(mLayoutParams);
        // The tag 3 is the label's lifetime in seconds counted down by MyRunnable.
        mTextView.setTag(3);
        txtList.add(mTextView);
        mFrameLayout.addView(mTextView); 
        // One runnable instance is reused for all labels.
        if(mRunnable == null){
        	mRunnable = new MyRunnable();
        }
        // The timer starts only when the first label is added; while it runs, later labels join
        // the running countdown, so a label added half a second before a tick is removed after
        // about 2.5 seconds.
        if (txtList.size() == 1) {
        	myhandler.postDelayed(mRunnable, 1000);
        }
    }

    @Override
	public void drawSelectBrush(boolean b) {
		// Brush selection is passed to the sync object when one is set.
		if(mWhiteBoard != null) {
			mWhiteBoard.drawSelectBrush(b);
		}
	}

	/**
	 * 收到课件信息回调
	 * @param documentinfo
	 */
    @Override
    public void onDocumentInfo(String documentinfo) {
		// Only JSON containing scale is acted on; other document info and parse errors change
		// nothing.
		try {
			JSONObject mJSONObject = new JSONObject(documentinfo);
			if(mJSONObject.has("scale")){
				frontScale = mJSONObject.optInt("scale");
				frontIrregular = mJSONObject.optDouble("irregular");
				// When irregular is absent, optDouble gives NaN.
				Log.e("CustomMultiView", "onDocumentInfo: " + frontScale + "==" + frontIrregular );
				// The page state is updated with the raw document info text.
				setPageViewState(documentinfo);
				((Activity)mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Casting mContext to Activity means this view must be created with an
						// Activity context; sizing runs on the UI thread because this bridge
						// callback may come from another thread.
						calViewSize();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageFinished() {
    	// The flag is set before the address check, so later messages go straight to the page even
    	// when no address is known.
    	isPageFinished = true;
		// The bridge is set up and cached messages are replayed only when the room manager has
		// document addresses.
		ArrayList<String> mH5List = GardaVexRoomManage.getInstance().getDocAddress();
		if (mH5List.size() > 0) {
			if(null != mCallJSInterface){
				mCallJSInterface.setPageFinished(isPageFinished);
				mCallJSInterface.changeWBUrlAndPort();
				// 即使加载完成初始化一次
				mCallJSInterface.setIsAllowPptPubVideo(mParentView.isAllowPptPubVideo() ? "0" : "1");
				mCallJSInterface.setIsAllowPptPubAudio(!mParentView.isAllowPptPubAideo() ? "1" : "0");
				if (null != mShareDoc) {
					mCallJSInterface.interactiveJSPreLoadingFile(mShareDoc.toString());
					// The current document is preloaded and shown before cached messages are
					// replayed, so the replayed messages reach a page that already has the
					// document.
					mCallJSInterface.pubMsgOfJS(mShareDoc.toString(), instanceId.equals("default") ? "ShowPage" : "ExtendShowPage");
				}
				// The cache is emptied in arrival order.
				if(mH5ActionCache.size() > 0){
					releaseH5ActionCache();
				}
			}
		}
	}

	/**
	 * 释放H5事件缓存
	 */
	private void releaseH5ActionCache() {
    	// Iterating a synchronized list needs this lock on the list itself so other threads cannot
    	// add while it is being emptied.
    	synchronized (mH5ActionCache) {
    	for(Iterator<H5CacheMessage> it = mH5ActionCache.iterator(); it.hasNext();){
			H5CacheMessage message = it.next();
			mCallJSInterface.pubMsgOfJS(message.getContent(), message.getName());
			// Each message is removed right after it is sent, so the cache is empty when the loop
			// ends.
			it.remove();
		}
    	}
	}

	/**
	 * Preload completion needs no action here.
	 */
	@Override
	public void documentPreloadingEnd() {

	}

	// 音频 视频播放状态
	@Override
	public void onLoadFileFinish(String msg) {
		// File load results are passed to the outer listener when one is set.
		if(null != onFileListener){
			onFileListener.onLoadFileFinish(msg);
		}
	}

	@Override
	public void onLoadFileFailed(String msg) {
		if(null != onFileListener){
			onFileListener.onLoadFileFailed(msg);
		}
	}

	@Override
	public void onStartPlayAudio(String sourceInstanceId, String msg) {
		if(null != onFileListener && null != mParentView){
			// Audio start and stop and stream URLs are forwarded only when the parent does not
			// allow the courseware to publish video.
			if(!mParentView.isAllowPptPubVideo()){
				onFileListener.onStartPlayAudio(sourceInstanceId, msg);
			}
		}
	}

	@Override
	public void onAddInjectStreamUrl(String fileid, String url, JSONObject object) {
		if(null != onFileListener && null != mParentView){
			if(!mParentView.isAllowPptPubVideo()){
				onFileListener.onAddInjectStreamUrl(fileid, url, object);
			}
		}
	}

	@Override
	public void onStopPlayAudio(String sourceInstanceId, String msg) {
		if(null != onFileListener && null != mParentView){
			if(!mParentView.isAllowPptPubVideo()){
				onFileListener.onStopPlayAudio(sourceInstanceId, msg);
			}
		}
	}

	/**
	 * 计算白板视图宽度 mChildView
	 */
	@Override
	public void resetWhiteboardSize() {
    	// Posted to the parent so its width and height are read after layout rather than as zero.
    	mParentView.post(new Runnable() {
			@Override
			public void run() {
				// The parent's size becomes the content area that every update*ViewSize method
				// fits into.
				contentWidth = mParentView.getWidth();
		        contentHeight = mParentView.getHeight();

				// 计算mChildView 宽高
				FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) mChildView.getLayoutParams();
				// The child view fills the parent and is centered in it.
				mLayoutParams.width = contentWidth;
				mLayoutParams.height = contentHeight;
				mLayoutParams.gravity = Gravity.CENTER;
				mChildView.setLayoutParams(mLayoutParams);

				// Resizing runs even without a document; calViewSize checks the document itself.
				calViewSize();
				if(null == mShareDoc || null == mWhiteBoard){
					return;
				}
				// Image and PDF fetch drawing data again here because calViewSize only does so for
				// web courseware and whiteboards.
				DOCUMENT_TYPE documentType = CHDocumentUtil.documentType(mShareDoc);
				if(documentType == DOCUMENT_TYPE.IMAGE || documentType == DOCUMENT_TYPE.PDF){
					// 图片或PDF重新拉取补画数据
					mWhiteBoard.updatePaintData();
				}
			}
		});
	}

	/**
	 * 每秒递减昵称标签的剩余时间，到0时移除
	 */
	private class MyRunnable implements Runnable {

		@Override
		public void run() {
			// Goes backwards so removing a label does not skip the next one.
			for(int i = txtList.size() -1; i >= 0; i--){
				TextView view = txtList.get(i);
				// Each tick takes one second off the label's remaining time stored in its tag.
				int time = (int)view.getTag();
				time--;
				view.setTag(time);
				// At zero the label is removed from both the frame and the list.
				if(time == 0){
					mFrameLayout.removeView(view);
					txtList.remove(view);
				}
			}
			// The runnable reposts itself only while labels remain; drawActionUp starts it again
			// when a new first label appears.
			if(txtList.size() > 0){
				myhandler.postDelayed(this, 1000);
			}
		}
	}

	public void hideLoading(){
		// Safe to call more than once; only a visible indicator is hidden.
		if(null != mProgressBar && mProgressBar.getVisibility() == VISIBLE){
			mProgressBar.setVisibility(GONE);
		}
	}

	@Override
	public Object getChooseEvent() {
		// Returns null until the drawing pad has been inflated.
		if(null != mPaintPadView){
			return  mPaintPadView.getChooseEvent();
		}
		return null;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (null != myhandler) {
			// Pending label ticks are cancelled so the runnable does not touch views after detach.
			myhandler.removeCallbacks(mRunnable);
			mRunnable = null;
			myhandler = null;
		}
		if (null != mPDFView) {
			// The PDF view is recycled and the web view destroyed to release their resources; the
			// translations are set to null.
			mPDFView.recycle();
			mPDFView = null;
		}
		if(null != mWebView){
			mWebView.destroy();
		}
		if(null != mCallJSInterface){
			mCallJSInterface.destory();
			mCallJSInterface = null;
		}
		if (null != mTranslation) {
			mTranslation = null;
		}
		if (null != mIvTranslation) {
			mIvTranslation = null;
		}
		if (null != mPdfTranslation) {
			mPdfTranslation = null;
		}
		if (null != mPaintTranslation) {
			mPaintTranslation = null;
		}
		// Cached configurators are dropped so loadPDF finds nothing to load after detach.
		if(null != pdfConfig){
			pdfConfig.clear();
		}
	}
}
