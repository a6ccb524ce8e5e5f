/*
 * Binds one Course to a timetable row. bindItem writes the type name, class times and class name,
 * and fills the teacher grid with a TeacherListHolder adapter. It then picks the status text, its
 * colour, a static icon or an animated GIF, the arrow and the background from the type and status
 * codes. The address line and its icon appear only when an address exists. getStrTime is a
 * standalone helper that formats a Unix time in seconds as a yyyy-MM-dd string.
 */
package com.torroria.myapplication;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CourseHolder extends BaseHolder<Course> {

    private Course mConsult;
    @BindView(R.id.type)
    TextView type;
    @BindView(R.id.kecheng)
    TextView kecheng;
    @BindView(R.id.dz)
    TextView dz;
    @BindView(R.id.shijian)
    TextView shijian;
    @BindView(R.id.laoshilist)
    GridView laoshilist;
    @BindView(R.id.zhuangtai)
    TextView zhuangtai;
    @BindView(R.id.ztimg)
    ImageView img;
    @BindView(R.id.gifimage)
    GifImageView gifImageView;
    @BindView(R.id.jiantou)
    ImageView jiantou;
    @BindView(R.id.xianshang)
    LinearLayout xianshang;
    @BindView(R.id.dzimg)
    ImageView dzimg;

    private TeacherListHolder teacherListHolder;
    private List<Teachers> typeList;
    private Context context;

    public CourseHolder(View v) {
        super(v);
        // The view's Context is kept so that colours can be read from resources during binding.
        context= v.getContext();
    }

    @Override
    protected void bindItem(Course question) {
        type.setText(question.getType_name());

        shijian.setText(question.getClass_times());

        kecheng.setText(question.getClass_name());
        // Rows are recycled, so an empty teacher list clears the adapter and the previous course's
        // teachers do not stay visible.
        if (question.getTeachers().size() > 0) {
            // The teachers are copied into a fresh list, and a new adapter is built on every bind.
            List<Teachers> datas = new ArrayList<>();
            for (int i = 0; i < question.getTeachers().size(); i++) {
                Teachers teachers = question.getTeachers().get(i);
                datas.add(teachers);
            }
            teacherListHolder = new TeacherListHolder(AppContext.context(), datas);
            laoshilist.setAdapter(teacherListHolder);
        } else {
            laoshilist.setAdapter(null);
        }
        // Type "1" and all other types both handle statuses "1", "2" and "3", but they use
        // different labels for "2" and "3". In each status branch the label, its colour, the icon
        // or GIF visibility and the arrow are all set, so a recycled row shows nothing left over.
        // A status outside "1" to "3" changes none of these views.
        if ("1".equals(question.getType())){
            if("2".equals(question.getStatus())){
                zhuangtai.setText("\u8fdb\u5165\u8bfe\u5802");
                img.setImageResource(R.mipmap.open);
                img.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_yellow));
                jiantou.setImageResource(R.mipmap.openleft);

            }
            if("3".equals(question.getStatus())){
                zhuangtai.setText("\u67e5\u770b\u56de\u653e");
                gifImageView.setVisibility(View.GONE);

                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.fangwen);
                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_bule));
                jiantou.setImageResource(R.mipmap.fwjt);

            }
            if("1".equals(question.getStatus())){
                zhuangtai.setText("\u672a\u5f00\u59cb");
                gifImageView.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.weikaishi);
                jiantou.setImageResource(R.mipmap.me_left);

                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_gray));
            }
            // The background depends only on the type: bg_xianshang for type "1" and bg_xianxia
            // for any other type.
            xianshang.setBackgroundResource(R.drawable.bg_xianshang);

        }else{

            if("1".equals(question.getStatus())){
                zhuangtai.setText("\u672a\u5f00\u59cb");
                img.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                img.setImageResource(R.mipmap.weikaishi);
                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_gray));
                jiantou.setImageResource(R.mipmap.me_left);

            }
            if("2".equals(question.getStatus())){
                zhuangtai.setText("\u8fdb\u884c\u4e2d");
                img.setVisibility(View.GONE);
                gifImageView.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.open);
                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_yellow));
                jiantou.setImageResource(R.mipmap.openleft);
            }
            if("3".equals(question.getStatus())){
                zhuangtai.setText("\u5df2\u7ed3\u675f");
                img.setVisibility(View.VISIBLE);
                gifImageView.setVisibility(View.GONE);
                zhuangtai.setTextColor(context.getResources().getColor(R.color.kebiao_bule));
                img.setImageResource(R.mipmap.fangwen);
                jiantou.setImageResource(R.mipmap.fwjt);

            }
            xianshang.setBackgroundResource(R.drawable.bg_xianxia);
        }
        // TextUtils.isEmpty treats null and "" alike; both blank the text and hide the address
        // icon.
        if (!TextUtils.isEmpty(question.getAddress())){
            dz.setText(question.getAddress());
            dzimg.setVisibility(View.VISIBLE);
        }else{
            dz.setText("");
            dzimg.setVisibility(View.GONE);            }

    }
    /**
     * Expects whole seconds as a decimal string, for example "1291778220". A non-numeric value
     * makes Long.valueOf throw NumberFormatException, and the date is formatted in the device's
     * default time zone.
     */
    public static String getStrTime(String cc_time) {
        String re_StrTime = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // 例如：cc_time=1291778220
        long lcc_time = Long.valueOf(cc_time);
        // Date takes milliseconds, so the seconds value is multiplied by 1000 as a long.
        re_StrTime = sdf.format(new Date(lcc_time * 1000L));
        return re_StrTime;

    }

}
