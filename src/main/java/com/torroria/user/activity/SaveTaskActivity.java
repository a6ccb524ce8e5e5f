/*
 * Collects a task submission made of typed text, uploaded pictures, videos and audio, and voice
 * recordings, and posts it as one JSON body. Picker results reach MyResultCallback, which starts a
 * background upload for each new local item. Each upload replaces the item's path with the server
 * path and reports to handler1 on the main thread, which closes the progress dialog and refreshes
 * either the media grid from list1 or the recording list from mRecords. The grid supports
 * long-press reordering and drag-to-delete through an ItemTouchHelper, and deletion from the
 * external preview through a broadcast. saveQuestion sorts list1 into image, video and audio
 * arrays by path substrings and needs a numeric "taskId" intent extra.
 */
package com.torroria.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.broadcast.BroadcastManager;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.torroria.R;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.listener.DragListener;
import com.torroria.manager.AudioRecordButton;
import com.torroria.manager.DBManager;
import com.torroria.manager.ExampleAdapter;
import com.torroria.manager.PermissionHelper;
import com.torroria.manager.Record;
import com.torroria.user.AccountHelper;
import com.torroria.user.holder.MyGridView;
import com.torroria.util.DialogHelper;
import com.torroria.util.FullyGridLayoutManager;
import com.torroria.util.GlideEngine;
import com.torroria.util.GridImageAdapter;
import com.torroria.util.GridSpacingItemDecoration;
import com.torroria.util.ScreenUtils;
import com.torroria.util.UploadFileUtil;
import com.torroria.util.UploadUtil;
import com.torroria.widget.SimplexToast;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base activity is typed with Map, and getType gives Gson the matching Result<Map> type. The
 * three listener interfaces are implemented with empty bodies, so clicks and check changes routed
 * to this activity do nothing.
 */
