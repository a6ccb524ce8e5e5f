/*
 * Shows a month calendar and today's course list. Today's date is formatted as text and sent in a
 * POST; the JSON reply fills the list or an empty-state label, and a code of 350 opens login
 * instead. Calendar marks come from the "list" entry of the "brainbg" cache, which a handler on
 * the main looper polls. Month navigation tells the host activity the new date string through
 * MyListener, then redraws after a one-second delay. A local broadcast re-runs initData, which
 * registers its own receiver again.
 */
package com.torroria.myapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.torroria.R;
import com.torroria.base.BaseFragment;
import com.torroria.user.AccountHelper;
import com.torroria.user.activity.LoginActivity;
import com.torroria.user.holder.MainCourseHolder;
import com.torroria.util.CacheList;
import com.torroria.util.DialogHelper;
import com.torroria.util.ListViewForScrollView;
import com.torroria.util.PollingUtil;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.TitleBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    @BindView(R.id.index_title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.cal)
    CustomCalendar cal;
    @BindView(R.id.curlist)
    ListViewForScrollView listView;
    @BindView(R.id.list)
    LinearLayout list;
    @BindView(R.id.curdate)
    TextView cdate;
    @BindView(R.id.sumnum)
    TextView sumnum;
    @BindView(R.id.week)
    TextView week;
    @BindView(R.id.zanwu)
    TextView zanwu;
    @BindView(R.id.main_scroll)
    ScrollView scrollView;
    @BindView(R.id.main_refresh)
    SwipeRefreshLayout mMainRefresh;
    /**
     * Adapter for today's courses; rebuilt on each successful reply that has at least one course.
     */
    private MainCourseHolder mainCourseHolder;
    /**
     * Filled from the "gates" argument in initBundle.
     */
    List<DayFinish> dataBeanList = new ArrayList<>();
    private SendMessageCommunitor sendMessage;
    private Dialog dialog;
    /**
     * Month key sent to the host through MyListener: "yyyy-MM" from initData, getCurCourse and
     * onRiliClick, but "yyyy-MM-dd" after a left or right arrow click.
     */
    private String date;
    private boolean isRefresh = false;
    CacheList dataSave;
    private MyListener myListener;
    /**
     * Today as "yyyy-MM-dd"; shown in cdate and posted as the "date" parameter.
     */
    private String curdate;
    private IndexFragment indexFragment;
    private List<Course> courseList = new ArrayList<>();
    /**
     * Handler on the main looper that runs the polling task; onDestroyView clears every pending
     * callback on it.
     */
    private Handler mPollingHandler;
    /**
     * Kept so initData can replace it and onDestroyView can unregister it.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onRefresh() {

        // 防止重复刷新
        if (!isRefresh) {
            isRefresh = true;
            myListener.sendValue(date);
            initData();
            mMainRefresh.setRefreshing(false);
            isRefresh = false;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.index_fragment;
    }

    /**
     * Must be implemented by the host activity; onAttach casts to it and every month change passes
     * the new date string through it.
     */
    public interface MyListener {
        public void sendValue(String s);
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        mMainRefresh.setOnRefreshListener(this);
        scrollView.smoothScrollTo(0, 0);// 滚动到最上面
        // The task calls getCourse on every run, so it must run on the UI thread where the
        // calendar view lives. The arguments 1000 and true are passed straight to PollingUtil.
        mPollingHandler = new Handler(Looper.getMainLooper());
        PollingUtil pollingUtil = new PollingUtil(mPollingHandler);
        Runnable pollingTask = new Runnable(){
            @Override
            public void run() {
                getCourse();
            }
        };
        pollingUtil.startPolling(pollingTask, 1000, true);

    }
    @Override
    protected void initBundle(Bundle bundle) {
        // Reads getArguments() and ignores the bundle parameter; a missing "gates" list leaves
        // dataBeanList as an empty list.
        Bundle bundles = getArguments();
        if (bundles != null) {
            dataBeanList  = bundles.getParcelableArrayList("gates");
        }
        super.initBundle(bundles);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement both SendMessageCommunitor and MyListener, or these casts throw
        // ClassCastException.
        sendMessage = (SendMessageCommunitor) activity;
        myListener = (MyListener) getActivity();
    }


    @Override
    protected void initData() {
        super.initData();
        mTitleBar.setTitle(R.string.cource);
        list.getBackground().mutate().setAlpha(255);
        dataSave = new CacheList(getContext(),"brainbg");
        // Local empty list; the calendar listeners below capture it, and it shadows the list
        // layout field in this method.
        List<DayFinish>list=new ArrayList<>();
        final Calendar calendar=Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added and values below 10 get a leading zero:
        // month index 2 gives "-03" and day 5 gives "-05".
        if ((calendar.get(Calendar.MONTH) + 1)<10){
            date=calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
            curdate=calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
        }else{
            date=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
            curdate=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
        }

        if ((calendar.get(Calendar.DAY_OF_MONTH))<10){
            curdate=curdate+ "-0" + (calendar.get(Calendar.DAY_OF_MONTH));
        }else{
            curdate=curdate+ "-" + (calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Today's courses are fetched only when a token is present; without one the count, weekday
        // and list keep their old contents.
        if (AccountHelper.getUser().getToken() != null) {
            getCurCourse();
        }
        // The calendar is drawn for date with the empty local list; marks arrive later through
        // getCourse.
        cal.setRenwu(date,list);
        // 日历点击事件
        cal.setOnClickListener(new CustomCalendar.onClickListener() {
            @Override
            public void onDayClick(int pos, String date, DayFinish list) {
                // Passes the clicked day's time string to the detail screen with request code 11.
                Intent intent = new Intent(getContext(), CourseDetailActivity.class);
                intent.putExtra("date",list.getTimestr());
                startActivityForResult(intent,11);

            }
            @Override
            public void onWeekClick(int pos, String date) {

            }
            @Override
            public void onRightRowClick() {
                cal.monthChange(1);
                // cal.month is formatted with the day, so date becomes "yyyy-MM-dd" here, unlike
                // the "yyyy-MM" set in initData.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String str = df.format(cal.month);
                date = str;
                dialog = DialogHelper.getProgressDialog(getContext(), "刷新中");
                dialog.show();
                myListener.sendValue(str);
                // Waits one second off the UI thread, then redraws with the empty local list and
                // closes the dialog on the UI thread. Any exception, including one from
                // getActivity() returning null, is swallowed.
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // 更新UI
                                    cal.setRenwu(list);
                                    dialog.dismiss();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }.start();

            }
            @Override
            public void onLeftRowClick() {
                cal.monthChange(-1);
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String str = df.format(cal.month);
                date = str;
                dialog = DialogHelper.getProgressDialog(getContext(), "刷新中");
                dialog.show();
                myListener.sendValue(str);
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // 更新UI
                                    dialog.dismiss();
                                    cal.setRenwu(list);
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }.start();

            }
            @Override
            public void onTitleClick(String date, Date month) {

            }
            @Override
            public void onRiliClick() {
                // Jumps back to the current month using the "yyyy-MM" form, and redraws the
                // calendar for that month.
                final Calendar calendar=Calendar.getInstance();
                if ((calendar.get(Calendar.MONTH) + 1)<10){
                    IndexFragment.this.date=calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
                }else{
                    IndexFragment.this.date=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
                }
                dialog = DialogHelper.getProgressDialog(getContext(), "刷新中");
                dialog.show();
                myListener.sendValue(IndexFragment.this.date);
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // 更新UI
                                    dialog.dismiss();
                                    cal.setRenwu(IndexFragment.this.date,list);
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }.start();

            }
        });

        // Registered on every initData call, replacing the receiver from the previous call.
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getActivity());
        // Unregisters the receiver from an earlier initData so that only one stays registered.
        if (mItemViewListClickReceiver != null) {
            broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each broadcast resends the month key and re-runs initData, which replaces this
                // receiver with a new one.
                myListener.sendValue(date);
                initData();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

    }
    private void getCurCourse(){
        // Repeats initData's date formatting, so date and curdate are overwritten with today even
        // after the user has navigated to another month.
        final Calendar calendar=Calendar.getInstance();
        if ((calendar.get(Calendar.MONTH) + 1)<10){
            date=calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
            curdate=calendar.get(Calendar.YEAR) + "-0" + (calendar.get(Calendar.MONTH) + 1);
        }else{
            date=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
            curdate=calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1);
        }

        if ((calendar.get(Calendar.DAY_OF_MONTH))<10){
            curdate=curdate+ "-0" + (calendar.get(Calendar.DAY_OF_MONTH));
        }else{
            curdate=curdate+ "-" + (calendar.get(Calendar.DAY_OF_MONTH));
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; case 1 maps to the Sunday label.
        int weeks = calendar.get(Calendar.DAY_OF_WEEK);
        String weekRi="";
        switch (weeks){
            case 1:
                weekRi="星期日";
                break;
            case 2:
                weekRi="星期一";
                break;
            case 3:
                weekRi="星期二";
                break;
            case 4:
                weekRi="星期三";
                break;
            case 5:
                weekRi="星期四";
                break;
            case 6:
                weekRi="星期五";
                break;
            case 7:
                weekRi="星期六";
                break;
        }
        week.setText(weekRi);
        cdate.setText(curdate);
        OkHttpUtils.post()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("authorization",AccountHelper.getUser().getToken())
                .addParam("date",curdate)
                .url("https://www.course-app.example/index/day/courses")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        System.out.println("错误信息："+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            // Code "100" means the data field holds a JSON array of Course; any
                            // code other than 100 or 350 changes nothing on screen.
                            if("100".equals(jsonObject.optString("code"))){
                                String curCourseJson=jsonObject.optString("data");
                                courseList=GsonUtils.fromJson(curCourseJson,
                                        new TypeToken<List<Course>>() {}.getType());
                                sumnum.setText(""+courseList.size());
                               // A non-empty list shows the ListView and hides the zanwu label; an
                               // empty list does the reverse.
                               if (courseList.size()>0){
                                   mainCourseHolder=new MainCourseHolder(getContext(),
                                           courseList);
                                   listView.setVisibility(View.VISIBLE);
                                   listView.setAdapter(mainCourseHolder);
                                   zanwu.setVisibility(View.GONE);
                               }else{
                                   listView.setVisibility(View.GONE);
                                   zanwu.setVisibility(View.VISIBLE);
                               }

                            }else if("350".equals(jsonObject.optString("code"))){
                                // Code 350 opens the login screen and finishes the host activity.
                                Intent i = new Intent(getContext(),LoginActivity.class);
                                startActivityForResult(i,1);
                                getActivity().finish();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads calendar marks when the fragment is shown again, but only while indexFragment is
        // non-null.
        if (indexFragment != null){
            if (!hidden){
                getCourse();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void getCourse() {
        // dataSave is created in initData, so polling ticks before then do nothing. The cached
        // "list" entry is turned into a string and parsed back into DayFinish objects for the
        // calendar.
        if (dataSave != null){

            List<DayFinish> dataBeanList2 = GsonUtils.fromJson(dataSave.getDataList("list").toString(),
                    new TypeToken<List<DayFinish>>() {
                    }.getType());
            cal.setRenwu(dataBeanList2);
        }

    }

    @Override
    public void onDestroyView() {
        // Clears the polling callbacks and the broadcast receiver before the views are released,
        // because both call into bound views.
        if (mPollingHandler != null) {
            mPollingHandler.removeCallbacksAndMessages(null);
        }
        if (mItemViewListClickReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(mItemViewListClickReceiver);
            mItemViewListClickReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 is handled, and it just writes a debug log.
        if (resultCode==1){
            Log.d("1111","11");
        }
    }

}
