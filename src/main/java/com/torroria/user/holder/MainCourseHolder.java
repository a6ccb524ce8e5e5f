/*
 * Binds one Course into a row of the main course list. It fills the type, time and name text, puts
 * the course's teachers into a nested grid, styles the status label, icons and background from
 * type and status, and shows the address only when there is one. A click listener on the row acts
 * only for type "1": status "2" asks the server to enter the room and opens EnterCourseActivity on
 * success, while status "3" opens LookCourseActivity straight away. Resources and activity starts
 * all go through the application context from AppContext.
 */
package com.torroria.user.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroria.AppContext;
import com.torroria.R;
import com.torroria.myapplication.Course;
import com.torroria.myapplication.EnterCourseActivity;
import com.torroria.myapplication.LookCourseActivity;
import com.torroria.myapplication.TeacherListHolder;
import com.torroria.myapplication.Teachers;
import com.torroria.user.AccountHelper;
import com.torroria.user.adpter.ListViewAdapter;
import com.torroria.widget.SimplexToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Adapter for the main course list; the ListViewAdapter base inflates each row from
 * item_main_list, and convert fills it.
 */
public class MainCourseHolder extends ListViewAdapter<Course> {

    private Context context;
    /**
     * Holds the teacher grid adapter built most recently; each convert call for a course with
     * teachers replaces it, so it refers only to the last such row bound.
     */
    private TeacherListHolder teacherListHolder;

    /**
     * The context goes only to the base adapter, together with the item layout used for every row.
     */
    public MainCourseHolder(Context context, List<Course> datas) {
        super(context, datas, R.layout.item_main_list);
    }

