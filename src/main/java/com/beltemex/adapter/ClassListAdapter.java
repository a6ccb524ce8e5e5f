/*
 * Lists class sessions in a RecyclerView, one card per ClassListBean, and reports taps to an
 * OnClassListListener. The adapter keeps its own list, replaced as a whole by setDatas. Each bind
 * picks a teacher name and a status code based on Config.getUsertype. For user type 2, the
 * session's classstatus is mapped onto the codes that buttonstatus uses for other users. That
 * status then drives the state badge, the enter button text and what the enter button does. Taps
 * are ignored while no listener is set.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabetra.utils.Tools;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.bean.ClassListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 */

public class ClassListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are copied into this list, so adding or removing items in the caller's list has no
     * effect until setDatas is called.
     */
    private List<ClassListBean> mDatas = new ArrayList<>();
    private Context mContext;
    private OnClassListListener mOnClassListListener;

    public ClassListAdapter(Context context, List<ClassListBean> data) {
        mContext = context;
        mDatas.clear();
        mDatas.addAll(data);
    }

    public void setDatas(List<ClassListBean> data) {
        mDatas.clear();
        mDatas.addAll(data);
        // Rebinds every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.class_list_item, parent, false);
        return new ClassListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ClassListViewHolder holder = (ClassListViewHolder) viewHolder;
        final ClassListBean data = mDatas.get(position);

        // 图片
        Tools.loadRoundImg(holder.mImg, data.getImageurl(), R.mipmap.image_placeholder, 8);
        // 课程名
        holder.mTitle.setText(data.getPeriodname());
        String name;
        int status; //0：未开始 1：进行中 2：已结束 3：已有回放
        if (Config.getUsertype(mContext) == 2) {
            // 老师名
            name = data.getNickname();
            // 转换维学生端状态
            int classstatus = data.getClassstatus();
            // Mapping for user type 2: classstatus 0 becomes 2 (ended) and 2 becomes 0 (not
            // started). Every other value, such as 1, becomes 1 (in progress), so this branch
            // never yields 3 or an out-of-range code.
            if (classstatus == 0) {
                status = 2;   // 已结束
            } else if (classstatus == 2) {
                status = 0;   // 未开始
            } else {
                status = 1;  // 进行中
            }
        } else {
            name = data.getTeachername();
            // buttonstatus is used as is. Values outside 0 to 3 fall to the default case below.
            status = data.getButtonstatus();    // 按钮状态
        }
        holder.mTeacher.setText(String.format("%s: %s", mContext.getResources().getString(R.string.class_list_teacher), name));
        holder.mClass.setText(String.format("%s: %s", mContext.getResources().getString(R.string.class_list_course), data.getCoursename()));
        holder.mTime.setText(String.format("%s-%s", data.getStarttime(), data.getEndtime()));

        // Every case sets the badge background, the badge text and the button visibility, because
        // holders are recycled and would otherwise keep the previous row's values. For example,
        // status 3 shows the finished badge with the replay text, while status 5 shows the
        // finished badge and hides the button.
        switch (status) {
            case 0:
                holder.mState.setBackgroundResource(R.drawable.list_item_bg_not_start);
                holder.mState.setText(mContext.getResources().getString(R.string.class_not_start));
                holder.mEnter.setVisibility(View.VISIBLE);
                holder.mEnter.setText(mContext.getResources().getString(R.string.class_enter));
                break;
            case 1:
                holder.mState.setBackgroundResource(R.drawable.list_item_bg_classing);
                holder.mState.setText(mContext.getResources().getString(R.string.class_classing));
                holder.mEnter.setVisibility(View.VISIBLE);
                holder.mEnter.setText(mContext.getResources().getString(R.string.class_enter));
                break;
            case 2:
            case 3:
                holder.mState.setBackgroundResource(R.drawable.list_item_bg_finished);
                holder.mState.setText(mContext.getResources().getString(R.string.class_finished));
                holder.mEnter.setVisibility(View.VISIBLE);
                holder.mEnter.setText(mContext.getResources().getString(R.string.replay));
                break;
            default:
                holder.mState.setBackgroundResource(R.drawable.list_item_bg_finished);
                holder.mState.setText(mContext.getResources().getString(R.string.class_finished));
                holder.mEnter.setVisibility(View.GONE);
                break;
        }

        // Tapping anywhere on the card opens details for the position passed to this bind.
        holder.mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClassListListener != null) {
                    mOnClassListListener.onClassDetails(position);
                }
            }
        });
        int enterStatus = status;
        // For statuses 2 and 3 the enter button opens details, as a card tap does. Otherwise it
        // asks the listener to join the room, passing the tapped view, the position and the bound
        // bean.
        holder.mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入课程
                if (mOnClassListListener != null) {
                    if (enterStatus == 2 || enterStatus == 3) {
                        // 课程详情
                        mOnClassListListener.onClassDetails(position);
                    } else {
                        mOnClassListListener.onJoinRoom(holder.mEnter, position, data);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the card's views once per inflated item, so binding only sets their contents.
     */
    class ClassListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRootView;
        private ImageView mImg;
        private TextView mTitle;
        private TextView mTeacher;
        private TextView mClass;
        private TextView mEnter;
        private TextView mTime;
        private TextView mState;

        ClassListViewHolder(View itemView) {
            super(itemView);
            mRootView = (RelativeLayout) itemView.findViewById(R.id.class_item_root);
            mImg = (ImageView) itemView.findViewById(R.id.class_item_img);
            mTitle = (TextView) itemView.findViewById(R.id.class_item_title);
            mTeacher = (TextView) itemView.findViewById(R.id.class_item_teacher);
            mClass = (TextView) itemView.findViewById(R.id.class_item_class);
            mEnter = (TextView) itemView.findViewById(R.id.class_item_enter);
            mTime = (TextView) itemView.findViewById(R.id.class_item_time);
            mState = (TextView) itemView.findViewById(R.id.class_item_state);
        }
    }

    public void setOnClassListListener(OnClassListListener onClassListListener) {
        mOnClassListListener = onClassListListener;
    }

    /**
     * Implemented by the screen hosting the list. The adapter only calls it, and only after
     * setOnClassListListener has set it.
     */
    public interface OnClassListListener {

        void onClassDetails(int position);

        /**
         * mEnter is the enter button that was tapped, handed over along with the row's bean.
         */
        void onJoinRoom(TextView mEnter, int position, ClassListBean data);
    }

}
