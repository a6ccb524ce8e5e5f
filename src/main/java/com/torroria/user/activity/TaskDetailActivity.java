/*
 * Shows one homework task to a student: the teacher's post with its images and videos, the
 * student's own submission with images, videos and audio clips, and, once graded, the teacher's
 * star score and remarks. initWidget reads the taskId and status extras, initData builds both
 * media grids and sends the detail request, and setData receives the parsed Result and fills the
 * views. setData also fills the shared state (mediaList, mRecords, work_student_id) that the
 * submit button later hands to the next screen. Result codes 101 and 102 from that screen trigger
 * a reload, and 102 also switches type. The preview-delete receiver is registered in initData and
 * unregistered in onDestroy.
 */
package com.torroria.user.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.broadcast.BroadcastManager;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseDetailActivity;
import com.torroria.common.param.Params;
import com.torroria.common.result.Result;
import com.torroria.manager.ExampleDetailAdapter;
import com.torroria.manager.Record;
import com.torroria.user.bean.Pic;
import com.torroria.user.holder.MyGridView;
import com.torroria.user.holder.PicListHolder;
import com.torroria.util.FullyGridLayoutManager;
import com.torroria.util.GlideEngine;
import com.torroria.util.GridShowImageAdapter;
import com.torroria.util.GridSpacingItemDecoration;
import com.torroria.util.ScreenUtils;
import com.torroria.widget.SimplexToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 作业详情
 */

