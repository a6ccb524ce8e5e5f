/*
 * Shows one CourseDetail in a course detail row: bindItem writes the title, class times, pin_num
 * and pin_moneys text as given, shows or hides the address, fills the teacher grid and styles the
 * header by type. MyCourseDetailHolder_ViewBinding assigns the view fields, so they must be bound
 * before bindItem runs. A static helper formats a seconds timestamp as a date.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.base.BaseHolder;
import com.torroria.myapplication.Course;
import com.torroria.myapplication.TeacherListHolder;
import com.torroria.myapplication.Teachers;
import com.torroria.user.bean.CourseDetail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCourseDetailHolder extends BaseHolder<CourseDetail> {

    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.kecheng)
    TextView kecheng;
    @BindView(R.id.xianshang)
    LinearLayout xianshang;
    private Context context;
    @BindView(R.id.kcshijian)
    TextView kcshijian;
    @BindView(R.id.kexiao)
    TextView kexiao;
    @BindView(R.id.kxje)
    TextView kxje;
    @BindView(R.id.dz)
    TextView dz;
    @BindView(R.id.laoshilist)
    GridView laoshilist;

    private Course mConsult;
    private TeacherListHolder teacherListHolder;
    private List<Teachers> typeList;
    @BindView(R.id.imgdz)
    ImageView imgdz;

    public MyCourseDetailHolder(View v) {
        super(v);
        context = v.getContext();

    }

    @Override
    protected void bindItem(CourseDetail question) {
        kecheng.setText(question.getTitle());
        kcshijian.setText(question.getClass_times());
        kexiao.setText(question.getPin_num());
        kxje.setText(question.getPin_moneys());
        // Null and "" both hide the address icon and clear dz.
        if(TextUtils.isEmpty(question.getAddress())){
            imgdz.setVisibility(View.GONE);
            dz.setText("");
        }else {
            imgdz.setVisibility(View.VISIBLE);
            dz.setText(question.getAddress());
        }
        // getTeachers() must be non-null; an empty list clears the grid's adapter.
        if(question.getTeachers().size()>0){
            // Unlike the main list, this hands the course's own teacher list to the grid adapter
            // without copying it.
            teacherListHolder = new TeacherListHolder(AppContext.context(), question.getTeachers());
            laoshilist.setAdapter(teacherListHolder);
        }else {
            laoshilist.setAdapter(null);
        }

        // Both branches set the same type name text and differ only in background: type "1" gets
        // bg_index_course, and any other value, null included, gets bg_xianxia.
        if("1".equals(question.getType())){//线上
            type.setText(question.getType_name());
            xianshang.setBackgroundResource(R.drawable.bg_index_course);
        }else{//线下
            type.setText(question.getType_name());
            xianshang.setBackgroundResource(R.drawable.bg_xianxia);
        }
    }

    /**
     * Same conversion as MainCourseHolder.getStrTime: the seconds are multiplied by 1000 to give
     * milliseconds, then formatted as yyyy-MM-dd in the default time zone.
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