    /**
     * Sets every row view from bean alone; the type name, class times and class name are shown as
     * given, with no formatting.
     */
    @Override
    public void convert(ViewHolder holder,final Course bean) {

        ((TextView)holder.getView(R.id.type)).setText(bean.getType_name());
        ((TextView)holder.getView(R.id.shijian)).setText(bean.getClass_times());
        ((TextView)holder.getView(R.id.kecheng)).setText(bean.getClass_name());
        // getTeachers() must be non-null; an empty list clears the grid's adapter.
        if(bean.getTeachers().size()>0){
            // Copies the teachers into a new list so the grid adapter holds its own list rather
            // than the course's; for three teachers the loop adds indices 0, 1 and 2 in order.
            List<Teachers> datas = new ArrayList<Teachers>();
            for (int i = 0; i < bean.getTeachers().size(); i++) {
                Teachers teachers = bean.getTeachers().get(i);
                datas.add(teachers);
            }
            // A new adapter is built on the application context for each bind.
            teacherListHolder = new TeacherListHolder(AppContext.context(), datas);
            ((GridView)holder.getView(R.id.laoshilist)).setAdapter(teacherListHolder);
        }else {
            ((GridView)holder.getView(R.id.laoshilist)).setAdapter(null);
        }

        // Type "1" picks the online styling and background, and any other value, null included,
        // falls to the offline branch. The status checks inside are separate ifs, so a status
        // other than "1", "2" or "3" leaves the label, both status images and the arrow unchanged.
        if("1".equals(bean.getType())){//线上
            // Live online rows show the animated gif in place of the static ztimg icon, and the
            // label matches the enter action that the click listener performs for this status.
            if("2".equals(bean.getStatus())){//进行中/开课
                ((TextView)holder.getView(R.id.zhuangtai)).setText("进入课堂");
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.open);
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.GONE);
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.VISIBLE);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_yellow));
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.openleft);
            }
            // Finished online rows switch back to the static icon and the blue colour; a tap opens
            // the replay screen.
            if("3".equals(bean.getStatus())){//已结束/访问
                ((TextView)holder.getView(R.id.zhuangtai)).setText("查看回放");
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.GONE);
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.fangwen);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_bule));
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.fwjt);
            }
            if("1".equals(bean.getStatus())){//未开始
                ((TextView)holder.getView(R.id.zhuangtai)).setText("未开始");
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.GONE);
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.weikaishi);
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.me_left);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_gray));
            }
            ((LinearLayout)holder.getView(R.id.xianshang)).setBackgroundResource(R.drawable.bg_xianshang);
        }else {//线下
            // Offline rows use the same icons and colours for each status as online rows, but with
            // plain status labels, and the click listener ignores them.
            if("1".equals(bean.getStatus())){//未开始
                ((TextView)holder.getView(R.id.zhuangtai)).setText("未开始");
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.VISIBLE);
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.GONE);
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.weikaishi);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_gray));
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.me_left);
            }
            if("2".equals(bean.getStatus())){//进行中
                ((TextView)holder.getView(R.id.zhuangtai)).setText("进行中");
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.GONE);
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.VISIBLE);
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.open);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_yellow));
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.openleft);
            }
            if("3".equals(bean.getStatus())){//已结束
                ((TextView)holder.getView(R.id.zhuangtai)).setText("已结束");
                ((ImageView)holder.getView(R.id.ztimg)).setVisibility(View.VISIBLE);
                ((GifImageView)holder.getView(R.id.gifimage)).setVisibility(View.GONE);
                ((TextView)holder.getView(R.id.zhuangtai)).setTextColor(AppContext.context().getResources().getColor(R.color.kebiao_bule));
                ((ImageView)holder.getView(R.id.ztimg)).setImageResource(R.mipmap.fangwen);
                ((ImageView)holder.getView(R.id.jiantou)).setImageResource(R.mipmap.fwjt);
            }
            ((LinearLayout)holder.getView(R.id.xianshang)).setBackgroundResource(R.drawable.bg_xianxia);
        }

        // TextUtils.isEmpty treats null and "" alike; the dz text is cleared when there is no
        // address.
        if(!TextUtils.isEmpty(bean.getAddress())){
            ((TextView)holder.getView(R.id.dz)).setText(bean.getAddress());
            ((ImageView)holder.getView(R.id.dzimg)).setVisibility(View.VISIBLE);
        }else {
            ((TextView)holder.getView(R.id.dz)).setText("");
            ((ImageView)holder.getView(R.id.dzimg)).setVisibility(View.GONE);
        }

        ((LinearLayout)holder.getView(R.id.list)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only online courses react to taps; offline rows and online rows with status "1"
                // do nothing on click.
                if("1".equals(bean.getType())){//线上
                    if("2".equals(bean.getStatus())){//进行中
                        // Entering a live class starts by posting the room id, with the signed-in
                        // user's token as the authorization header; the activity opens only after
                        // the server answers.
                        OkHttpUtils.post()
                                .url("https://www.course-host.example/index/room/enter")
                                .addParam("room_id",bean.getRoom_id())
                                .addHeader("authorization",AccountHelper.getUser().getToken())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Response response, Exception e, int id) {
                                        // Network failures are printed and shown to the user as
                                        // a toast.
                                        System.out.println("错误信息：" + e.getMessage());
                                        SimplexToast.show(AppContext.context(), "进入课堂失败，请检查网络");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // optString returns the code as text whether the
                                            // server sent a number or a string, and trim drops
                                            // surrounding spaces, so both "100" and 100 parse to
                                            // 100.
                                            int code = Integer.valueOf(jsonObject.optString("code").trim());
                                            // Code 100 means the server accepted entry; any other
                                            // code shows the server's msg text as a toast.
                                            if (100 == code) {
                                                Intent intent = new Intent(AppContext.context(), EnterCourseActivity.class);
                                                intent.putExtra("roomId", bean.getRoom_id());
                                                // FLAG_ACTIVITY_NEW_TASK is needed because the
                                                // activity is started from the application context,
                                                // which has no task of its own.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                AppContext.context().startActivity(intent);
                                            } else {
                                                SimplexToast.show(AppContext.context(), jsonObject.optString("msg"));
                                            }
                                        } catch (JSONException e1) {
                                            // Malformed JSON is logged and reported with a generic
                                            // failure toast instead of the server message.
                                            e1.printStackTrace();
                                            SimplexToast.show(AppContext.context(), "进入课堂失败");
                                        }
                                    }
                                });

                    }else if("3".equals(bean.getStatus())){//已结束
                        // Finished online courses open the replay screen directly with the room
                        // id, without a server round trip; the flag is needed for the same
                        // application-context reason.
                        Intent intent = new Intent(AppContext.context(), LookCourseActivity.class);
                        intent.putExtra("roomId", bean.getRoom_id());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context().startActivity(intent);
                    }
                }
            }
        });

    }

    /**
     * Turns a string of seconds since the epoch into a yyyy-MM-dd date in the device's default
     * time zone. The seconds are multiplied by 1000 because Date takes milliseconds, so 1291778220
     * becomes 1291778220000. Null or non-numeric input makes Long.valueOf throw
     * NumberFormatException.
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
