/*
 * Lets the user revise a submitted task: edit its text, manage a grid of pictures, videos and
 * audio files, add voice recordings, and post the result as JSON. The starting text, media and
 * recordings come from intent extras. Each file picked in the gallery is uploaded on its own
 * worker thread, and every thread reports back through handler1 on the main thread, which appends
 * to list1 or mRecords and refreshes the grid or the recording list. Grid items can be reordered
 * by dragging, deleted by dropping them on tvDeleteText, or removed through a delete broadcast
 * from the external preview. saveQuestion sorts the grid paths by file-name substrings into img,
 * video and audio arrays, adds the recordings, and posts synchronously; a "100" code closes the
 * screen with result 101.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.broadcast.BroadcastAction;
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
import com.torroria.AppContext;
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

public class UpdateTaskActivity extends BaseDetailActivity<Map> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Message codes handled by handler1. Each upload thread sends exactly one of them: success for
     * a "100" response code, failure for any other code or any exception.
     */
    private static final int MSG_RECORD_UPLOADED = 0;
    private static final int MSG_MEDIA_UPLOADED = 1;
    private static final int MSG_UPLOAD_FAILED = 2;


    /**
     * Recording list. Its adapter is bound to mRecords in initAdapter, and setSelection scrolls it
     * to the newest entry after each addition.
     */
    @BindView(R.id.em_lv_recodeList)
    MyGridView mEmLvRecodeList;
    /**
     * Hold-to-record button. It is hidden in initWidget, shown by yinpin, and hidden again once a
     * recording upload succeeds.
     */
    @BindView(R.id.em_tv_btn)
    AudioRecordButton mEmTvBtn;

    /**
     * Task text, prefilled from the "content" extra. saveQuestion refuses to send when the trimmed
     * text is empty.
     */
    @BindView(R.id.contenttask)
    EditText contenttask;
    ExampleAdapter mExampleAdapter;
    PermissionHelper mHelper;
    /**
     * Recordings shown in mEmLvRecodeList and sent first in the "audio" array. It is filled from
     * the "recordList" extra and from successful recording uploads.
     */
    List<Record> mRecords;

    /**
     * Upper bound on grid items, passed to the adapter and to every picker. It is also the grid
     * size at which the last cell can no longer be dragged.
     */
    private int maxSelectNum = 9;
    private File file;
    /**
     * Media kind for the add-cell picker; ofAll lets images, video and audio be chosen in one
     * picker.
     */
    private int chooseMode = PictureMimeType.ofAll();
    /**
     * Keeps its initial 0 in this class and is passed to each picker's theme().
     */
    private int themeId;
    private GridImageAdapter mAdapter;
    /**
     * Progress dialog shared by uploads and saving. Whichever path created it last is the one that
     * handler1 or saveQuestion dismisses.
     */
    private Dialog dialog;
    private Handler handler;

    List<LocalMedia> mediaList = new ArrayList<>();
    private List<Record> recordList;


    /**
     * Uploaded images are appended here, and uploaded video or audio go to videoList. Both appends
     * run on the main thread through handler1.post, together with the append to list1.
     */
    List<LocalMedia> picList = new ArrayList<>();
    List<LocalMedia> videoList = new ArrayList<>();

    List<LocalMedia> audioList = new ArrayList<>();

    /**
     * Id of the task being revised, from the "taskId" extra. saveQuestion sends it as the integer
     * work_student_id, so it has to parse with Integer.parseInt.
     */
    private String taskId;

    /**
     * Grid contents after uploads. It starts as the "list" extra and gains every pick that is
     * already remote or was uploaded successfully. It is pushed into the grid on each
     * MSG_MEDIA_UPLOADED, and onResult checks it to skip picks that are already present.
     */
    private List<LocalMedia> list1 = new ArrayList<>();


    List<String> arrayImgs = new ArrayList<>();

    /**
     * Last recording uploaded successfully. The upload thread writes it just before sending
     * MSG_RECORD_UPLOADED, and handler1 reads it when that message runs.
     */
    private Record record;

    private DBManager mgr;
    /**
     * Four-column media grid backed by mAdapter. Drag, reorder and delete are wired up in
     * initData.
     */
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    /**
     * Drop target for drag-to-delete. It is visible while a drag is active, and its text and icon
     * switch while the dragged item is over it.
     */
    @BindView(R.id.tv_delete_text)
    TextView tvDeleteText;

    private RadioGroup rgb_crop;
    /**
     * This field and the style, aspect ratio, animation mode and language fields below keep their
     * initial values in this class, so the pickers get false, null, 0 or -1 as they stand.
     */
    private boolean isWeChatStyle;
    private PictureParameterStyle mPictureParameterStyle;
    private PictureCropParameterStyle mCropParameterStyle;
    private PictureWindowAnimationStyle mWindowAnimationStyle;
    private int aspect_ratio_x;
    private int aspect_ratio_y;
    private int animationMode = -1;
    /**
     * needScaleBig lets onChildDraw enlarge the dragged cell once per drag; needScaleSmall lets it
     * shrink back. Both are set to true again on each long press.
     */
    private boolean needScaleBig = true;
    private boolean needScaleSmall = true;
    private DragListener mDragListener;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Set by getAnimationDuration when the dragged item is released. onChildDraw deletes an item
     * in the delete zone only once this is true, and resetState clears it.
     */
    private boolean isUpward;
    private int language = -1;

    /**
     * Result callback of the base detail screen. It closes any dialog and shows the message; code
     * "100" ends the screen with result 101 and the launching intent.
     */
    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if ("100".equals(result.getCode())) {
            SimplexToast.show(getApplicationContext(), result.getMsg());
            setResult(101, getIntent());
            finish();
        } else {

            SimplexToast.show(getApplicationContext(), result.getMsg());

        }
    }

    /**
     * This is the only way the upload threads reach the UI. It is created on the main thread, so
     * handleMessage runs there. MSG_RECORD_UPLOADED appends the shared record field to the recording list
     * and hides the record button. MSG_MEDIA_UPLOADED pushes list1 into the grid. MSG_UPLOAD_FAILED shows a
     * failure toast. Every branch that touches views must stay here and not in the worker threads.
     */
    private Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == MSG_RECORD_UPLOADED) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                mRecords.add(record);
                mExampleAdapter.notifyDataSetChanged();
                // Scrolls the recording list to the entry just added.
                mEmLvRecodeList.setSelection(mRecords.size() - 1);
                mEmTvBtn.setVisibility(View.GONE);
            }
            if (msg.what == MSG_MEDIA_UPLOADED) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                // list1 already holds the new entry. The upload thread posted the append before
                // sending this message, and the main queue runs them in that order.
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

        ;
    };

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }


    /**
     * Gson needs this type token to deserialize the generic Result<Map>, because type arguments
     * are erased at run time.
     */
    @Override
    protected Type getType() {
        return new TypeToken<Result<Map>>() {

        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_save_task;
    }

    @Override
    protected int getTitleRes() {
        return R.string.update_task;
    }


    @Override
    protected View.OnClickListener getLeftIconClickListener() {
        // The back icon closes the screen without setting a result.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected boolean initBundle(Bundle bundle) {
        // Returns true after the base call, whatever the base returns.
        super.initBundle(bundle);
        return true;
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        // The extras read here define what is being revised. show() starts this screen without any
        // of them.
        taskId = getIntent().getStringExtra("taskId");
        contenttask.setText(getIntent().getStringExtra("content"));
        mEmTvBtn.setVisibility(View.GONE);


        recordList = new ArrayList<>();

        // This is null when the extra is absent; initData checks for that before copying entries
        // into mRecords.
        recordList = (List<Record>) getIntent().getSerializableExtra("recordList");
        // Lifts all main-thread checks. saveQuestion depends on this, because it runs its HTTP
        // request synchronously on the UI thread.
        if (Build.VERSION.SDK_INT > 9) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

        }


    }

    @Override
    protected void initData() {
        super.initData();
        // Order matters: initListener and initAdapter run first, so mRecords and its adapter exist
        // before the recordings from the extra are added at the end of this method.
        initListener();
        initAdapter();

        Bundle bundle = new Bundle();


        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        // The spacing decoration is added only when none exists, so running this again does not
        // stack a second set of 8 dp gaps.
        if (mRecyclerView.getItemDecorationCount() == 0) {

            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        }
        // The grid's add cell opens the all-media picker through onAddPicClickListener.
        mAdapter = new GridImageAdapter(getApplicationContext(), onAddPicClickListener);

        mediaList = (List<LocalMedia>) getIntent().getSerializableExtra("list");

        // The grid and list1 both start from the "list" extra. Every later upload resets the grid
        // to list1, so the "list" extra has to be present for list1's contains and add calls.
        list1 = (List<LocalMedia>) getIntent().getSerializableExtra("list");
        mAdapter.setList((List<LocalMedia>) getIntent().getSerializableExtra("list"));
        mAdapter.setSelectMax(maxSelectNum);
        mRecyclerView.setAdapter(mAdapter);
        // Clicking an item previews it. The type starts as the stored MIME type and is then
        // overridden by path substrings in order, so the last match wins; a path containing both
        // "mp4" and "mpeg" is previewed as audio.
        mAdapter.setOnItemClickListener((v, position) -> {
            // 预览图片 可自定长按保存路径
            List<LocalMedia> selectList1 = mAdapter.getData();
            if (selectList1.size() > 0) {
                LocalMedia media = selectList1.get(position);
                String path = media.getMimeType();
                //视频
                if (media.getPath().contains("mp4")) {
                    path = "video/mp4";

                }
                //图片
                if (media.getPath().contains("jepg")) {
                    path = "image/jpeg";

                }
                //音频
                if (media.getPath().contains("mpeg")) {
                    path = "audio/mpeg";

                }
                // Anything that is neither video nor audio goes to the image preview, which pages
                // through the whole grid starting at the clicked position.
                int mimeType = PictureMimeType.getMimeType(path);

                switch (mimeType) {
                    case PictureConfig.TYPE_VIDEO:
                        // 预览视频
                        PictureSelector.create(this)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    // Audio plays the Android Q copy only when the stored path is a content URI.
                    // Video plays that copy whenever it is set.
                    case PictureConfig.TYPE_AUDIO:
                        // 预览音频
                        PictureSelector.create(this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        // 预览图片 可自定长按保存路径
                        PictureSelector.create(this)
                                .themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList1);
                        break;
                }

            }

        });


        // A long press starts a drag. Below maxSelectNum every cell can be dragged; at exactly 9
        // items the last cell cannot. For example, with 9 items a long press at index 8 does
        // nothing, while one at index 3 starts a drag.
        mAdapter.setItemLongClickListener((holder, position, v) -> {
            needScaleBig = true;
            needScaleSmall = true;
            int size = mAdapter.getData().size();
            if (size != maxSelectNum) {
                mItemTouchHelper.startDrag(holder);
                return;
            }
            if (holder.getLayoutPosition() != size - 1) {
                mItemTouchHelper.startDrag(holder);
            }
        });

        // Switches tvDeleteText between its idle look and its release-to-delete look, and fades it
        // in or out as a drag starts or ends.
        mDragListener = new DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                if (isDelete) {
                    tvDeleteText.setText(getString(R.string.app_let_go_drag_delete));
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_let_go_delete, 0, 0);
                } else {
                    tvDeleteText.setText(getString(R.string.app_drag_delete));
                    tvDeleteText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.picture_icon_delete, 0, 0);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                int visibility = tvDeleteText.getVisibility();
                if (isStart) {
                    // Visibility is checked first, so repeated calls in the same state do not
                    // restart the fade.
                    if (visibility == View.GONE) {
                        tvDeleteText.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
                        tvDeleteText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visibility == View.VISIBLE) {
                        tvDeleteText.animate().alpha(0).setDuration(300).setInterpolator(new AccelerateInterpolator());
                        tvDeleteText.setVisibility(View.GONE);
                    }
                }
            }
        };
        // Drag handling for the grid. Drag is allowed in all four directions and swipe is turned
        // off. TYPE_CAMERA cells are skipped for dimming, drawing, drop targets, selection and
        // cleanup.
        mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            /**
             * 当长按选中item的时候（拖拽开始的时候）调用   返回true时表示支持长按拖拽   返回false表示不支持
             * @return
             */
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            /**
             * 是否处理滑动事件 以及拖拽和滑动的方向 如果是列表类型的RecyclerView的只存在UP和DOWN，如果是网格类RecyclerView则还应该多有LEFT和RIGHT
             * @param recyclerView
             * @param viewHolder
             * @return
             */
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (viewHolder.getItemViewType() != GridImageAdapter.TYPE_CAMERA) {
                    // Dims the cell to 70% opacity while it is handled; clearView restores full
                    // opacity.
                    viewHolder.itemView.setAlpha(0.7f);
                }
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);

            }


            /**
             * 拖拽切换时的处理
             * @param recyclerView
             * @param viewHolder   拖拽的ViewHolder
             * @param target   目标位置的ViewHolder
             * @return
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                try {

                    int fromPosition = viewHolder.getAdapterPosition();//拖动的position
                    int toPosition = target.getAdapterPosition();//目标position
                    int itemViewType = target.getItemViewType();
                    // Dropping onto a TYPE_CAMERA cell changes nothing. Otherwise adjacent swaps
                    // carry the item to its target: a move from 1 to 4 swaps 1-2, 2-3 and 3-4, so
                    // the item ends at 4 and the former items 2 to 4 each move back one place.
                    if (itemViewType != GridImageAdapter.TYPE_CAMERA) {
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(mAdapter.getData(), i, i + 1);
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(mAdapter.getData(), i, i - 1);
                            }
                        }
                        mAdapter.notifyItemMoved(fromPosition, toPosition);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true even when nothing moved or the swap threw.
                return true;
            }

            /**
             * 拖动时会不断调用
             * @param c
             * @param recyclerView
             * @param viewHolder
             * @param dX  移动的偏移量x
             * @param dY  移动的偏移量y
             * @param actionState   当前的Action状态
             * @param isCurrentlyActive   拖动的ViewHolder是否处于正在被用户操作
             */
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (viewHolder.getItemViewType() != GridImageAdapter.TYPE_CAMERA) {
                    if (mDragListener == null) {
                        return;
                    }
                    // Runs once per drag, because it clears both flags. needScaleSmall stays false
                    // until getAnimationDuration sets it on release.
                    if (needScaleBig) {
                        // 拖拽开始时放大到原视图的1.1倍
                        viewHolder.itemView.animate().scaleXBy(0.1f).scaleYBy(0.1f).setDuration(100);
                        needScaleBig = false;
                        needScaleSmall = false;
                    }
                    // Delete zone threshold. With a 600 px grid, a 100 px label and the label's
                    // bottom at 900 px, sh is 700 and ry is 200, so dragging 200 px or more
                    // downward counts as being over the label.
                    int sh = recyclerView.getHeight() + tvDeleteText.getHeight();
                    int ry = tvDeleteText.getBottom() - sh;
                    if (dY >= ry) {
                        mDragListener.deleteState(true);
                        // During the drag this only switches the label to its release-to-delete
                        // state. The item is removed after release, once getAnimationDuration has
                        // set isUpward.
                        if (isUpward) {
                            viewHolder.itemView.setVisibility(View.INVISIBLE);
                            mAdapter.delete(viewHolder.getAdapterPosition());
                            // 删除效果不需要清除scale
                            resetState();
                            Log.d("11111", "1111");
                            // Returning here skips super.onChildDraw for the removed cell.
                            return;
                        }
                    } else {
                        // Only the delete branch above makes a cell invisible, so finding one here
                        // ends the drag state on the label.
                        if (View.INVISIBLE == viewHolder.itemView.getVisibility()) {
                            mDragListener.dragState(false);
                        }
                        // Shrinks the cell back to normal size only after getAnimationDuration has
                        // allowed it on release.
                        if (needScaleSmall) {
                            viewHolder.itemView.animate().scaleX(1f).scaleY(1f).setDuration(100);
                        }
                        mDragListener.deleteState(false);
                    }
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }


            /**
             * 状态改变时候调用
             * @param viewHolder
             * @param actionState  当前的Action状态 ACTION_STATE_IDLE(当前picture未被选中时状态0) ACTION_STATE_SWIPE(滑动时状态1) ACTION_STATE_DRAG(拖拽时状态2)
             */
            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A null holder, which ItemTouchHelper passes on returning to idle, is treated
                // like the camera cell, so neither the drag listener nor super runs for it.
                int itemViewType = viewHolder != null ? viewHolder.getItemViewType() : GridImageAdapter.TYPE_CAMERA;
                if (itemViewType != GridImageAdapter.TYPE_CAMERA) {
                    if (ItemTouchHelper.ACTION_STATE_DRAG == actionState && mDragListener != null) {
                        mDragListener.dragState(true);
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }
            }

            @Override
            public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
                // ItemTouchHelper asks for this when the released item animates into place, so it
                // marks the drag as released. Shrinking is now allowed, and a drop in the delete
                // zone will delete.
                needScaleSmall = true;
                isUpward = true;
                return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
            }

            /**
             * 手指松开，拖动结束后调用
             * @param recyclerView  RecyclerView
             * @param viewHolder   要恢复状态的ViewHolder
             */
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Runs when a drag ends. It restores opacity, redraws the whole grid so the
                // swapped data and the views agree, then resets the label and clears isUpward.
                if (viewHolder.getItemViewType() != GridImageAdapter.TYPE_CAMERA) {
                    viewHolder.itemView.setAlpha(1.0f);
                    super.clearView(recyclerView, viewHolder);
                    mAdapter.notifyDataSetChanged();
                    resetState();
                }
            }

        });

        mItemTouchHelper.attachToRecyclerView(mRecyclerView);


        // Listens for deletions made inside the external preview; the receiver is unregistered in
        // onDestroy.
        BroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, BroadcastAction.ACTION_DELETE_PREVIEW_POSITION);


        // Copies the recordings passed in and scrolls after each one, so the list ends scrolled to
        // the last recording.
        if (recordList != null && recordList.size() > 0) {

            for (int i = 0; i < recordList.size(); i++) {
                Record record = recordList.get(i);
                mRecords.add(record);
                mExampleAdapter.notifyDataSetChanged();
                mEmLvRecodeList.setSelection(mRecords.size() - 1);
            }

        }


    }

    /**
     * Creates mRecords and binds it to the list view. It must run before any recording is added.
     */
    private void initAdapter() {
        mRecords = new ArrayList<Record>();
        mExampleAdapter = new ExampleAdapter(this, mRecords);
        mEmLvRecodeList.setAdapter(mExampleAdapter);


    }

    private void initListener() {
        // Recording stays disabled until both the recording and storage permissions are granted.
        // The finish listener is attached only on grant, so after a denial no recording is
        // uploaded.
        mEmTvBtn.setHasRecordPromission(false);//默认没有录音权限
        mHelper = new PermissionHelper(this);
        mHelper.requestPermissions("请授予[录音]，[读写]权限，否则无法录音",
                new PermissionHelper.PermissionListener() {
                    @Override
                    public void doAfterGrand(String... permission) {
                        mEmTvBtn.setHasRecordPromission(true);
                        mEmTvBtn.setAudioFinishRecorderListener((seconds, filePath) -> {
                            Record recordModel = new Record();
                            // Durations are truncated to whole seconds with a floor of 1: 0.7 s
                            // becomes 1 and 3.9 s becomes 3.
                            recordModel.setSecond((int) seconds <= 0 ? 1 : (int) seconds);
                            recordModel.setPath(filePath);
                            recordModel.setPlayed(false);
                            try {
                                // The recording is uploaded at once and appears in the list only
                                // after the server accepts it.
                                upHeadAudio(recordModel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        });
                    }

                    @Override
                    public void doAfterDenied(String... permission) {
                        mEmTvBtn.setHasRecordPromission(false);
                        Toast.makeText(UpdateTaskActivity.this, "请授权,否则无法录音", Toast.LENGTH_SHORT).show();
                    }
                }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }

    /**
     * Uploads one recording to the general file endpoint on a new thread and creates a new
     * progress dialog each time. On code "100" the server's "path" replaces the local path, the
     * record is published through the record field, and MSG_RECORD_UPLOADED is sent; any other
     * code or any exception sends MSG_UPLOAD_FAILED.
     */
    private void upHeadAudio(Record recordModel) throws IOException {
        dialog = DialogHelper.getProgressDialog(this, "加载中");
        dialog.show();

        handler = new Handler();
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    File file = new File(recordModel.getPath());
                    String re = UploadFileUtil.getInstance().upload("https://www.app-host.example/index/upload/files", file);

                    Type type = new TypeToken<Result<Map>>() {
                    }.getType();
                    Result result = new Gson().fromJson(re, type);

                    if ("100".equals(result.getCode())) {
                        //上传成功
                        recordModel.setPath(((Map) (result.getData())).get("path").toString());
                        // Written before the message is sent, so handler1 sees this record when it
                        // handles MSG_RECORD_UPLOADED.
                        record = recordModel;
                        Message message = new Message();
                        message.what = MSG_RECORD_UPLOADED;
                        handler1.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_UPLOAD_FAILED;
                        handler1.sendMessage(message);
                    }


                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        });
        timer.start();

    }

    /**
     * Returns the label to its idle look and hides it, then clears isUpward so the next drag
     * cannot delete before it is released.
     */
    private void resetState() {
        if (mDragListener != null) {
            mDragListener.deleteState(false);
            mDragListener.dragState(false);
        }

        isUpward = false;
    }

    /**
     * 清空缓存包括裁剪和压缩后的图片 注意:必须要在上传完成后调用 必须要获取权限
     */
    private void clearCache() {
        // 清空图片缓存，包括裁剪、压缩后的图片 注意:必须要在上传完成后调用 必须要获取权限
        if (PermissionChecker.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getApplication());
        } else {
            // Without storage permission the cache is left alone and permission is requested with
            // code 1. onRequestPermissionsResult passes that result to mHelper.
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    @OnClick(R.id.yinpin)
    void yinpin() {

        // Shows the record button; it is hidden again once a recording upload succeeds.
        mEmTvBtn.setVisibility(View.VISIBLE);

    }

    @OnClick(R.id.image)
    void image() {

        // Images-only picker. selectionData hands the current grid to the picker, and the results
        // go to MyResultCallback, which uploads new local files.
        PictureSelector.create(UpdateTaskActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(themeId)
                .isWeChatStyle(isWeChatStyle)// 是否开启微信图片选择风格
                .setLanguage(language)// 设置语言
                .isPageStrategy(true)// 是否开启分页策略 & 每页多少条；默认开启
                .setPictureStyle(mPictureParameterStyle)// 动态自定义相册样式
                .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪样式
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退场动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(false)// 图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 某些机型 在Android Q 旋转90 180 270度角的视频宽 高属性相反 不对换宽高
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 指定横竖屏
                .isOriginalImageControl(true)// 是否开启原图功能
                .selectionMode(PictureConfig.MULTIPLE)// 单选或多选
                .isSingleDirectReturn(true)// 是否开启单选模式 选择后关闭页面
                .isPreviewImage(true)// 是否可预览图片
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
                .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .imageFormat(PictureMimeType.ofPNG())// 拍照或裁剪图片保存的格式
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .synOrAsy(true)//压缩开启同步or异步
                .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(true)// 是否开启点击声音
                .selectionData(mAdapter.getData())// 是否传入已选图片
                .cutOutQuality(90)// 裁剪输出质量 默认100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new MyResultCallback(mAdapter));

    }

    @OnClick(R.id.shipin)
    void shipin() {

        // Video picker that allows at most one video per pick; otherwise it is set up like the
        // image picker.
        PictureSelector.create(UpdateTaskActivity.this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(themeId)
                .isWeChatStyle(isWeChatStyle)// 是否开启微信图片选择风格
                .setLanguage(language)// 设置语言
                .isPageStrategy(true)// 是否开启分页策略 & 每页多少条；默认开启
                .setPictureStyle(mPictureParameterStyle)// 动态自定义相册样式
                .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪样式
                .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退场动画
                .setRecyclerAnimationMode(animationMode)// 列表动画效果
                .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .maxVideoSelectNum(1)
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 某些机型 在Android Q 旋转90 180 270度角的视频宽 高属性相反 不对换宽高
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 指定横竖屏
                .isOriginalImageControl(true)// 是否开启原图功能
                .selectionMode(PictureConfig.MULTIPLE)// 单选或多选
                .isSingleDirectReturn(true)// 是否开启单选模式 选择后关闭页面
                .isPreviewImage(true)// 是否可预览图片
                .isPreviewVideo(true)
                .isEnablePreviewAudio(true) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
                .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .imageFormat(PictureMimeType.ofPNG())// 拍照或裁剪图片保存的格式
                .isEnableCrop(false)// 是否裁剪
                .isCompress(true)// 是否压缩
                .synOrAsy(true)//压缩开启同步or异步
                .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(true)// 是否圆形裁剪
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .isOpenClickSound(true)// 是否开启点击声音
                .selectionData(mAdapter.getData())// 是否传入已选图片
                .cutOutQuality(90)// 裁剪输出质量 默认100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new MyResultCallback(mAdapter));

    }


    /**
     * Handles results from the image and video pickers and from the add cell. It works on mAdapter
     * and list1 directly.
     */
    private class MyResultCallback implements OnResultCallbackListener<LocalMedia> {
        private File file;
        private WeakReference<GridImageAdapter> mAdapterWeakReference;

        public MyResultCallback(GridImageAdapter adapter) {
            super();
            this.mAdapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            List<LocalMedia> selectList = mAdapter.getData();
            // Images of any type (JPEG, PNG, GIF), video/mp4 and audio/mpeg are handled; any other
            // type is ignored. A path containing "http" is already remote and goes straight into
            // list1.
            // A local file is uploaded. Entries already in list1 are skipped, because
            // selectionData passes the current grid back to the selector and the result repeats
            // earlier picks.
            for (LocalMedia media : result) {
                // Any image MIME type counts. Remote images are relabelled image/jpeg before they
                // join list1.
                if (PictureMimeType.isHasImage(media.getMimeType())) {
                    //已是网络地址则不再上传
                    if (media.getPath().contains("http")) {
                        media.setMimeType("image/jpeg");
                        //是否已经在集合内
                        if (list1.contains(media)) {
                            continue;
                        } else {
                            list1.add(media);
                        }
                    } else {

                        try {
                            //是否已经在集合内
                            if (list1.contains(media)) {
                                continue;
                            } else {
                                upHead(media);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }


                }

                // Local video and audio both go through upHeadVideo and so to the general file
                // endpoint; images use upHead and the picture endpoint.
                if ("video/mp4".equals(media.getMimeType())) {

                    //已是网络地址则不再上传
                    if (media.getPath().contains("http")) {
                        media.setMimeType("video/mp4");
                        //是否已经在集合内
                        if (list1.contains(media)) {
                            continue;
                        } else {
                            list1.add(media);
                        }
                    } else {

                        try {
                            //是否已经在集合内
                            if (list1.contains(media)) {
                                continue;
                            } else {
                                upHeadVideo(media);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }

                if ("audio/mpeg".equals(media.getMimeType())) {
                    //已是网络地址则不再上传
                    if (media.getPath().contains("http")) {
                        media.setMimeType("audio/mpeg");
                        //是否已经在集合内
                        if (list1.contains(media)) {
                            continue;
                        } else {
                            list1.add(media);
                        }
                    } else {

                        try {
                            //是否已经在集合内
                            if (list1.contains(media)) {
                                continue;
                            } else {
                                upHeadVideo(media);
                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }


                }

            }
            GridImageAdapter adapter = mAdapterWeakReference.get();
        }


        @Override
        public void onCancel() {
            Log.i("TAG", "PictureSelector Cancel");
        }
    }


    /**
     * Uploads one picked image to the picture endpoint on a new thread. Each pick gets its own
     * thread, so with several picks the uploads can finish in any order, and list1 grows in the
     * order they finish.
     */
    private void upHead(LocalMedia media) throws IOException {

        // The progress dialog is created only while none is showing. Picking several files reuses one
        // dialog, and each MSG_MEDIA_UPLOADED message dismisses it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.getProgressDialog(this, "上传中");
            dialog.show();
        }
        handler = new Handler();
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // When the Android Q copy path is set, it is uploaded. Otherwise the compressed
                    // file (the original when no compression ran) is uploaded. Either way the
                    // server's "path" value replaces the path. Both branches append to picList and
                    // list1 before signalling the grid refresh.
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                        File file = new File(media.getAndroidQToPath());
                        String re = UploadUtil.getInstance().upload("https://www.app-host.example/index/upload/picture", file);
                        Type type = new TypeToken<Result<Map>>() {
                        }.getType();
                        Result result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            //上传成功
                            media.setPath(((Map) (result.getData())).get("path").toString());
                            // The append is posted so that list1 changes only on the main thread.
                            // It is queued ahead of the refresh message sent next.
                            handler1.post(() -> {
                                picList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {

                            Message message = new Message();
                            message.what = MSG_UPLOAD_FAILED;
                            handler1.sendMessage(message);
                        }



                    } else {
                        File file = new File(media.isCompressed() ? media.getCompressPath() : media.getPath());
                        String re = UploadUtil.getInstance().upload("https://www.app-host.example/index/upload/picture", file);
                        Type type = new TypeToken<Result<Map>>() {
                        }.getType();
                        Result result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            //上传成功
                            media.setPath(((Map) (result.getData())).get("path").toString());
                            handler1.post(() -> {
                                picList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {

                            Message message = new Message();
                            message.what = MSG_UPLOAD_FAILED;
                            handler1.sendMessage(message);
                        }


                    }


                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        });
        timer.start();


    }

    /**
     * Uploads a picked video or audio file to the general file endpoint on a new thread. Like
     * upHead, it reuses a progress dialog that is already showing.
     */
    private void upHeadVideo(LocalMedia media) throws IOException {

        if (dialog == null || !dialog.isShowing()) {
            dialog = DialogHelper.getProgressDialog(this, "上传中");
            dialog.show();
        }

        handler = new Handler();
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // With an Android Q copy, the picked LocalMedia keeps its other fields and
                    // only its path is replaced.
                    if (!TextUtils.isEmpty(media.getAndroidQToPath())) {
                        File file = new File(media.getAndroidQToPath());
                        String re = UploadFileUtil.getInstance().upload("https://www.app-host.example/index/upload/files", file);
                        Type type = new TypeToken<Result<Map>>() {
                        }.getType();
                        Result result = new Gson().fromJson(re, type);
                        if ("100".equals(result.getCode())) {
                            //上传成功
                            media.setPath(((Map) (result.getData())).get("path").toString());
                            handler1.post(() -> {
                                videoList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = MSG_UPLOAD_FAILED;
                            handler1.sendMessage(message);
                        }


                    } else {
                        File file = new File(media.getPath());

                        String re = UploadFileUtil.getInstance().upload("https://www.app-host.example/index/upload/files", file);

                        Type type = new TypeToken<Result<Map>>() {
                        }.getType();
                        Result result = new Gson().fromJson(re, type);

                        if ("100".equals(result.getCode())) {
                            //上传成功
                            LocalMedia media = new LocalMedia();
                            media.setPath(((Map) (result.getData())).get("path").toString());
                            media.setMimeType("video/mp4");
                            handler1.post(() -> {
                                videoList.add(media);
                                list1.add(media);
                            });
                            Message message = new Message();
                            message.what = MSG_MEDIA_UPLOADED;
                            handler1.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = MSG_UPLOAD_FAILED;
                            handler1.sendMessage(message);
                        }


                    }


                } catch (Exception e) {
                    Message message = new Message();
                    message.what = MSG_UPLOAD_FAILED;
                    handler1.sendMessage(message);
                    e.printStackTrace();
                }

            }
        });
        timer.start();


    }


    /**
     * Starts the screen with no extras, so taskId, content, recordList and list are all absent.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, UpdateTaskActivity.class);
        context.startActivity(intent);
    }


    /**
     * Add cell of the grid: opens the all-media picker in chooseMode with at most one video per
     * pick, and MyResultCallback handles the results.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            PictureSelector.create(UpdateTaskActivity.this)
                    .openGallery(chooseMode)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .theme(themeId)
                    .isWeChatStyle(isWeChatStyle)// 是否开启微信图片选择风格
                    .setLanguage(language)// 设置语言
                    .isPageStrategy(true)// 是否开启分页策略 & 每页多少条；默认开启
                    .setPictureStyle(mPictureParameterStyle)// 动态自定义相册样式
                    .setPictureCropStyle(mCropParameterStyle)// 动态自定义裁剪样式
                    .setPictureWindowAnimationStyle(mWindowAnimationStyle)// 自定义相册启动退场动画
                    .setRecyclerAnimationMode(animationMode)// 列表动画效果
                    .isWithVideoImage(true)// 图片和视频是否可以同选,只在ofAll模式下有效
                    .isMaxSelectEnabledMask(true)// 选择数到了最大阀值列表是否启用蒙层效果
                    .maxSelectNum(maxSelectNum)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .maxVideoSelectNum(1)
                    .imageSpanCount(4)// 每行显示个数
                    .isReturnEmpty(false)// 未选择数据时点击按钮是否可以返回
                    .closeAndroidQChangeWH(true)//如果图片有旋转角度则对换宽高,默认为true
                    .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())// 某些机型 在Android Q 旋转90 180 270度角的视频宽 高属性相反 不对换宽高
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)// 指定横竖屏
                    .isOriginalImageControl(true)// 是否开启原图功能
                    .selectionMode(PictureConfig.MULTIPLE)// 单选或多选
                    .isSingleDirectReturn(true)// 是否开启单选模式 选择后关闭页面
                    .isPreviewImage(true)// 是否可预览图片
                    .isPreviewVideo(true)
                    .isEnablePreviewAudio(true) // 是否可播放音频
                    .isCamera(true)// 是否显示拍照按钮
                    .isMultipleSkipCrop(false)// 多图裁剪时是否支持跳过，默认支持
                    .isMultipleRecyclerAnimation(false)// 多图裁剪底部列表显示动画效果
                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                    .imageFormat(PictureMimeType.ofPNG())// 拍照或裁剪图片保存的格式
                    .isEnableCrop(false)// 是否裁剪
                    .isCompress(true)// 是否压缩
                    .synOrAsy(true)//压缩开启同步or异步
                    .withAspectRatio(aspect_ratio_x, aspect_ratio_y)
                    .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                    .isGif(true)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(true)// 是否圆形裁剪
                    .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .isOpenClickSound(true)// 是否开启点击声音
                    .selectionData(mAdapter.getData())// 是否传入已选图片
                    .cutOutQuality(90)// 裁剪输出质量 默认100
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(new MyResultCallback(mAdapter));

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result path for CHOOSE_REQUEST. After logging each item's paths and flags, it replaces
        // the grid's contents with the selection as picked, without uploading.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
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
            }
        }
    }


    @OnClick(R.id.saveQuestion)
    void saveQuestion() {

        // Sends the revision synchronously on the UI thread. The dialog is shown before
        // validation, so the empty-text exit closes it itself.
        dialog = DialogHelper.getProgressDialog(this, "订正中");
        dialog.show();
        Params params = new Params();

        if (TextUtils.isEmpty(contenttask.getText().toString().trim())) {

            dialog.dismiss();
            SimplexToast.show(getApplicationContext(), "发布内容不能为空");
            return;

        } else {


            try {


                JSONObject object = new JSONObject();

                // A new HTTP client is created for each save.
                HttpClient httpclient = new DefaultHttpClient();

                final String url = ("https://www.app-host.example/index/work/student/edit");


                HttpPost httppost = new HttpPost(url);
                // The signed-in user's token authorizes the request; the body is JSON.
                httppost.addHeader("authorization", AccountHelper.getUser().getToken());
                httppost.setHeader("Content-Type", "application/json");
                JSONObject json = new JSONObject();

                json.put("work_student_id", Integer.parseInt(taskId));
                json.put("content", contenttask.getText().toString().trim());
                JSONArray imgsarr = new JSONArray();

                List<LocalMedia> sumList = mAdapter.getData();

                List<LocalMedia> sumPicList = new ArrayList<>();
                List<LocalMedia> sumVideoList = new ArrayList<>();
                List<LocalMedia> sumAudioList = new ArrayList<>();
                if (sumList.size() > 0) {

                    for (int i = 0; i < sumList.size(); i++) {

                        // Grid entries are sorted by substrings of their path, not by MIME type,
                        // and only the path is kept. One path can land in more than one list, and
                        // a path that matches none is not sent: ".../a.png" goes to img and
                        // ".../b.mp4" to video.
                        if (sumList.get(i).getPath().contains("jpeg") || sumList.get(i).getPath().contains("jpg") || sumList.get(i).getPath().contains("png") || sumList.get(i).getPath().contains("gif")) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(sumList.get(i).getPath());
                            media.setMimeType("image/jpeg");
                            sumPicList.add(media);
                        }

                        if (sumList.get(i).getPath().contains("mp4")) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(sumList.get(i).getPath());
                            media.setMimeType("video/mp4");
                            sumVideoList.add(media);
                        }
                        // sumAudioList is sent in the "audio" array below, after mRecords, the
                        // recordings list.
                        if (sumList.get(i).getPath().contains("mpeg") || sumList.get(i).getPath().contains("m4a") || sumList.get(i).getPath().contains("mp3")) {
                            LocalMedia media = new LocalMedia();
                            media.setPath(sumList.get(i).getPath());
                            media.setMimeType("audio/mpeg");
                            sumAudioList.add(media);
                        }

                    }
                }

                // Each array key is added only when it has entries, so an empty grid with no
                // recordings sends just work_student_id and content.
                if (sumPicList.size() > 0) {

                    String[] ss = new String[sumPicList.size()];
                    for (int i = 0; i < sumPicList.size(); i++) {
                        String path;

                        path = sumPicList.get(i).getPath();


                        arrayImgs.add(path);
                        imgsarr.put(i, sumPicList.get(i).getPath());
                    }
                    json.put("img", imgsarr);
                }

                if (sumVideoList.size() > 0) {

                    String[] ss = new String[sumVideoList.size()];
                    JSONArray voidosarr = new JSONArray();
                    for (int i = 0; i < sumVideoList.size(); i++) {
                        String path;
                        path = sumVideoList.get(i).getPath();

                        arrayImgs.add(path);
                        voidosarr.put(i, sumVideoList.get(i).getPath());
                    }
                    json.put("video", voidosarr);
                }


                // Recordings take indices 0 to n-1 and picked audio is appended after them: two
                // recordings and one audio file give a three-element array with the file at index
                // 2.
                if (mRecords.size() > 0 || sumAudioList.size() > 0) {

                    String[] ss = new String[mRecords.size()];
                    JSONArray audiosarr1 = new JSONArray();
                    for (int i = 0; i < mRecords.size(); i++) {
                        String path;
                        path = mRecords.get(i).getPath();
                        arrayImgs.add(path);
                        audiosarr1.put(i, mRecords.get(i).getPath());
                    }
                    for (LocalMedia audio : sumAudioList) {
                        arrayImgs.add(audio.getPath());
                        audiosarr1.put(audio.getPath());
                    }
                    json.put("audio", audiosarr1);
                }


                // The Java literal is two backslash characters, so each escaped backslash in the
                // JSON text becomes a forward slash, turning the JSON text a\\b into a/b.
                StringEntity entity = new StringEntity(json.toString().replace("\\\\", "/"), "UTF-8");

                httppost.setEntity(entity);
                // Blocking call on the UI thread, allowed by the thread policy set in initWidget.
                HttpResponse response = httpclient.execute(httppost);
                int code = response.getStatusLine().getStatusCode();
                // The dialog is closed before the status check. A status other than 200 leaves the
                // screen open with a network error message.
                if (dialog != null) {
                    dialog.dismiss();
                }

                if (code == 200) {
                    // The body is read only for status 200. Any other status shows the network
                    // error without reading it.
                    String result = EntityUtils.toString(response.getEntity());


                    JSONObject resultJson = new JSONObject(result);

                    // The body must carry "code" and "msg". A missing key throws JSONException,
                    // which shows the network error toast.
                    String returnCode = resultJson.getString("code");
                    String msg = resultJson.getString("msg");
                    // Same success rule as setData: code "100" returns result 101 with the
                    // launching intent and closes the screen.
                    if ("100".equals(returnCode)) {
                        SimplexToast.show(getApplicationContext(), msg);
                        setResult(101, getIntent());
                        finish();
                    } else {

                        SimplexToast.show(getApplicationContext(), msg);

                    }

                } else {
                    SimplexToast.show(getApplicationContext(), "网络异常");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                SimplexToast.show(getApplicationContext(), "网络异常");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                SimplexToast.show(getApplicationContext(), "网络异常");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                SimplexToast.show(getApplicationContext(), "网络异常");
            } catch (IOException e) {
                e.printStackTrace();
                dialog.dismiss();
                SimplexToast.show(getApplicationContext(), "网络异常");
            }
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to mHelper, including the code 1 request made by
        // clearCache.
        mHelper.handleRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so that the receiver does not outlive the
        // screen.
        BroadcastManager.getInstance(getApplication()).unregisterReceiver(broadcastReceiver, BroadcastAction.ACTION_DELETE_PREVIEW_POSITION);
    }


    /**
     * Removes the grid cell whose index the external preview reports as deleted and shows that
     * index in a toast.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            /**
             * 外部预览删除按钮回调
             */
            if (BroadcastAction.ACTION_DELETE_PREVIEW_POSITION.equals(action)) {
                // 外部预览删除事件
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // If the extras lack the position, getInt returns 0 and the first cell is
                    // removed.
                    int position = extras.getInt(PictureConfig.EXTRA_PREVIEW_DELETE_POSITION);
                    ToastUtils.s(getApplication(), "delete image index:" + position);
                    mAdapter.remove(position);
                    mAdapter.notifyItemRemoved(position);

                }
            }
        }

    };

}
