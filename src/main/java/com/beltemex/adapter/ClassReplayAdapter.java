/*
 * Builds the replay page of one class. Position 0 is a header card built from a ClassListBean.
 * Each later position shows one video of a ClassReplayBean, whose play button hands a title and
 * the HTTPS play path to an OnClassReplayListener. getItemViewType and onBindViewHolder both treat
 * position 0 as the header, so row n binds video n - 1, and getItemCount adds one for it. setDatas
 * swaps the replay data and rebinds everything, while the header bean stays the one given to the
 * constructor.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetra.utils.Tools;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.bean.ClassListBean;
import com.beltemex.bean.ClassReplayBean;

import java.util.List;
import java.util.Locale;

/**
 * 课程回放适配器
 */

public class ClassReplayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int HEADER = 1;
    private static final int LIST = 2;

    /**
     * Must not be null, because getItemCount calls getVideo on it without a check.
     */
    private ClassReplayBean mDatas;
    private ClassListBean mHeaderData;
    private Context mContext;
    private OnClassReplayListener mOnClassReplayListener;

    public ClassReplayAdapter(Context context, ClassListBean headerData, ClassReplayBean data) {
        mContext = context;
        mHeaderData = headerData;
        mDatas = data;
    }

    public void setDatas(ClassReplayBean data) {
        mDatas = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.class_details_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.class_details_item, parent, false);
            holder = new ClassListViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The header shows the same card fields as the class list, but its enter button and state
        // badge are always hidden.
        if (position == 0) {
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            Tools.loadRoundImg(holder.mImg, mHeaderData.getImageurl(), R.mipmap.image_placeholder, 8);

            holder.mTitle.setText(mHeaderData.getPeriodname());
            String name;
            // User type 2 sees the nickname and other users see the teacher name, matching the
            // class list card.
            if (Config.getUsertype(mContext) == 2) {
                name = mHeaderData.getNickname();
            } else {
                name = mHeaderData.getTeachername();
            }
            holder.mTeacher.setText(String.format("%s: %s", mContext.getResources().getString(R.string.class_list_teacher), name));
            holder.mClass.setText(String.format("%s: %s", mContext.getResources().getString(R.string.class_list_course), mHeaderData.getCoursename()));
            holder.mTime.setText(String.format("%s-%s", mHeaderData.getStarttime(), mHeaderData.getEndtime()));
            holder.mEnter.setVisibility(View.GONE);
            holder.mState.setVisibility(View.GONE);
        } else {
            ClassListViewHolder holder = (ClassListViewHolder) viewHolder;
            // The header shifts rows by one, so position 1 binds video 0, position 2 binds video
            // 1, and so on.
            final ClassReplayBean.VideoBean data = mDatas.getVideo().get(position - 1);
            // Title is the lesson name and the part joined by an underscore, for example "Lesson"
            // and 2 give "Lesson_2". The play button passes on this same string.
            final String name = String.format("%s_%s", mDatas.getLessonsname(), data.getPart());
            String duration = data.getDuration();
            // Expects "H时M分S秒", e.g. "1时5分30秒" gives min 5 + 60 = 65 and second 30, shown as
            // 65'30''. If 时 or 分 is missing the result is 0'0''. A non-numeric part throws
            // NumberFormatException. An empty duration clears the duration text of the recycled
            // view.
            if (!TextUtils.isEmpty(duration)) {
                // Both values stay 0 unless the duration splits on 时 and then on 分.
                int min = 0;
                int second = 0;
                String[] hours = duration.split("时");
                if (hours.length > 1) {
                    int hour = Integer.parseInt(hours[0]);
                    String[] mins = hours[1].split("分");
                    if (mins.length > 1) {
                        // Hours are folded into the minute count, so 2 hours 10 minutes give 130.
                        min = Integer.parseInt(mins[0]) + hour * 60;
                        String[] ss = mins[1].split("秒");
                        if (ss.length > 0) {
                            second = Integer.parseInt(ss[0]);
                        }
                    }
                }
                String time = min + "'" + second + "''";
                holder.mTime.setText(String.format("%s: %s", mContext.getString(R.string.class_details_duration), time)); // 时长
            } else {
                holder.mTime.setText("");
            }
            holder.mTitle.setText(name);  // 标题
            // Divides the size by 1024 twice and keeps two decimals. For example, 3145728 gives
            // "3.00". Locale.CHINA fixes the decimal point to '.'.
            String format = String.format(Locale.CHINA, "%.2f", (data.getSize() / 1024.0 / 1024.0));
            holder.mSize.setText(String.format("%s: %sM", mContext.getString(R.string.class_details_size), format));  // 大小

            // The listener captures this bind's title and video bean, so each row plays its own
            // path.
            holder.mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClassReplayListener != null) {
                        mOnClassReplayListener.onClassReplayEnter(name, data.getHttps_playpath());
                    }
                }
            });

            // The last video row sits at position size, not size - 1, because of the header. With
            // 3 videos, row 3 gets the drawable background. Other rows are set back to white
            // because holders are recycled.
            if (position == mDatas.getVideo().size()) {
                holder.mBg.setBackgroundResource(R.drawable.list_item_tv_bg);
            } else {
                holder.mBg.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    public int getItemCount() {
        List<ClassReplayBean.VideoBean> video = mDatas.getVideo();
        // A null or empty video list still yields 1, so the header is always shown. For example, 4
        // videos give 5 rows.
        return (video != null && video.size() != 0) ? video.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        } else {
            return LIST;
        }
    }

    /**
     * The header reuses the card layout's views. mEnter and mState are looked up only to be
     * hidden.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;
        private TextView mTitle;
        private TextView mTeacher;
        private TextView mClass;
        private TextView mEnter;
        private TextView mTime;
        private TextView mState;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mImg = (ImageView) itemView.findViewById(R.id.class_item_img);
            mTitle = (TextView) itemView.findViewById(R.id.class_item_title);
            mTeacher = (TextView) itemView.findViewById(R.id.class_item_teacher);
            mClass = (TextView) itemView.findViewById(R.id.class_item_class);
            mEnter = (TextView) itemView.findViewById(R.id.class_item_enter);
            mTime = (TextView) itemView.findViewById(R.id.class_item_time);
            mState = (TextView) itemView.findViewById(R.id.class_item_state);
        }
    }

    class ClassListViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout mBg;
        private ImageView mPlay;
        private TextView mTitle;
        private TextView mTime;
        private TextView mSize;

        ClassListViewHolder(View itemView) {
            super(itemView);
            mBg = (FrameLayout) itemView.findViewById(R.id.ys_details_replay_bg);
            mPlay = (ImageView) itemView.findViewById(R.id.ys_repaly_play);
            mTitle = (TextView) itemView.findViewById(R.id.ys_repaly_title);
            mTime = (TextView) itemView.findViewById(R.id.ys_repaly_time);
            mSize = (TextView) itemView.findViewById(R.id.ys_repaly_size);
        }
    }

    public void setOnClassReplayListener(OnClassReplayListener onClassReplayListener) {
        mOnClassReplayListener = onClassReplayListener;
    }

    /**
     * Called with the row title and the video's HTTPS play path when a play button is tapped.
     */
    public interface OnClassReplayListener {
        void onClassReplayEnter(String name, String playPath);
    }
}