public class TaskDetailActivity extends BaseDetailActivity<Map> implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Header of the teacher's post: avatar, name, publish time and text. setData fills these from
     * the work_info map.
     */
    @BindView(R.id.lstx)
    CircleImageView lstx;
    @BindView(R.id.lsxm)
    TextView lsxm;
    @BindView(R.id.lsfbsj)
    TextView lsfbsj;
    @BindView(R.id.lsfbnr)
    TextView lsfbnr;
    @BindView(R.id.lsbgzy)
    LinearLayout lsbgzy;
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.laoshirecycler)
    RecyclerView mLaoShirecycler;
    @BindView(R.id.bt_login_submit)
    Button bt_login_submit;
    @BindView(R.id.em_lv_recodeList)
    MyGridView mEmLvRecodeList;
    @BindView(R.id.tijiaoshijian)
    TextView tijiaoshijian;
    @BindView(R.id.xstx)
    CircleImageView xstx;
    @BindView(R.id.xsxm)
    TextView xsxm;
    @BindView(R.id.xstjnr)
    TextView xstjnr;
    @BindView(R.id.pingyu)
    TextView pingyu;
    /**
     * Container for the graded section. setData shows it only when work_info status reduces to "2"
     * and hides it otherwise.
     */
    @BindView(R.id.yidianping)
    LinearLayout yidianping;

    /**
     * The five rating stars in left-to-right order. setData sets the first N to the filled icon
     * and the rest to the empty one, where N is the score.
     */
    @BindView(R.id.yi)
    ImageView yi;
    @BindView(R.id.er)
    ImageView er;
    @BindView(R.id.san)
    ImageView san;
    @BindView(R.id.si)
    ImageView si;
    @BindView(R.id.wu)
    ImageView wu;

    /**
     * Grader's avatar, name and grading time, filled from the comment map.
     */
    @BindView(R.id.pglstx)
    CircleImageView pglstx;

    @BindView(R.id.pglsxm)
    TextView pglsxm;

    @BindView(R.id.pgsj)
    TextView pgsj;

    /**
     * ytj_show and xs_tijiao hold the student's submission. Both are hidden while status is "3"
     * and type is 1, and shown in every other case.
     */
    @BindView(R.id.ytj_show)
    LinearLayout ytj_show;

    @BindView(R.id.tasktitle1)
    TextView tasktitle1;

    @BindView(R.id.xs_tijiao)
    LinearLayout xs_tijiao;

    @BindView(R.id.pingfen)
    LinearLayout pingfen;

    /**
     * Pull-to-refresh container. Its listener is this activity, which reloads the detail in
     * onRefresh.
     */
    @BindView(R.id.main_refresh)
    SwipeRefreshLayout mMainRefresh;


    private Context context;
    private Dialog dialog;
    /**
     * Student's submitted images and videos in server order (images first). setData rebuilds it on
     * each load, it backs mAdapter, and it is passed as the "list" extra when correcting.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    private List<Record> recordList = new ArrayList<>();
    private String taskId;
    private String status; // 为 3 时按钮显示提交作业，否则显示订正作业
    private String work_student_id; // 订正作业时作为 taskId 传给 UpdateTaskActivity

    /**
     * Returns the full generic type Result<Map>. Gson's TypeToken keeps the type argument that
     * erasure would otherwise drop, so the response can be parsed into nested maps.
     */
    @Override
    protected java.lang.reflect.Type getType() {
        return new TypeToken<Result<Map>>() {
        }.getType();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_me_task_detail;
    }

    @Override
    protected int getLeftIconRes() {
        return R.drawable.selector_nav_back_light;
    }

    /**
     * The back icon only finishes the activity and sets no result.
     */
    @Override
    protected View.OnClickListener getLeftIconClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
    }

    @Override
    protected boolean initBundle(Bundle bundle) {
        super.initBundle(bundle);
        return true;
    }

    /**
     * Adapter over mRecords for the audio list. Because it holds that same list instance, mRecords
     * must be cleared and refilled in place rather than reassigned.
     */
    ExampleDetailAdapter mExampleAdapter;
    @Override
    protected void initWidget() {
        super.initWidget();
        // Both extras may be null. A null or non-numeric taskId makes the parse in initTaskDetail
        // fail, so no request is sent.
        taskId = getIntent().getStringExtra("taskId");
        status = getIntent().getStringExtra("status");
        mMainRefresh.setOnRefreshListener(this);
        mExampleAdapter = new ExampleDetailAdapter(this, mRecords);
        mEmLvRecodeList.setAdapter(mExampleAdapter);
        // The first label is chosen from the intent status alone. setData may set it again after
        // the response, depending also on type.
        if ("3".equals(status)) {
            bt_login_submit.setText("提交作业");
        } else {
            bt_login_submit.setText("订正作业");
        }
    }

    @Override
    protected void initData() {
        super.initData();
        initTaskDetail();

        Bundle bundle = new Bundle();
        // Both grids use four columns. One manager is created per RecyclerView because a layout
        // manager cannot be shared between views.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        FullyGridLayoutManager manager1 = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        mLaoShirecycler.setLayoutManager(manager1);

        // Decoration is added only when none exists, so running this again does not stack extra
        // 8dp gaps. dip2px converts 8dp to pixels for the screen density.
        if (mLaoShirecycler.getItemDecorationCount() == 0) {
            mLaoShirecycler.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        }

        // Teacher grid is display-only here. The add-picture callback is empty, and
        // setSelectMax(9) caps the adapter at nine items.
        mLaoShiAdapter = new GridShowImageAdapter(getApplicationContext(), onAddPicClickListener);

        mLaoShiAdapter.setSelectMax(9);
        mLaoShirecycler.setAdapter(mLaoShiAdapter);

        // Tapping an item opens an external preview. Videos and audio get their own players, and
        // any other type opens the image pager starting at the tapped position.
        mLaoShiAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mLaoShiAdapter.getData();

            // The size check guards against a click arriving while the list is empty.
            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);

                String mimeTypeName = media.getMimeType();
                // The mime type is guessed from substrings of the path. The later checks overwrite
                // the earlier ones, so a path containing both "mp4" and "mpeg" counts as audio. A
                // path matching none keeps the stored type.
                if (media.getPath().contains("mp4")) {
                    mimeTypeName = "video/mp4";
                }
                if (media.getPath().contains("jepg")) {
                    mimeTypeName = "image/jpeg";
                }
                if (media.getPath().contains("mpeg")) {
                    mimeTypeName = "audio/mpeg";
                }

                // getMimeType maps the string to a category code. Per the case labels, 2 is video
                // and 3 is audio, and every other code falls through to the image preview.
                int mimeType = PictureMimeType.getMimeType(mimeTypeName);
                switch (mimeType) {
                    case 2: // 视频
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style).setPictureStyle(mPictureParameterStyle).externalPictureVideo(media.getPath());
                        break;
                    case 3: // 音频
                        PictureSelector.create(this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                        break;
                }

            }
        });

        // Same grid setup as the teacher grid, applied to the student's submission grid.
        if (mRecyclerView.getItemDecorationCount() == 0) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, ScreenUtils.dip2px(this, 8), false));
        }

        mAdapter = new GridShowImageAdapter(getApplicationContext(), onAddPicClickListener);

        mAdapter.setSelectMax(9);
        mRecyclerView.setAdapter(mAdapter);

        // Same preview flow as the teacher grid, using the student's media from mAdapter.
        mAdapter.setOnItemClickListener((v, position) -> {
            List<LocalMedia> selectList = mAdapter.getData();

            if (selectList.size() > 0) {
                LocalMedia media = selectList.get(position);
                // The type is inferred from the path the same way as in the teacher grid above.
                String mimeTypeName = media.getMimeType();
                if (media.getPath().contains("mp4")) {
                    mimeTypeName = "video/mp4";
                }

                if (media.getPath().contains("jepg")) {
                    mimeTypeName = "image/jpeg";
                }
                if (media.getPath().contains("mpeg")) {
                    mimeTypeName = "audio/mpeg";
                }

                int mimeType = PictureMimeType.getMimeType(mimeTypeName);
                switch (mimeType) {
                    case 2: // 视频
                        // Unlike the teacher grid, a non-empty Android Q path is preferred over
                        // the raw path for video.
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style).setPictureStyle(mPictureParameterStyle).externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                        break;
                    case 3: // 音频
                        PictureSelector.create(this).externalPictureAudio(PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                        break;
                    default:
                        PictureSelector.create(this).themeStyle(R.style.picture_default_style)
                                .setPictureStyle(mPictureParameterStyle)
                                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .isNotPreviewDownload(true)
                                .imageEngine(GlideEngine.createGlideEngine())
                                .openExternalPreview(position, selectList);
                        break;
                }

            }
        });

        // The action string must match the one checked in broadcastReceiver.onReceive and the one
        // passed to unregisterReceiver in onDestroy.
        BroadcastManager.getInstance(getApplication()).registerReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
    }


    /**
     * Receives the preview screen's delete callback. It only removes items from the student grid
     * (mAdapter). The teacher grid is left unchanged.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // The deleted position comes from the "position" extra. getInt returns 0 when that key
            // is absent.
            if ("com.luck.picture.lib.action.delete_preview_position".equals(action)) {
                // 外部预览删除按钮回调
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    int position = extras.getInt("position");
                    ToastUtils.s(getApplication(), "delete image index:" + position);
                    // The item is removed from the adapter's data before notifyItemRemoved, so the
                    // RecyclerView animates against a list that already matches.
                    mAdapter.remove(position);
                    mAdapter.notifyItemRemoved(position);

                }
            }
        }
    };
    /**
     * Shared by both grids. The empty body means tapping the add tile does nothing on this screen.
     */
    private GridShowImageAdapter.onAddPicClickListener onAddPicClickListener = new GridShowImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

        }
    };

    private PictureParameterStyle mPictureParameterStyle;

    /**
     * With storage write permission granted, all of the picture library's cache directories are
     * deleted. Without it, the permission is requested with request code 1 and nothing is deleted
     * in this call.
     */
    private void clearCache() {
        // 清空图片缓存，没有存储权限时先申请权限
        if (PermissionChecker.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PictureFileUtils.deleteAllCacheDirFile(getApplication());
        } else {
            PermissionChecker.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }


    private GridShowImageAdapter mAdapter;
    private GridShowImageAdapter mLaoShiAdapter;


    private PicListHolder picListHolder;

    /**
     * 请求作业详情
     */
    private void initTaskDetail() {
        // The server expects a numeric id. Integer.valueOf("12") sends 12, while "12.0" or null
        // throws and is caught below.
        Params params = new Params();
        // The taskId extra must hold a decimal integer. Parsing happens inside the try, so a
        // missing or malformed id is caught there.
        try {
            params.put("id", Integer.valueOf(taskId));
            YuanbaoApi.taskDetail(params, mHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-entry guard for onRefresh. It is set and cleared within the same call.
     */
    private boolean isRefresh = false;
    @Override
    protected int getTitleRes() {
        return R.string.task_detail;
    }

    /**
     * Starts the screen with no extras, so taskId and status are both null in initWidget.
     */
    public static void show(Context context) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        context.startActivity(intent);
    }

    /**
     * Audio clips of the student's submission. It backs mExampleAdapter and is sent as
     * "recordList" for correction.
     */
    List<Record> mRecords = new ArrayList<>();
    private int type = 1; // 默认 1，收到结果码 102 后为 2
    /**
     * Both targets use request code 18. onActivityResult looks only at the result code, so the two
     * screens are told apart only by what they return.
     */
    @OnClick({R.id.bt_login_submit})
    void saveQuestion() {
        // Status "3" means the task is not yet submitted: SaveTaskActivity receives the original
        // task id. Otherwise UpdateTaskActivity gets the student-work id plus the current media,
        // audio and text so it can edit them.
        if ("3".equals(status)) {
            startActivityForResult(new Intent(getApplicationContext(), SaveTaskActivity.class).putExtra("taskId", taskId), 18);
        } else {
            // work_student_id is set only once setData has shown the submission. Before that first
            // response, a null id is passed.
            startActivityForResult(new Intent(getApplicationContext(), UpdateTaskActivity.class).putExtra("taskId", work_student_id)
                    .putExtra("list", ((Serializable) mediaList)).putExtra("recordList", (Serializable) mRecords)
                    .putExtra("content", xstjnr.getText().toString().trim()), 18);
        }
    }

    /**
     * Parses a successful response (code "100") into the three sections. Any other code only
     * toasts the server message.
     */
    @Override
    protected void setData(Result<Map> result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        /** ================== 解析要展示的数据 ================== */
        if ("100".equals(result.getCode())) {
            // data must hold work_info and student_work maps, and comment is read only when
            // graded. Each field is read with toString, so every key used below must be present.
            Map data = result.getData();
            Map work_info = (Map) data.get("work_info");
            Map student_work = (Map) data.get("student_work");

            // Empty strings leave the view's previous text in place, so a reload never blanks out
            // a filled field.
            if (!TextUtils.isEmpty(work_info.get("title").toString())) {
                tasktitle1.setText(work_info.get("title").toString());
            }

            if (!TextUtils.isEmpty(work_info.get("teacher_avatar").toString())) {
            Glide.with(AppContext.context()).load(work_info.get("teacher_avatar").toString()).into(lstx);
            } else {
                Glide.with(AppContext.context()).load(R.mipmap.davatar).into(lstx);
            }
            if (!TextUtils.isEmpty(work_info.get("teacher_name").toString())) {
                lsxm.setText(work_info.get("teacher_name").toString());
            }
            if (!TextUtils.isEmpty(work_info.get("times").toString())) {
                lsfbsj.setText(work_info.get("times").toString());
            }
            if (!TextUtils.isEmpty(work_info.get("contents").toString())) {
                lsfbnr.setText(work_info.get("contents").toString());
            }

            Pic pic;
            List<LocalMedia> lm = new ArrayList<>();

            // Teacher images and videos go into one list, lm, images first. The grid therefore
            // shows all images and then all videos.
            List image = (List) work_info.get("images");
            List video = (List) work_info.get("videos");

            // With no images the grid is hidden here, but the video branch below makes it visible
            // again when videos exist.
            if (image.size() > 0) {
                mLaoShirecycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < image.size(); i++) {
                    LocalMedia media = new LocalMedia();
                    media.setMimeType("image/jpeg");
                    media.setPath(image.get(i).toString());
                    lm.add(media);
                }
                mLaoShiAdapter.setList(lm);
                mLaoShirecycler.setAdapter(mLaoShiAdapter);
            } else {
                mLaoShirecycler.setVisibility(View.GONE);
            }

            List<Pic> dataList = new ArrayList<>();
            // Each video is added to lm as well as to dataList. Setting the list again replaces
            // the image-only list set above with the combined one.
            if (video.size() > 0) {
                mLaoShirecycler.setVisibility(View.VISIBLE);
                for (int i = 0; i < video.size(); i++) {
                    pic = new Pic();
                    pic.setPic(video.get(i).toString());
                    dataList.add(pic);

                    LocalMedia media = new LocalMedia();
                    media.setMimeType("video/mp4");
                    media.setPath(video.get(i).toString());
                    lm.add(media);
                }
                mLaoShiAdapter.setList(lm);
                mLaoShirecycler.setAdapter(mLaoShiAdapter);
            }

            // The submission is hidden only for an unsubmitted task (status "3") that has not
            // returned result 102. After a 102 result, type is 2 and the submission is always
            // shown.
            if ("3".equals(status) && type == 1) {
                ytj_show.setVisibility(View.GONE);
                xs_tijiao.setVisibility(View.GONE);
                bt_login_submit.setText("提交作业");
            } else {
                ytj_show.setVisibility(View.VISIBLE);
                xs_tijiao.setVisibility(View.VISIBLE);
                bt_login_submit.setText("订正作业");

                // 去掉末尾两位（如 ".0"）得到学生作业 id
                work_student_id = student_work.get("student_work_id").toString().substring(0, student_work.get("student_work_id").toString().length() - 2);

                // Student avatar falls back to the default avatar image when the URL is empty, the
                // same as the teacher avatars.
                if (!TextUtils.isEmpty(student_work.get("student_avatar").toString())) {
                    Glide.with(AppContext.context()).load(student_work.get("student_avatar").toString()).into(xstx);
                } else {
                    Glide.with(AppContext.context()).load(R.mipmap.davatar).into(xstx);
                }
                if (!TextUtils.isEmpty(student_work.get("student_name").toString())) {
                    xsxm.setText(student_work.get("student_name").toString());
                }

                if (!TextUtils.isEmpty(student_work.get("times").toString())) {
                    tijiaoshijian.setText(student_work.get("times").toString());
                }

                if (!TextUtils.isEmpty(student_work.get("content").toString())) {
                    xstjnr.setText(student_work.get("content").toString());
                }

                Pic pic1;
                List<Pic> pic_list = new ArrayList<>();

                // All three lists must be present in student_work, even if empty, because size()
                // is called on each.
                List image1 = (List) student_work.get("images");
                List video1 = (List) student_work.get("videos");
                List audio1 = (List) student_work.get("audios");

                // Cleared before refilling so repeated loads do not duplicate media. The list
                // object itself is kept, since mAdapter and the correction extra refer to it.
                mediaList.clear();

                if (image1.size() > 0) {
                    for (int i = 0; i < image1.size(); i++) {
                        pic1 = new Pic();
                        pic1.setPic(image1.get(i).toString());
                        pic_list.add(pic1);

                        LocalMedia media = new LocalMedia();
                        media.setMimeType("image/jpeg");
                        media.setPath(image1.get(i).toString());
                        mediaList.add(media);
                    }

                    picListHolder = new PicListHolder(AppContext.context(), pic_list);
                }
                List<Pic> dataList1 = new ArrayList<>();
                if (video1.size() > 0) {
                    for (int i = 0; i < video1.size(); i++) {
                        pic1 = new Pic();
                        pic1.setPic(video1.get(i).toString());
                        dataList1.add(pic1);

                        LocalMedia media = new LocalMedia();
                        media.setMimeType("video/mp4");
                        media.setPath(video1.get(i).toString());
                        mediaList.add(media);
                    }

                    picListHolder = new PicListHolder(AppContext.context(), dataList1);
                }


                // The student grid is hidden only when there are no images and no videos. Audio is
                // listed separately below.
                if (image1.size() > 0 || video1.size() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                }
                List<Integer> mList = new ArrayList<>();
                // mRecords is the adapter's backing list and is also passed as "recordList".
                // It is cleared on every load.
                mRecords.clear();
                // Notifying right after the clear keeps the list view consistent while the new
                // records are being built.
                mExampleAdapter.notifyDataSetChanged();
                if (audio1.size() > 0) {
                    mEmLvRecodeList.setVisibility(View.VISIBLE);
                    for (int i = 0; i < audio1.size(); i++) {
                        // Each clip's length is read from its URL synchronously before the record
                        // is added. For example, a 65,432 ms clip yields "65".
                        String ringDuring = getRingDuring(audio1.get(i).toString());

                        Record record = new Record();
                        // getRingDuring always returns a whole number of seconds, or "0", so the
                        // parse gets digits.
                        record.setSecond(Integer.valueOf(ringDuring));
                        record.setPath(audio1.get(i).toString());
                        mRecords.add(record);
                        mExampleAdapter.notifyDataSetChanged();
                    }
                    picListHolder = new PicListHolder(AppContext.context(), audio1);
                } else {
                    mEmLvRecodeList.setVisibility(View.GONE);
                }

                // The adapter is given mediaList, the same list instance that is passed as the
                // correction extra.
                mAdapter.setList(mediaList);
                mAdapter.setSelectMax(9);
                mRecyclerView.setAdapter(mAdapter);

                // The work status arrives in a decimal form. The last two characters are dropped,
                // so "2.0" becomes "2", which means graded.
                if (!TextUtils.isEmpty(work_info.get("status").toString())) {
                    // This local status shadows the field, so the intent's status used by the
                    // button and the check above is left unchanged.
                    String status = work_info.get("status").toString().substring(0, work_info.get("status").toString().length() - 2);

                    if ("2".equals(status)) {
                        pingfen.setVisibility(View.VISIBLE);
                        pingyu.setVisibility(View.VISIBLE);
                        lsbgzy.setVisibility(View.VISIBLE);
                        yidianping.setVisibility(View.VISIBLE);
                        // The comment map is read only in the graded branch, so ungraded responses
                        // need not contain it.
                        Map comment = (Map) data.get("comment");

                        // Same two-character trim as the ids: "4.0" becomes "4", which fills stars
                        // one to four and empties star five.
                        String score = comment.get("score").toString().substring(0, comment.get("score").toString().length() - 2);
                        // Scores outside "1" to "5" match no branch, and the star images stay as
                        // they were.
                        if ("1".equals(score)) {
                            yi.setImageResource(R.mipmap.q_xing);
                            er.setImageResource(R.mipmap.q_tx);
                            san.setImageResource(R.mipmap.q_tx);
                            si.setImageResource(R.mipmap.q_tx);
                            wu.setImageResource(R.mipmap.q_tx);
                        } else if ("2".equals(score)) {
                            er.setImageResource(R.mipmap.q_xing);
                            yi.setImageResource(R.mipmap.q_xing);
                            san.setImageResource(R.mipmap.q_tx);
                            si.setImageResource(R.mipmap.q_tx);
                            wu.setImageResource(R.mipmap.q_tx);
                        } else if ("3".equals(score)) {
                            er.setImageResource(R.mipmap.q_xing);
                            yi.setImageResource(R.mipmap.q_xing);
                            san.setImageResource(R.mipmap.q_xing);
                            si.setImageResource(R.mipmap.q_tx);
                            wu.setImageResource(R.mipmap.q_tx);
                        } else if ("4".equals(score)) {
                            er.setImageResource(R.mipmap.q_xing);
                            yi.setImageResource(R.mipmap.q_xing);
                            san.setImageResource(R.mipmap.q_xing);
                            si.setImageResource(R.mipmap.q_xing);
                            wu.setImageResource(R.mipmap.q_tx);
                        } else if ("5".equals(score)) {
                            er.setImageResource(R.mipmap.q_xing);
                            yi.setImageResource(R.mipmap.q_xing);
                            san.setImageResource(R.mipmap.q_xing);
                            si.setImageResource(R.mipmap.q_xing);
                            wu.setImageResource(R.mipmap.q_xing);
                        }

                        // Grader details follow the same empty-string rule as above: an empty
                        // avatar falls back to the default image, and other empty fields leave the
                        // view untouched.
                        if (!TextUtils.isEmpty(comment.get("teacher_avatar").toString())) {
                            Glide.with(AppContext.context()).load(comment.get("teacher_avatar").toString()).into(pglstx);
                        } else {
                            Glide.with(AppContext.context()).load(R.mipmap.davatar).into(pglstx);
                        }

                        if (!TextUtils.isEmpty(comment.get("teacher_name").toString())) {
                            pglsxm.setText(comment.get("teacher_name").toString());
                        }

                        if (!TextUtils.isEmpty(comment.get("times").toString())) {
                            pgsj.setText(comment.get("times").toString());
                        }

                        if (!TextUtils.isEmpty(comment.get("contents").toString())) {
                            pingyu.setText(comment.get("contents").toString());
                        }

                    } else {
                        // Ungraded: the score, remark and graded header are hidden, while lsbgzy
                        // keeps its current visibility.
                        yidianping.setVisibility(View.GONE);
                        pingfen.setVisibility(View.GONE);
                        pingyu.setVisibility(View.GONE);
                    }
                } else {
                    // With an empty work status, the teacher section lsbgzy is hidden too, unlike
                    // the ungraded branch above.
                    yidianping.setVisibility(View.GONE);
                    pingfen.setVisibility(View.GONE);
                    pingyu.setVisibility(View.GONE);
                    lsbgzy.setVisibility(View.GONE);
                }

            }

        } else {
            SimplexToast.show(getApplicationContext(), result.getMsg());
        }
    }

    /**
     * Returns the media length in whole seconds as a string. Milliseconds are truncated toward
     * zero, and "0" is returned when the length cannot be read.
     */
    public static String getRingDuring(String mUri) {
        String duration = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            if (mUri != null) {
                // Remote sources are opened with a browser-style User-Agent header. setDataSource
                // with a headers map is the overload for HTTP URLs.
                HashMap<String, String> headers = null;
                if (headers == null) {
                    headers = new HashMap<String, String>();
                    headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                }
                mmr.setDataSource(mUri, headers);
            }

            // Any exception while setting the source or reading metadata leaves duration null,
            // which becomes "0" below.
            duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The retriever is released in finally, so it is freed whether or not the source or
            // metadata call throws. release() declares IOException from API 29 on.
            try {
            mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        if (duration == null) {
            return "0";
        }
        // Long.valueOf expects the plain millisecond count from the retriever. toSeconds
        // truncates, so 1999 ms gives 1 second.
        long time = java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(duration));
        return String.valueOf(time);
    }

    /**
     * Reloads the task detail on a pull gesture.
     */
    @Override
    public void onRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            initTaskDetail();
            // The spinner is stopped as soon as the request is issued. setData never touches the
            // refresh view, so it does not wait for the response.
            mMainRefresh.setRefreshing(false);
            isRefresh = false;
        }
    }


    /**
     * Both result codes reload the detail. The request code and the returned data are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            initTaskDetail();
        }

        // The request is issued before type becomes 2. From then on, the submission section is
        // shown even while the intent status is still "3".
        if (resultCode == 102) {
            initTaskDetail();
            type = 2;
        }
    }

    @Override
    protected void onDestroy() {
        // Same action string used for registration in initData. Unregistering before
        // super.onDestroy stops delete callbacks from reaching this activity once it is torn down.
        BroadcastManager.getInstance(getApplication()).unregisterReceiver(broadcastReceiver, "com.luck.picture.lib.action.delete_preview_position");
        super.onDestroy();
    }
}