public class SaveTaskActivity extends BaseDetailActivity<Map> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.contenttask)
    EditText contenttask;
    @BindView(R.id.em_tv_btn)
    AudioRecordButton mEmTvBtn;
    @BindView(R.id.em_lv_recodeList)
    MyGridView mEmLvRecodeList;
    /**
     * Shows mRecords in the recording grid; handler1 calls notifyDataSetChanged on it after each
     * recording is appended.
     */
    ExampleAdapter mExampleAdapter;
    /**
     * Holds only recordings whose upload succeeded, so every path here is a server path by the
     * time saveQuestion reads it. It is created in initListener, and only handler1 appends to it.
     */
    List<Record> mRecords;
    PermissionHelper mHelper;
    private DBManager mgr;
    /**
     * Hands a finished recording from the upload thread to handler1. It holds one record at a
     * time, so it is read when MSG_RECORD_UPLOADED is handled.
     */
    private Record record;
    /**
     * One progress dialog shared by uploads and submission. Each upload or submit may replace it,
     * and handler1, saveQuestion and setData dismiss whichever instance it currently holds.
     */
    private Dialog dialog;
    private File file;
    private Handler handler;
    /**
     * Message codes for handler1. A recording upload success appends to mRecords, a media upload
     * success redraws the grid from list1, and any failure shows an upload-failed toast. All three
     * codes close the dialog.
     */
    private static final int MSG_RECORD_UPLOADED = 0;
    private static final int MSG_MEDIA_UPLOADED = 1;
    private static final int MSG_UPLOAD_FAILED = 2;
    /**
     * Read from the "taskId" extra. saveQuestion runs Integer.parseInt on it, so it must be a
     * decimal integer string; null or any other text throws NumberFormatException, which is not
     * one of the exceptions saveQuestion catches.
     */
    private String taskId;
    private RadioGroup rgb_crop;
    /**
     * Never assigned in this class, so both stay 0 when passed to withAspectRatio. Every picker
     * here also turns cropping off.
     */
    private int aspect_ratio_x, aspect_ratio_y;
    /**
     * Drag animation flags. needScaleBig lets the first onChildDraw of a drag enlarge the item
     * once. needScaleSmall lets it shrink back. isUpward is raised when the release animation
     * starts, so a release over the delete bar deletes the item.
     */
    private boolean needScaleSmall = true, needScaleBig = true, isUpward;
    private DragListener mDragListener;
    private ItemTouchHelper mItemTouchHelper;
    @BindView(R.id.tv_delete_text)
    TextView tvDeleteText;
    /**
     * Caps the picker selection and the grid, and drives the long-press rule: when the grid holds
     * exactly this many items, the last position cannot start a drag.
     */
    private int maxSelectNum = 9;
    private int language = -1;
    private int animationMode = -1;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    private PictureParameterStyle mPictureParameterStyle;
    private PictureCropParameterStyle mCropParameterStyle;
    private PictureWindowAnimationStyle mWindowAnimationStyle;
    private int themeId;
    /**
     * The mixed-type gallery mode used only by the grid's add button; image() and shipin() pass
     * their own fixed modes.
     */
    private int chooseMode = PictureMimeType.ofAll();
    private boolean isWeChatStyle;
    /**
     * Grid adapter for selected media. Its data list is swapped in place by drag moves, trimmed by
     * drag-delete and the preview broadcast, and replaced from list1 by handler1.
     */
    private GridImageAdapter mAdapter;
    List<LocalMedia> mediaList = new ArrayList<>();
    List<LocalMedia> picList = new ArrayList<>();
    List<LocalMedia> videoList = new ArrayList<>();
    /**
     * The submission list. It holds every item that is already remote or has finished uploading,
     * with its path set to the server path. The grid is redrawn from it, and saveQuestion reads
     * it.
     */
    private List<LocalMedia> list1 = new ArrayList<>();
    List<String> arrayImgs = new ArrayList<>();

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can build Result<Map>
     * instead of a raw Result. The upload threads use the same type.
     */
    @Override
    protected Type getType() {
        Type type = new TypeToken<Result<Map>>() {
        }.getType();
        return type;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_save_task;
    }

    @Override
    protected int getTitleRes() {
        return R.string.me_task;
    }


    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    @Override
    protected View.OnClickListener getLeftIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    /**
     * Adds no "taskId" extra, so an activity opened this way has a null taskId and cannot pass the
     * parseInt in saveQuestion.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, SaveTaskActivity.class);
        context.startActivity(intent);
    }

    /**
     * Returns true whatever the base class returns, so bundle checking never stops this activity
     * from opening.
     */
    @Override
    protected boolean initBundle(Bundle bundle) {
        super.initBundle(bundle);
        return true;
    }


    @Override
    protected void initWidget() {
        super.initWidget();

        // Read once here, before any submission can run.
        taskId = getIntent().getStringExtra("taskId");
        // The record button stays hidden until yinpin shows it, and handler1 hides it again after
        // each recording upload.
        mEmTvBtn.setVisibility(View.GONE);
        // StrictMode.ThreadPolicy exists from API 9, so this holds on every supported level.
        // permitAll lifts the thread checks, including the network-on-main-thread check, which
        // saveQuestion needs because it executes its HTTP post synchronously on the UI thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    /**
     * Hands results to PermissionHelper, which then calls doAfterGrand or doAfterDenied on the
     * listener registered in initListener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void initData() {
        super.initData();
        // initListener must come before initAdapter, because it creates mRecords. Reversing the
        // calls would give ExampleAdapter a null list.
        initListener();
        initAdapter();

        Bundle bundle = new Bundle();
        /**Recycler*/
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // Skips adding the decoration if one is already there, so running initData again does not
        // stack spacing. 8 dp is converted to pixels for the current density.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        }
        // onAddPicClickListener is a field initializer, so it was already built when the activity
        // was constructed and is non-null here.
        mAdapter = new GridImageAdapter(getApplicationContext(), onAddPicClickListener);
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // A tap opens the matching preview for the tapped item. Videos and audio use a standalone
        // player; images use the pager preview over the whole grid list, starting at the tapped
        // position.
        mAdapter.setOnItemClickListener((v, position) -> {
            // 预览图片 可长按保存
            List<LocalMedia> selectList1 = mAdapter.getData();
            // Guards against an empty list; otherwise get(position) could throw.
            if (selectList1.size() > 0) {
                LocalMedia media = selectList1.get(position);
                String pictureType = media.getMimeType();
                // The preview type starts from the stored MIME type and is then guessed from
                // substrings of the path. Later checks override earlier ones, so a path containing
                // both "mp4" and "mpeg" previews as audio. Any type other than video or audio falls
                // to the image preview.
                if (media.getPath().contains("mp4")) {
                    pictureType = "video/mp4";
                }
                if (media.getPath().contains("jepg")) {
                    pictureType = "image/jpeg";
                }
                if (media.getPath().contains("mpeg")) {
                    pictureType = "audio/mpeg";
                }
                // Maps the MIME string to the library's TYPE_ constants, so "video/mp4" selects
                // TYPE_VIDEO.
                int mediaType = PictureMimeType.getMimeType(pictureType);
                switch (mediaType) {
                    case PictureConfig.TYPE_VIDEO:
                        // 预览视频
                        PictureSelector.create(this)
                                .themeStyle(R.style.picture_default_style).setPictureStyle(mPictureParameterStyle)
                                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    case PictureConfig.TYPE_AUDIO:
                        // 预览音频
                        PictureSelector.create(this)
                                .externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        // 预览图片 可自定长按保存路径
                        PictureSelector.create(this)
                                .themeStyle(R.style.picture_default_style).setPictureStyle(mPictureParameterStyle)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)//预览图片长按是否可以下载
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList1);
                        break;
                }
            }
        });

        // Both flags are reset so the drag about to start can enlarge and later shrink the item.
        mAdapter.setItemLongClickListener((holder, position, v) -> {
            needScaleBig = true;
            needScaleSmall = true;
            // Example with maxSelectNum 9: with 5 items, any position drags. With 9 items, a long
            // press at layout position 8 starts nothing, while position 3 drags.
            int size = mAdapter.getData().size();
            if (size != maxSelectNum) {
                mItemTouchHelper.startDrag(holder);
                return;
            }
            if (holder.getLayoutPosition() != size - 1) {
                mItemTouchHelper.startDrag(holder);
            }
        });

        // Drives the delete bar. deleteState swaps its label and icon between "drag here" and "let
        // go", and dragState fades it in or out, acting only when the visibility actually changes.
        mDragListener = new DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                if (isDelete) {
                    tvDeleteText.setText(getString(R.string.app_let_go_drag_delete));
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.ic_let_go_delete, 0, 0);
                } else {
                    tvDeleteText.setText(getString(R.string.app_drag_delete));
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0,
                            R.drawable.picture_icon_delete, 0, 0);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                int visibility = tvDeleteText.getVisibility();
                if (isStart) {
                    if (visibility == View.GONE) {
                        // The alpha animation starts, but visibility changes at once, so the bar
                        // becomes visible or gone without waiting for the 300 ms fade.
                        tvDeleteText.animate().alpha(1).setDuration(300)
                                .setInterpolator(new AccelerateInterpolator());
                        tvDeleteText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visibility == View.VISIBLE) {
                        tvDeleteText.animate().alpha(0).setDuration(300)
                                .setInterpolator(new AccelerateInterpolator());
                        tvDeleteText.setVisibility(View.GONE);
                    }
                }
            }
        };

        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的 拖拽只有UP、DOWN两个方向，
             * GRID类型的则有UP、DOWN、LEFT、RIGHT四个方向
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Items of view type 1 are never dimmed; every other item is shown at 70 % opacity
                // while held.
                if (viewHolder.getItemViewType() != 1) {
                    viewHolder.itemView.setAlpha(0.7f);
                }
                int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                        | ItemTouchHelper.RIGHT;
                // The swipe flags are 0, so ItemTouchHelper never swipes and onSwiped is never
                // called. Drag is allowed in all four grid directions.
                return makeMovementFlags(dragFlags, 0);
            }

            /**
             * 当用户拖动时会不断调用，改变RecyclerView的排序
             * 拖拽目标移动的回调
             *
             * @param recyclerView 没有使用
             * @param source       拖动的item
             * @param target       目标item
             * @return
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                try {
                    int from = source.getAdapterPosition();
                    int to = target.getAdapterPosition();
                    // 如果viewType不一致 不允许拖拽
                    int itemViewType = target.getItemViewType();
                    // A drop target of view type 1 does not reorder the data, although true is
                    // still returned.
                    if (itemViewType != 1) {
                        // Adjacent swaps move one item and keep the order of the rest. Example:
                        // from 0 to 3 swaps (0,1), (1,2), (2,3), so A,B,C,D becomes B,C,D,A.
                        // notifyItemMoved then matches that single move.
                        if (from < to) {
                            for (int i = from; i < to; i++) {
                                Collections.swap(mAdapter.getData(), i, i + 1);
                            }
                        } else {
                            for (int i = from; i > to; i--) {
                                Collections.swap(mAdapter.getData(), i, i - 1);
                            }
                        }
                        mAdapter.notifyItemMoved(from, to);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            /**
             * 当用户左右滑动时会被调用
             * 当用户左右滑动Item时的回调
             *
             * @param viewHolder item
             * @param i          方向
             */
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            /**
             * 当需要拖动的item改变时会被调用   END、DRAG
             * @param viewHolder
             * @param actionState
             */
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper passes a null holder when the drag ends, so release is handled
                // in clearView, not here.
                if (viewHolder == null ||
                        viewHolder.getItemViewType() == 1) {
                    return;
                }
                if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && mDragListener != null) {
                    mDragListener.dragState(true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            /**
             * 取消拖动时回调
             * @param recyclerView
             * @param viewHolder
             */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // View type 1 was never dimmed or scaled, so it has nothing to restore.
                if (viewHolder.getItemViewType() == 1) {
                    return;
                }
                viewHolder.itemView.setAlpha(1F);
                super.clearView(recyclerView, viewHolder);
                // A full refresh redraws every item at its swapped position and resets any
                // leftover scale. resetState then clears the delete bar and the isUpward flag.
                mAdapter.notifyDataSetChanged();
                resetState();
            }

            /**
             * 当用户长按且拖动Item时调用
             * @param c             画布
             * @param recyclerView
             * @param viewHolder
             * @param dX            X轴的偏移量
             * @param dY            Y轴的偏移量
             * @param actionState   当前Item的状态
             * @param isActive      如果为true，表示当前Item是被用户拖拽的；
             *                      如果为false，表示当前Item是用户已经释放的，自动滑向原来位置
             */
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isActive) {
                // Without mDragListener the delete-bar feedback cannot run, so the default drawing
                // is skipped too.
                if (viewHolder.getItemViewType() == 1 || mDragListener == null) {
                    return;
                }
                // Grows the item by 10 % once per drag. Clearing needScaleSmall stops the else
                // branch from shrinking it straight back until the release animation starts.
                if (needScaleBig) {
                    viewHolder.itemView.animate()
                            .scaleXBy(0.1f).scaleYBy(0.1f).setDuration(100);
                    needScaleBig = false;
                    needScaleSmall = false;
                }
                // 拖出删除 当拖动到删除view的内部时 动画背景色等变化
                int bottom = recyclerView.getHeight() + tvDeleteText.getHeight();
                int y = tvDeleteText.getBottom() - bottom;
                if (dY >= y) {
                    mDragListener.deleteState(true);
                    // isUpward is set only by getAnimationDuration, which runs when the user lets
                    // go. So the item is deleted on release over the bar, not on first contact.
                    // Returning before super skips drawing the removed view.
                    if (isUpward) {
                        viewHolder.itemView.setVisibility(View.INVISIBLE);
                        mAdapter.delete(viewHolder.getAdapterPosition());
                        resetState();
                        return;
                    }
                } else {
                    // An item hidden by an earlier delete that comes back out of the zone closes
                    // the delete bar.
                    if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                        mDragListener.dragState(false);
                    }
                    if (needScaleSmall) {
                        viewHolder.itemView.animate()
                                .scaleX(1f).scaleY(1f).setDuration(100);
                    }
                    mDragListener.deleteState(false);
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isActive);
            }

            /**
             * 动画执行完成：当拖动结束的时候会被调用
             *
             * @param recyclerView
             * @param animationType
             * @param animateDx
             * @param animateDy
             * @return
             */
            @Override
            public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
                // Called when the release animation starts. It re-enables shrinking and arms
                // deletion for the next onChildDraw, then keeps the default duration.
                needScaleSmall = true;
                isUpward = true;
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // ItemTouchHelper also starts drags from long presses on its own, in addition to
                // the explicit startDrag calls in the long-click listener.
                return true;
            }
        });
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // Listens for deletions made in the external image preview. onDestroy unregisters it with
        // the same action string.
        BroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }

    /**
     * 重置拖拽删除状态
     */
    private void resetState() {
        // Turns both delete-bar states off and clears isUpward, so the next drag does not delete
        // on contact.
        if (mDragListener != null) {
            mDragListener.deleteState(false);
            mDragListener.dragState(false);
        }
        isUpward = false;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("com.luck.picture.lib.action.delete_preview_position".equals(action)) {
                // 外部预览删除按钮回调
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Bundle.getInt returns 0 when "position" is missing. The adapter data loses
                    // that index, and only that row is animated out.
                    int position = extras.getInt("position");
                    ToastUtils.s(getApplication(), "delete image index:" + position);
                    mAdapter.remove(position);
                    mAdapter.notifyItemRemoved(position);
                }
            }
        }
    };

    private void clearCache() {
        // 清空图片缓存，包括裁剪、压缩后的图片 注意:必须要在上传完成后调用 必须要获取权限
        if (PermissionChecker.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getApplication());
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Binds the recording grid to the mRecords list created in initListener.
     */
    private void initAdapter() {
        mExampleAdapter = new ExampleAdapter(this, mRecords);
        mEmLvRecodeList.setAdapter(mExampleAdapter);
    }

    private void initListener() {
        mRecords = new ArrayList<>();
        // Recording stays disabled until the permission request below is granted.
        mEmTvBtn.setHasRecordPromission(false);
        mHelper = new PermissionHelper(this);

        mHelper.requestPermissions("请授予[录音]，[读写]权限，否则无法录音", new PermissionHelper.PermissionListener() {
            @Override
            public void doAfterGrand(String... permission) {
                mEmTvBtn.setHasRecordPromission(true);
                // The finish listener is attached only after both permissions are granted, so no
                // recording can start an upload before that.
                mEmTvBtn.setAudioFinishRecorderListener((seconds, filePath) -> {
                    Record recordModel = new Record();
                    // Casts first, then clamps to at least 1 second. Example: 0.6 s casts to 0 and
                    // becomes 1, while 3.9 s becomes 3.
                    recordModel.setSecond((int) seconds <= 0 ? 1 : (int) seconds);
                    recordModel.setPath(filePath);
                    recordModel.setPlayed(false);
                    try {
                        upHeadAudio(recordModel);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });

            }

            @Override
            public void doAfterDenied(String... permission) {
                mEmTvBtn.setHasRecordPromission(false);
                Toast.makeText(SaveTaskActivity.this, "请授权,否则无法录音", Toast.LENGTH_SHORT).show();
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Uploads a finished recording on a new thread. Every call creates and shows a fresh progress
     * dialog, while handler1 reports the result on the main thread.
     */
    private void upHeadAudio(Record recordModel) throws IOException {
        dialog = DialogHelper.getProgressDialog(this, "上传中");
        //  弹出提示框
        dialog.show();
        handler = new Handler();
        // 开始执行后台任务
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = new File(recordModel.getPath());
                    String apiUrl = "https://api.example/index/upload/files";
                    // The upload and the Gson parse block this worker thread. Gson returns null
                    // for an empty response, so the getCode call throws, and the catch below
                    // reports it as MSG_UPLOAD_FAILED.
                    String re = UploadFileUtil.getInstance().upload(apiUrl, file);
                    Type type = new TypeToken<Result<Map>>(){}.getType();
                    Result<Map> result = new Gson().fromJson(re, type);
                    // Server code "100" posts the record; any other code posts the failure message.
                    if ("100".equals(result.getCode())) {
                        // Replaces the local file path with the server "path" value, which is what
                        // saveQuestion later sends.
                        recordModel.setPath(result.getData().get("path").toString());
                        // The uploaded record travels to handler1 through this single field, and
                        // handler1 appends it to mRecords on MSG_RECORD_UPLOADED.
                        record = recordModel;
                        Message message = new Message();
                        message.what = MSG_RECORD_UPLOADED;
                        handler1.sendMessage(message);
                    } else {
                        handler1.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    @OnClick(R.id.em_tv_btn)
    void yinpin() {
        // Shows the record button; handler1 hides it again once a recording upload succeeds.
        mEmTvBtn.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.screen_image)
    void image() {
        // Image-only picker with up to maxSelectNum items, compression on and cropping off.
        // selectionData(null) preselects nothing, so every pick comes back through
        // MyResultCallback, which filters items already in list1.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(themeId)
                .isWeChatStyle(isWeChatStyle)
                .setLanguage(language)
                .isPageStrategy(true)
                .setPictureStyle(mPictureParameterStyle)
                .setPictureCropStyle(mCropParameterStyle)
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                .setRecyclerAnimationMode(animationMode)
                .isWithVideoImage(true)
                .isMaxSelectEnabledMask(true)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .maxVideoSelectNum(3)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .closeAndroidQChangeWH(true)
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .isOriginalImageControl(true)
                .selectionMode(PictureConfig.MULTIPLE)
                .isSingleDirectReturn(true)
                .isPreviewImage(true)
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true)
                .isCamera(true)
                .isMultipleSkipCrop(false)
                .isMultipleRecyclerAnimation(false)
                .isZoomAnim(true)
                .imageFormat(PictureMimeType.ofPNG())
                .isEnableCrop(false)
                .isCompress(true)
                .synOrAsy(true)
                .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(true)
                .showCropGrid(true)
                .isOpenClickSound(false)
                .selectionData(null)
                .cutOutQuality(90)
                .minimumCompressSize(100)
                .forResult(new MyResultCallback(mAdapter));
    }

    @OnClick(R.id.screen_video)
    void shipin() {
        // Video-only picker, otherwise configured like image(). Local mp4 results are uploaded by
        // upHeadVideo through MyResultCallback.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .theme(themeId)// 主题样式设置 具体参考 values/styles   用法：R.style.picture.white.style
                .isWeChatStyle(isWeChatStyle)// 是否开启微信图片选择风格
                .setLanguage(language)// 设置语言，默认中文
                .isPageStrategy(true)// 是否开启分页策略 & 每页多少条；默认开启true
                .setPictureStyle(mPictureParameterStyle)// 动态自定义相册主题
                .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪主题
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退出动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(3) // 配置 最大视频选择数 最小选择数 则是分开配置
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 如果视频有旋转角度则对换宽高,默认为false
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 设置相册Activity方向，不设置默认使用系统
                .isOriginalImageControl(true)// 是否显示原图控制按钮，如果设置为true则用户可以自由选择是否使用原图，压缩、裁剪功能将会失效
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                .isSingleDirectReturn(true)// 单选模式下是否直接返回，PictureConfig.SINGLE模式下有效
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)// 是否可预览视频
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
                .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .imageFormat(PictureMimeType.ofPNG())// 拍照保存图片格式后缀,默认jpeg
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .compressQuality(50)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)// 同步true或异步false 压缩 默认同步
                .withAspectRatio(aspect_ratio_x, aspect_ratio_y)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(false)// 是否开启点击声音
                .selectionData(null)// 是否传入已选图片
                .recordVideoSecond(240)//视频秒数录制 默认60s 0
                .cutOutQuality(90)// 裁剪输出质量 默认100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new MyResultCallback(mAdapter));
    }

    /**
     * Receives picker selections and routes each item. An item whose path already contains "http"
     * is added straight to list1 with its MIME type set. A local item that is not yet in list1
     * starts an upload, and the upload thread adds it to list1 after the server accepts it.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private WeakReference<GridImageAdapter> mAdapterWeakReference;
        private File file;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // Images of any type (JPEG, PNG, GIF), video/mp4 and audio/mpeg are handled. Items of
            // any other MIME type are skipped.
            for (LocalMedia media : result) {
                Log.i("TAG", "是否压缩:" + media.isCompressed());
                Log.i("TAG", "压缩:" + media.getCompressPath());
                Log.i("TAG", "原图:" + media.getPath());
                Log.i("TAG", "是否裁剪:" + media.isCut());
                Log.i("TAG", "裁剪:" + media.getCutPath());
                Log.i("TAG", "是否开启原图:" + media.isOriginal());
                Log.i("TAG", "原图路径:" + media.getOriginalPath());
                Log.i("TAG", "Android Q 特有Path:" + media.getAndroidQToPath());
                Log.i("TAG", "宽高: " + media.getWidth() + "x" + media.getHeight());
                Log.i("TAG", "Size: " + media.getSize());
                // 已上传的网络地址直接加入列表，本地文件先上传
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    if (media.getPath().contains("http")) {
                        media.setMimeType("image/jpeg");
                        // Items added here do not redraw the grid themselves; they appear on the
                        // next MSG_MEDIA_UPLOADED or grid refresh.
                        if (!list1.contains(media)) {
                            list1.add(media);
                        }
                        continue;
                    }
                    try {
                        if (!list1.contains(media)) {
                            upHead(media);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                if ("video/mp4".equals(media.getMimeType())) {
                    if (media.getPath().contains("http")) {
                        media.setMimeType("video/mp4");
                        if (!list1.contains(media)) {
                            list1.add(media);
                        }
                        continue;
                    }
                    try {
                        if (!list1.contains(media)) {
                            upHeadVideo(media);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Audio shares upHeadVideo, so uploaded audio also goes into videoList.
                // saveQuestion sorts by path substrings, not by list.
                if ("audio/mpeg".equals(media.getMimeType())) {
                    if (media.getPath().contains("http")) {
                        media.setMimeType("audio/mpeg");
                        if (!list1.contains(media)) {
                            list1.add(media);
                        }
                        continue;
                    }
                    try {
                        if (!list1.contains(media)) {
                            upHeadVideo(media);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            mAdapterWeakReference.get();
        }

        @Override
        public void onCancel() {
            Log.i("TAG", "PictureSelector Cancel");
        }
    }

    // 照片上传
    private void upHead(LocalMedia media) throws IOException {
        // Reuses a showing dialog, so several uploads started together share one dialog. The
        // first completion or failure message dismisses it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.getProgressDialog(this, "上传中");
            //  弹出提示框
            dialog.show();
        }
        handler = new Handler();
        // 开始执行后台任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prefers the Android Q copy path when it is set. Otherwise the compressed
                    // path is uploaded, or the original when no compression ran.
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                        File file = new File(media.getAndroidQToPath());
                        String apiUrl = "https://api.example/index/upload/picture";
                        String re = UploadUtil.getInstance().upload(apiUrl, file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            media.setPath(result.getData().get("path").toString());
                            // The add is queued on handler1 before the message is sent. The main
                            // looper runs them in that order, so list1 already holds the item when
                            // MSG_MEDIA_UPLOADED redraws the grid.
                            handler1.post(() -> {
                                picList.add(media);
                                list1.add(media);
                            });
                            // Sent from the worker thread. Only handler1, on the main thread,
                            // touches the dialog and the adapter.
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            handler1.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }
                    } else {
                        // Uses the compressed file when compression ran, and the original
                        // otherwise.
                        File file = new File(media.isCompressed() ? media.getCompressPath() : media.getPath());
                        String apiUrl = "https://api.example/index/upload/picture";
                        String re = UploadUtil.getInstance().upload(apiUrl, file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            media.setPath(result.getData().get("path").toString());
                            handler1.post(() -> {
                                picList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            handler1.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }
                    }

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    // 视频&音频上传
    private void upHeadVideo(LocalMedia media) throws IOException {
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.getProgressDialog(this, "上传中");
            //  弹出提示框
            dialog.show();
        }
        handler = new Handler();
        // 开始执行后台任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                        File file = new File(media.getAndroidQToPath());
                        String apiUrl = "https://api.example/index/upload/files";
                        String re = UploadFileUtil.getInstance().upload(apiUrl, file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            media.setPath(result.getData().get("path").toString());
                            // Queued before MSG_MEDIA_UPLOADED, so the grid refresh sees the new
                            // list1 entry.
                            handler1.post(() -> {
                                videoList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            handler1.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }
                    } else {
                        File file = new File(media.getPath());
                        String apiUrl = "https://api.example/index/upload/files";
                        String re = UploadFileUtil.getInstance().upload(apiUrl, file);
                        Type type = new TypeToken<Result<Map>>(){}.getType();
                        Result<Map> result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            media.setPath(result.getData().get("path").toString());
                            handler1.post(() -> {
                                videoList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            handler1.sendEmptyMessage(MSG_UPLOAD_FAILED);
                        }
                    }

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Opens the gallery in chooseMode's mixed mode from the grid's add button. Results go through
     * MyResultCallback like the other pickers.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(SaveTaskActivity.this)
                    .openGallery(chooseMode)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .theme(themeId)
                    .isWeChatStyle(isWeChatStyle)
                    .setLanguage(language)
                    .isPageStrategy(true)
                    .setPictureStyle(mPictureParameterStyle)
                    .setPictureCropStyle(mCropParameterStyle)
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)
                    .setRecyclerAnimationMode(animationMode)
                    .isWithVideoImage(true)
                    .isMaxSelectEnabledMask(true)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .maxVideoSelectNum(3)
                    .imageSpanCount(4)
                    .isReturnEmpty(false)
                    .closeAndroidQChangeWH(true)
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .isOriginalImageControl(true)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isSingleDirectReturn(true)
                    .isPreviewImage(true)
                    .isPreviewVideo(true)
                    .isEnablePreviewAudio(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .imageFormat(PictureMimeType.ofPNG())
                    .isEnableCrop(false)
                    .isCompress(true)
                    .synOrAsy(true)
                    .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                    .hideBottomControls(false)
                    .isGif(true)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(true)
                    .showCropFrame(true)
                    .showCropGrid(true)
                    .isOpenClickSound(false)
                    .selectionData(null)
                    .cutOutQuality(90)
                    .minimumCompressSize(100)
                    .forResult(new MyResultCallback(mAdapter));
        }
    };

    /**
     * 发布问题
     */
    @OnClick(R.id.completetaskinfo)
    void saveQuestion() {
        // The dialog is shown before validation, so the empty-text branch has to dismiss it.
        dialog = DialogHelper.getProgressDialog(this, "提交中");
        //  弹出提示框
        dialog.show();
        Params params = new Params();
        // Trimmed text decides emptiness, so text made only of spaces counts as empty.
        if (TextUtils.isEmpty(contenttask.getText().toString().trim())) {
            dialog.dismiss();
            SimplexToast.show(this.getApplicationContext(), "发布内容不能为空");
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // Executed synchronously on the UI thread, which the StrictMode policy from initWidget
            // allows. The token comes from the stored account user.
            final HttpClient httpclient = new DefaultHttpClient();
            String apiUrl = "https://api.example/index/work/student/save";
            HttpPost httppost = new HttpPost(apiUrl);
            httppost.addHeader("authorization", AccountHelper.getUser().getToken());
            httppost.setHeader("Content-Type", "application/json");
            obj = new JSONObject();
            obj.put("work_id", Integer.parseInt(taskId));
            obj.put("content", contenttask.getText().toString().trim());
            List<LocalMedia> sumList = list1;
            List<LocalMedia> sumPicList = new ArrayList<>();
            List<LocalMedia> sumVideoList = new ArrayList<>();
            List<LocalMedia> sumAudioList = new ArrayList<>();
            // Sorts items by substrings of their server paths, and one path can land in several
            // arrays. Example: ".../a.mp4" goes to video only, ".../b.m4a" to audio, while
            // ".../c.webp" matches no rule and is not sent.
            if (sumList.size() > 0) {
                for (int z = 0; z < sumList.size(); z++) {
                    if (sumList.get(z).getPath().contains("jpeg") ||
                            sumList.get(z).getPath().contains("jpg") ||
                            sumList.get(z).getPath().contains("png") ||
                            sumList.get(z).getPath().contains("gif")) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(sumList.get(z).getPath());
                        localMedia.setMimeType("image/jpeg");
                        sumPicList.add(localMedia);
                    }
                    if (sumList.get(z).getPath().contains("mp4")) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(sumList.get(z).getPath());
                        localMedia.setMimeType("video/mp4");
                        sumVideoList.add(localMedia);
                    }
                    if (sumList.get(z).getPath().contains("mpeg") ||
                            sumList.get(z).getPath().contains("m4a") ||
                            sumList.get(z).getPath().contains("mp3")) {
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(sumList.get(z).getPath());
                        localMedia.setMimeType("audio/mpeg");
                        sumAudioList.add(localMedia);
                    }
                }
            }
            if (sumPicList.size() > 0) {
                String[] ss = new String[sumPicList.size()];
                JSONArray jsonArray = new JSONArray();
                for (int x = 0; x < sumPicList.size(); x++) {
                    arrayImgs.add(sumPicList.get(x).getPath());
                    // Puts each value at an explicit index, so the array order follows list1
                    // order, including any drag reordering done in place on the same list.
                    jsonArray.put(x, sumPicList.get(x).getPath());
                }
                obj.put("img", jsonArray);
            }

            if (sumVideoList.size() > 0) {
                String[] ss = new String[sumVideoList.size()];
                JSONArray jsonArray1 = new JSONArray();
                for (int y = 0; y < sumVideoList.size(); y++) {
                    arrayImgs.add(sumVideoList.get(y).getPath());
                    jsonArray1.put(y, sumVideoList.get(y).getPath());
                }
                obj.put("video", jsonArray1);
            }

            // The "audio" array holds the recordings in mRecords, then the audio entries found in
            // list1.
            if (mRecords.size() > 0 || sumAudioList.size() > 0) {
                String[] ss = new String[mRecords.size()];
                JSONArray jsonArray2 = new JSONArray();
                for (int z = 0; z < mRecords.size(); z++) {
                    arrayImgs.add(mRecords.get(z).getPath());
                    jsonArray2.put(z, mRecords.get(z).getPath());
                }
                for (LocalMedia audio : sumAudioList) {
                    arrayImgs.add(audio.getPath());
                    jsonArray2.put(audio.getPath());
                }
                obj.put("audio", jsonArray2);
            }

            // In Java, "\\\\" is two backslash characters. Each escaped backslash in the
            // serialized JSON becomes one slash, so a path a\b, which serializes as a\\b, is sent
            // as a/b.
            final StringEntity se = new StringEntity(obj.toString().replace("\\\\", "/"), "UTF-8");
            httppost.setEntity(se);

            final HttpResponse response = httpclient.execute(httppost);
            final int statusCode = response.getStatusLine().getStatusCode();
            // Closed before the status is checked, so every completed response, success or not,
            // leaves no dialog showing.
            if (dialog != null) {
                dialog.dismiss();
            }
            // Any status other than 200 ends here with the dialog already closed and a network error
            // message.
            if (statusCode == HttpStatus.SC_OK) {
                String str = EntityUtils.toString(response.getEntity());
                obj = new JSONObject(str);
                // Both keys must be present: getString throws JSONException if either is missing,
                // which the catch below only logs.
                final String code = obj.getString("code");
                final String msg = obj.getString("msg");
                // On server code "100", returns result code 102 with the launching intent and
                // closes the activity. Any other code only shows the server message.
                if ("100".equals(code)) {
                    SimplexToast.show(this.getApplicationContext(), msg);
                    // 设置返回结果
                    this.setResult(102, getIntent());
                    // 结束当前的Activity
                    this.finish();
                } else {
                    SimplexToast.show(this.getApplicationContext(), msg);
                }
            } else {
                SimplexToast.show(getApplicationContext(), "网络异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
            SimplexToast.show(getApplicationContext(), "网络异常");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. So all three messages touch views safely and run in the order they were queued.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RECORD_UPLOADED) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Appends the record set by the upload thread, scrolls to the newest entry and
                // hides the record button again.
                mRecords.add(record);
                mExampleAdapter.notifyDataSetChanged();
                mEmLvRecodeList.setSelection(mRecords.size() - 1);
                mEmTvBtn.setVisibility(View.GONE);
            }
            if (msg.what == MSG_MEDIA_UPLOADED) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Replaces the grid data with list1, so list1 decides the grid contents after
                // every successful media upload.
                mAdapter.setList(list1);
                mAdapter.notifyDataSetChanged();
            }
            if (msg.what == MSG_UPLOAD_FAILED) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SimplexToast.show(getApplicationContext(), "上传失败");
            }
        }
    };

    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            SimplexToast.show(this.getApplicationContext(), result.getMsg());
            // 设置返回结果
            this.setResult(102, getIntent());
            // 结束当前的Activity
            this.finish();
        } else {
            SimplexToast.show(this.getApplicationContext(), result.getMsg());
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker return with CHOOSE_REQUEST changes anything. It puts the raw
        // selection straight into the grid without uploading, and list1 is left unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode != PictureConfig.CHOOSE_REQUEST) {
                    break;
                }
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 例如 LocalMedia 里面返回三种path
                // 1.media.getPath(); 为原图path
                // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                for (LocalMedia media : selectList) {
                    Log.i("TAG", "是否压缩:" + media.isCompressed());
                    Log.i("TAG", "压缩:" + media.getCompressPath());
                    Log.i("TAG", "原图:" + media.getPath());
                    Log.i("TAG", "是否裁剪:" + media.isCut());
                    Log.i("TAG", "裁剪:" + media.getCutPath());
                    Log.i("TAG", "是否开启原图:" + media.isOriginal());
                    Log.i("TAG", "原图路径:" + media.getOriginalPath());
                    Log.i("TAG", "Android Q 特有Path:" + media.getAndroidQToPath());
                    Log.i("TAG", "宽高: " + media.getWidth() + "x" + media.getHeight());
                    Log.i("TAG", "Size: " + media.getSize());
                }
                mAdapter.setList(selectList);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same action string as the registration in initData, so the receiver registered
        // there is removed.
        BroadcastManager.getInstance(getApplication()).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }
}
