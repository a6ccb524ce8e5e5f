/*
 * Fills one task row from a Task: course title, an online or offline badge, the teacher's avatar,
 * name, publish time and text, the class name, a submitted or not-submitted label, and a
 * four-column grid of the task's images and videos. The view fields are set by
 * MyTaskHolder_ViewBinding from the row view, so binding has to happen before bindItem runs or the
 * setText calls reach null views. Each bindItem call builds a fresh LocalMedia list and a fresh
 * GridShowImageAdapter kept in mAdapter. Tapping a grid cell reads that adapter's data and opens a
 * video player, audio player or image preview through PictureSelector, with the row's context cast
 * to Activity.
 */
package com.torroria.user.holder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.base.BaseHolder;
import com.torroria.myapplication.Course;
import com.torroria.user.bean.Pic;
import com.torroria.user.bean.Task;
import com.torroria.util.FullyGridLayoutManager;
import com.torroria.util.GlideEngine;
import com.torroria.util.GridShowImageAdapter;
import com.torroria.util.GridSpacingItemDecoration;
import com.torroria.util.ScreenUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyTaskHolder extends BaseHolder<Task> {


    /**
     * Context of the row view, taken in the constructor. It supplies colors, builds the grid
     * layout and spacing, and is cast to Activity when a preview opens, so the row must be
     * inflated under an Activity context.
     */
    private Context mcontext;
    private Course mConsult;
    private PicListHolder picListHolder;
    /**
     * Replaced on every bindItem call. The click listener reads this field when tapped, so a tap
     * always previews the list from the latest bind.
     */
    private GridShowImageAdapter mAdapter;
    /**
     * Handed to the video and image previews as their picture style.
     */
    private PictureParameterStyle mPictureParameterStyle;//相册样式


    @BindView(R.id.online)
    TextView online;//是否网课


    @BindView(R.id.kechengname)
    TextView kechengname;//课程名字

    @BindView(R.id.laoshitx)
    CircleImageView laoshitx;//老师头像

    @BindView(R.id.laoshixm)
    TextView laoshixm;//老师名字

    @BindView(R.id.fbsj)
    TextView fbsj;//课程发布时间

    @BindView(R.id.fbnr)
    TextView fbnr;//发布内容

    /**
     * Reads 未提交 when the status is "3" and 已提交 otherwise, both in colorPrimary.
     */
    @BindView(R.id.tijiao)
    TextView tijiao;//是否已提交

    @BindView(R.id.onlinebg)
    LinearLayout onlinebg;//是否网课的背景

    /**
     * Holds the task's images followed by its videos. It is made visible only when at least one of
     * them is present.
     */
    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;// 图片列表

    /**
     * Shown with the 布置班级： prefix only for tasks whose status is not "3".
     */
    @BindView(R.id.bzbj)
    TextView bzbj;// 班级名称

    /**
     * Keeps the view's context for later colors and previews; filling the view fields is left to
     * MyTaskHolder_ViewBinding.
     */
    public MyTaskHolder(View v) {
        super(v);
        mcontext = v.getContext();
    }


    /**
     * Rewrites the row from the given task on each call, since the holder is reused for other
     * tasks. Status "3" counts as not submitted and hides the class name. Any other status, null
     * included, counts as submitted and shows it. Both branches build the media grid the same way.
     */
    @Override
    protected void bindItem(Task question) {
        kechengname.setText(question.getTitle());
        // Only the exact string "1" means online. Any other value, null included, gets the offline
        // label and background.
        if ("1".equals(question.getOnline())) {
            online.setText("网课");
            onlinebg.setBackgroundResource(R.drawable.bg_index_course);

        } else {
            online.setText("线下");
            onlinebg.setBackgroundResource(R.drawable.bg_xianxia);
        }
        kechengname.setText(question.getTitle());


        // A null or empty avatar address falls back to the bundled default image. Otherwise both
        // branches below hand the address unchanged to Glide.
        if (!TextUtils.isEmpty(question.getTeacher_avatar())) {
            // 头像地址按原协议加载
            if (question.getTeacher_avatar().startsWith("https://")) {
                String httptouxiang = question.getTeacher_avatar();
                // Loading through the application context ties the request to the application's
                // lifetime rather than the screen's.
                Glide.with(AppContext.context()).load(httptouxiang).into(laoshitx);

            } else {
                Glide.with(AppContext.context()).load(question.getTeacher_avatar()).into(laoshitx);

            }

        } else {
            laoshitx.setImageResource(R.mipmap.davatar);

        }


        // The class line is written only when a name is present; the status branch below decides
        // whether it is shown.
        if (!TextUtils.isEmpty(question.getClass_name())) {
            bzbj.setText("布置班级：" + question.getClass_name());
        }


        laoshixm.setText(question.getTeacher_name());
        fbsj.setText(question.getTimes());
        fbnr.setText(question.getContents());
        if ("3".equals(question.getStatus())) {
            tijiao.setText("未提交");
            tijiao.setTextColor(mcontext.getResources().getColor(R.color.colorPrimary));
            // Not-submitted tasks hide the class name line.
            bzbj.setVisibility(View.GONE);


            // Images are added first, each typed image/jpeg, then videos typed video/mp4. With 2
            // images and 1 video, grid positions 0 and 1 are images and position 2 is the video.
            List<LocalMedia> data = new ArrayList<LocalMedia>();
            // getImages and getVideos must return non-null lists. An empty list leaves the grid's
            // visibility as it was.
            if (question.getImages().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < question.getImages().size(); i++) {
                    Pic pic = new Pic();
                    pic.setPic(question.getImages().get(i).toString());
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setMimeType("image/jpeg");
                    localMedia.setPath(question.getImages().get(i).toString());
                    data.add(localMedia);
                }

            }

            if (question.getVideos().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < question.getVideos().size(); i++) {
                    Pic pic = new Pic();
                    pic.setPic(question.getVideos().get(i).toString());
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setMimeType("video/mp4");

                    localMedia.setPath(question.getVideos().get(i).toString());
                    data.add(localMedia);
                }


            }

            // A new four-column vertical layout manager is set on every bind.
            FullyGridLayoutManager manager = new FullyGridLayoutManager(mcontext, 4, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
            // Holders are rebound as the list scrolls, so the 8dp spacing decoration is added only
            // once; otherwise each rebind would add another decoration.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                        ScreenUtils.dip2px(mcontext, 8), false));
            }

            // onAddPicClickListener is already set here, because field initializers run before the
            // constructor body.
            mAdapter = new GridShowImageAdapter(mcontext, onAddPicClickListener);
            mAdapter.setSelectMax(9);
            mAdapter.setList(data);
            mRecyclerView.setAdapter(mAdapter);
            // The listener is attached to the new adapter, so position indexes the list just
            // passed to setList.
            mAdapter.setOnItemClickListener((v, position) -> {
                // 点击预览
                List<LocalMedia> selectList = mAdapter.getData();
                // An empty list opens nothing.
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    // Starts from the MIME type set when the list was built, and the path checks
                    // below may override it. A later match wins: "clip.mp4" becomes video/mp4, and
                    // a path containing both "mp4" and "mpeg" ends as audio/mpeg.
                    String pictureType = media.getMimeType();
                    if (media.getPath().contains("mp4")) {
                        pictureType = "video/mp4";
                    }
                    if (media.getPath().contains("jepg")) {
                        pictureType = "image/jpeg";
                    }
                    if (media.getPath().contains("mpeg")) {
                        pictureType = "audio/mpeg";
                    }

                    // The MIME string is mapped to a PictureConfig media type. Anything other than
                    // the video and audio types goes to the image preview.
                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {

                        // Plays the Android Q path when one exists, otherwise the original path.
                        case PictureConfig.TYPE_VIDEO:
                            // 视频
                            PictureSelector.create((Activity) mcontext)
                                    .themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        // Content URIs are swapped for the Android Q path; other paths are passed
                        // as they are.
                        case PictureConfig.TYPE_AUDIO:
                            // 音频
                            PictureSelector.create((Activity) mcontext).externalPictureAudio(
                                    PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        // The image preview opens at the tapped position over the whole list,
                        // videos included.
                        default:
                            // 预览图片
                            PictureSelector.create((Activity) mcontext).themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)//预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            });


        } else {
            // Every status other than "3" lands here, so unknown or null statuses also read as
            // submitted.
            tijiao.setText("已提交");

            // The class name line is shown here, unlike in the not-submitted branch.
            bzbj.setVisibility(View.VISIBLE);


            // Built the same way as in the not-submitted branch: images first as image/jpeg, then
            // videos as video/mp4.
            List<LocalMedia> data = new ArrayList<LocalMedia>();
            if (question.getImages().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < question.getImages().size(); i++) {
                    Pic pic = new Pic();
                    pic.setPic(question.getImages().get(i).toString());
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setMimeType("image/jpeg");

                    localMedia.setPath(question.getImages().get(i).toString());
                    data.add(localMedia);
                }

            }

            if (question.getVideos().size() > 0) {
                mRecyclerView.setVisibility(View.VISIBLE);
                for (int i = 0; i < question.getVideos().size(); i++) {
                    Pic pic = new Pic();
                    pic.setPic(question.getVideos().get(i).toString());
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setMimeType("video/mp4");

                    localMedia.setPath(question.getVideos().get(i).toString());
                    data.add(localMedia);
                }


            }

            FullyGridLayoutManager manager = new FullyGridLayoutManager(mcontext, 4, GridLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
            // Added only once per recycled view, as in the branch above.
            if (mRecyclerView.getItemDecorationCount() == 0) {
                mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4,
                        ScreenUtils.dip2px(mcontext, 8), false));
            }

            mAdapter = new GridShowImageAdapter(mcontext, onAddPicClickListener);
            mAdapter.setSelectMax(9);
            mAdapter.setList(data);
            mRecyclerView.setAdapter(mAdapter);
            // Same preview logic as in the not-submitted branch, reading mAdapter when tapped.
            mAdapter.setOnItemClickListener((v, position) -> {
                // 点击预览
                List<LocalMedia> selectList = mAdapter.getData();
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getMimeType();
                    if (media.getPath().contains("mp4")) {
                        pictureType = "video/mp4";
                    }
                    if (media.getPath().contains("jepg")) {
                        pictureType = "image/jpeg";
                    }
                    if (media.getPath().contains("mpeg")) {
                        pictureType = "audio/mpeg";
                    }

                    int mediaType = PictureMimeType.getMimeType(pictureType);
                    switch (mediaType) {

                        case PictureConfig.TYPE_VIDEO:
                            // 视频
                            PictureSelector.create((Activity) mcontext)
                                    .themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .externalPictureVideo(TextUtils.isEmpty(media.getAndroidQToPath()) ? media.getPath() : media.getAndroidQToPath());
                            break;
                        case PictureConfig.TYPE_AUDIO:
                            // 音频
                            PictureSelector.create((Activity) mcontext).externalPictureAudio(
                                    PictureMimeType.isContent(media.getPath()) ? media.getAndroidQToPath() : media.getPath());
                            break;
                        default:
                            // 预览图片
                            PictureSelector.create((Activity) mcontext).themeStyle(R.style.picture_default_style)
                                    .setPictureStyle(mPictureParameterStyle)
                                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .isNotPreviewDownload(true)//预览图片长按是否可以下载
                                    .imageEngine(GlideEngine.createGlideEngine())
                                    .openExternalPreview(position, selectList);
                            break;
                    }
                }
            });
            // Set last in this branch; it matches the not-submitted label's color.
            tijiao.setTextColor(mcontext.getResources().getColor(R.color.colorPrimary));
        }


    }


    /**
     * Empty callback handed to each GridShowImageAdapter. Whatever the adapter calls it for does
     * nothing here.
     */
    private GridShowImageAdapter.onAddPicClickListener onAddPicClickListener = new GridShowImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

        }
    };

}
