/*
 * Binds a MyCourse summary row: bindItem copies the title and the hour_num, read_num and yue_num
 * values into four Butter Knife bound text views as given. A static helper formats a seconds
 * timestamp as a yyyy-MM-dd date.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.torroria.R;
import com.torroria.base.BaseHolder;
import com.torroria.myapplication.Course;
import com.torroria.user.bean.MyCourse;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyCourseHolder extends BaseHolder<MyCourse> {


    /**
     * Bound to the mykecheng4 view; the annotation's id decides which view is used, not the field
     * name.
     */
    @BindView(R.id.mykecheng4)
    TextView mykecheng3;
    @BindView(R.id.hour_num)
    TextView hour_num;
    @BindView(R.id.read_num)
    TextView read_num;
    @BindView(R.id.yue_num)
    TextView yue_num;
    private Context context;

    private Course mConsult;

    public MyCourseHolder(View v) {
        super(v);
        context = v.getContext();

    }

    @Override
    protected void bindItem(MyCourse question) {

        mykecheng3.setText(question.getTitle());
        hour_num.setText(question.getHour_num());
        read_num.setText(question.getRead_num());
        yue_num.setText(question.getYue_num());

    }

    /**
     * Same seconds-to-yyyy-MM-dd conversion as getStrTime in the other holders, and it throws
     * NumberFormatException on non-numeric input.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 例如：cc_time=1291778220

        long lcc_time = Long.valueOf(cc_time);
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));

        return re_StrTime;

    }

}
