/*
 * Shows the signed-in user's lessons for one day, passed in as a "yyyy-MM-dd" string, and lets the
 * user open a lesson's details or enter its classroom. The list comes from a signed POST whose
 * endpoint and id field depend on Config.getUsertype, with 2 taking the teacher branch. Entering a
 * room takes three steps: intoClassroom gets the room's urlParam, getRoomType checks the room type
 * and fills mParams, and RoomClient.joinRoom reports back through callBack. updateState locks the
 * pressed enter button and shows the loading overlay while these steps run, and each failure path
 * unlocks it. Login-expiry and room listeners are registered in onCreate and released in
 * onDestroy.
 */
package com.beltemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.daldatia.dialog.CHDialogOfLogin;
import com.daldatia.dialog.CHInputPwdDialog;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.view.CHLoading;
import com.daldatia.view.barview.TitleBar;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.manage.CHDialog;
import com.quabetra.utils.ResourcesUtils;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.LoginReady;
import com.beltemex.R;
import com.beltemex.adapter.ClassListAdapter;
import com.beltemex.base.BaseActivity;
import com.beltemex.bean.ClassListBean;
import com.beltemex.utils.AppManager;
import com.beltemex.utils.SignUtils;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.utils.KeyboardUtils;
import com.ralvovo.utils.NetUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当日课程列表页
 */

public class ClassListActivity extends BaseActivity implements JoinRoomCallBack, RoomNotify {

    private TitleBar mTitleBar;
    private ImageView mRightIv;
    /**
     * Join parameters for RoomClient.joinRoom. getRoomType rebuilds them, and the password dialog
     * reuses them to retry with a typed password.
     */
    private HashMap<String, Object> mParams = new HashMap<>();  //进教室参数
    private ImageView mPlaceHolder;
    private TextView mTvPlaceHolder;
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds the same mDatas list, so refreshing mutates this list in place and then
     * hands it back through setDatas.
     */
    private ClassListAdapter mAdapter;
    /**
     * Raw date string from the "data" extra. It is used for the title, as the request's "date"
     * parameter and as an extra for the details page.
     */
    private String date;
    private List<ClassListBean> mDatas = new ArrayList<>();
    /**
     * Server time in milliseconds, taken from urlParam.ts in seconds times 1000.
     */
    private long mSysTime;  //服务器时间
    /**
     * The enter button last tapped. It stays null until a row's join is clicked, and until then
     * updateState does nothing.
     */
    private TextView mEnter;
    private FrameLayout mFrameLoading;
    private CHLoading mLoading;
    /**
     * Counts consecutive failed room-type requests. It is cleared on a success other than 4007 and
     * after the third failure.
     */
    private int getRoomTypeNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        mTitleBar = findViewById(R.id.title_bar);
        mPlaceHolder = findViewById(R.id.class_list_placeholder);
        mTvPlaceHolder = findViewById(R.id.class_list_tv_placeholder);
        mRecyclerView = findViewById(R.id.recyclerview);
        mFrameLoading = findViewById(R.id.frame_loading);
        mLoading = findViewById(R.id.loading);

        Intent intent = getIntent();
        // May be null or empty if the extra is missing; initData then shows it unparsed in the
        // title.
        date = intent.getStringExtra("data");

        // Both registrations pass this activity as the callback target and are undone in
        // onDestroy.
        LoginReady.getmInstance().regiestInterface(this, this);  //登录失效监听
        RoomClient.getInstance().regiestInterface(this, this);  //进教室接口监听
        //顶部titleBar 颜色处理
        initImmerse(mTitleBar);

        // Runs before the adapter exists. The refresh action it adds calls getClassListData, which
        // assumes mAdapter is set by the time a response arrives.
        initData();

        //初始化recycleView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new ClassListAdapter(this, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClassListListener(new ClassListAdapter.OnClassListListener() {
            @Override
            public void onJoinRoom(TextView view, int position, ClassListBean item) { //进教室
                //网络请求进教室 和 不同房间类型 进教室处理逻辑
                mEnter = view;
                intoClassroom(position, item);
            }

            @Override
            public void onClassDetails(int jumpFlag) {  //课程列表详情
                // jumpFlag is used directly as an index into mDatas, so it must be a current list
                // position.
                Intent intent = new Intent(ClassListActivity.this, ClassDetailsActivity.class);
                // The bean is cast to Serializable so it can travel as an extra; the details page
                // also gets the raw date under "date".
                intent.putExtra("data", (Serializable) mDatas.get(jumpFlag));
                intent.putExtra("date", date);
                startActivity(intent);
            }

        });

        // The first load runs once the listener is set; later loads come from the title bar
        // refresh action.
        getClassListData();
    }


    /**
     * Builds the title from the wx_calender format string and adds the back and refresh actions to
     * the title bar.
     */
    private void initData() {
        String calenderFormat = null;

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        String string = getResources().getString(R.string.wx_calender);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currentDateAndTime = null;
        try {
            if (!TextUtils.isEmpty(date)) {
                // Parsing only happens for a non-empty date. A ParseException is printed and
                // leaves currentDateAndTime null.
                currentDateAndTime = simpleDateFormat.parse(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //日期无法解析时标题直接显示原始日期
        if (currentDateAndTime != null) {
            // English locales get a "MMM dd, yyyy" title. Every other language gets the
            // year-month-day pattern with Chinese unit characters.
            if (language.equals("en")) {
                SimpleDateFormat enDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
                calenderFormat = enDateFormat.format(currentDateAndTime);
            } else {
                SimpleDateFormat zhDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                calenderFormat = zhDateFormat.format(currentDateAndTime);
            }
        }
        // If parsing failed or no date was given, the raw string is passed to the format instead,
        // which may be null.
        mTitleBar.setTitle(String.format(string, calenderFormat != null ? calenderFormat : date));

        mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassListActivity.this.finish();
            }
        });

        // The refresh icon reloads the list for the same date, reusing the stored date field.
        mRightIv = (ImageView) mTitleBar.addAction(new TitleBar.ImageAction(R.mipmap.icon_refresh) {
            @Override
            public void performAction(View view) {
                getClassListData();
            }
        });
    }

    //请求数据重置当日课程列表
    private void getClassListData() {
        // When NetUtils.isNetAvailable returns true, a network toast is shown and no request is
        // sent.
        if (NetUtils.isNetAvailable(ClassListActivity.this)) {
            ToastUtils.show(ClassListActivity.this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        RequestParams requestParams;
        HashMap<String, Object> param = new HashMap<>();
        param.put("date", date);
        String url;
        int usertype = Config.getUsertype(this);
        // Usertype 2 uses the teacher lessons URL and sends the uid as teacherid. Any other
        // usertype uses the lessons URL with studentid.
        if (usertype == 2) {
            url = Config.getTeacherLessonsUrl(this);
            param.put("teacherid", Config.getUid(this));
        } else {
            url = Config.getLessonsUrl(this);
            param.put("studentid", Config.getUid(this));
        }
        // Only page 1 is requested, so the list shows whatever the server puts on the first page.
        param.put("pagenum", 1);
        requestParams = HttpHelp.getInstance().getRequestParamsFromMap(param);

        //加头
        String mStarttime = String.valueOf(System.currentTimeMillis());
        // The signature covers the same param map sent as the body, together with the timestamp
        // and token below. Any parameter added after this line would be sent but not signed.
        String sign = SignUtils.getSign(param, Config.getYsKey(this), mStarttime, Config.getToken(this));
        // The headers are set on the shared HttpHelp client just before posting, so they go with
        // this request.
        HttpHelp.getInstance().getClient().addHeader("sign", sign);
        HttpHelp.getInstance().getClient().addHeader("starttime", mStarttime);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(this));

        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (null == response) {
                    ToastUtils.show(ClassListActivity.this, "getClassListData:  no response");
                    return;
                }
                int code = response.optInt("code");
                String info = response.optString("info");

                // -40666 shows the kickout message and finishes every activity through AppManager.
                if (code == -40666) {
                    ToastUtils.show(ClassListActivity.this, getString(R.string.kickout));
                    AppManager.getInstance().finishAllActivity();
                } else if (code == 0) {
                    JSONObject data = response.optJSONObject("data");
                    // A missing data object, a missing inner "data" array or an empty array all
                    // show the placeholder and return before mDatas is cleared.
                    if (null == data) {
                        showNoDataView(true);
                        return;
                    }
                    JSONArray jsonArray = data.optJSONArray("data");
                    if (jsonArray == null) {
                        showNoDataView(true);
                        return;
                    }

                    if (jsonArray.length() == 0) {
                        showNoDataView(true);
                        return;
                    }

                    // Only a non-empty array replaces the list. The old items are cleared first so
                    // a refresh does not append duplicates.
                    showNoDataView(false);
                    mDatas.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        ClassListBean classListBean = null;
                        // An element that is not a JSON object still adds an entry, left as null.
                        if (null != jsonObject) {
                            // Every field is read with optInt or optString, so missing keys become
                            // 0 or an empty string and never throw.
                            int organid = jsonObject.optInt("organid");
                            int curriculumid = jsonObject.optInt("curriculumid");
                            String gradename = jsonObject.optString("gradename");
                            String starttime = jsonObject.optString("starttime");
                            String endtime = jsonObject.optString("endtime");
                            int schedulingid = jsonObject.optInt("schedulingid");
                            String intime = jsonObject.optString("intime");
                            String timekey = jsonObject.optString("timekey");
                            String coursename = jsonObject.optString("coursename");
                            int type = jsonObject.optInt("type");
                            int teacherid = jsonObject.optInt("teacherid");
                            int toteachid = jsonObject.optInt("toteachid");
                            String periodname = jsonObject.optString("periodname");
                            int periodsort = jsonObject.optInt("periodsort");
                            String classhour = jsonObject.optString("classhour");
                            int lessonsid = jsonObject.optInt("lessonsid");
                            String imageurl = jsonObject.optString("imageurl");
                            String generalize = jsonObject.optString("generalize");
                            String teachername = jsonObject.optString("teachername");
                            int buttonstatus = jsonObject.optInt("buttonstatus");
                            String organname = jsonObject.optString("organname");

                            int id = jsonObject.optInt("id");
                            int status = jsonObject.optInt("status");
                            String hourslong = jsonObject.optString("hourslong");
                            int classstatus = jsonObject.optInt("classstatus");
                            String statusinfo = jsonObject.optString("statusinfo");
                            int sum = jsonObject.optInt("sum");
                            String nickname = jsonObject.optString("nickname");
                            String courseimage = jsonObject.optString("courseimage");
                            // Teachers get the 18-argument constructor built around id, status,
                            // hourslong and classstatus. Others get the 21-argument one built
                            // around organid, toteachid and buttonstatus.
                            if (Config.getUsertype(ClassListActivity.this) == 2) {
                                classListBean =
                                        new ClassListBean(id, schedulingid, lessonsid, status, coursename, type, teacherid, starttime, hourslong, periodname, periodsort, curriculumid, endtime, classstatus, statusinfo, sum, nickname, courseimage);
                            } else {
                                classListBean =
                                        new ClassListBean(organid, curriculumid, gradename, starttime, endtime, schedulingid, intime, timekey, coursename, type, teacherid, toteachid, periodname, periodsort, classhour, lessonsid, imageurl, generalize, teachername, buttonstatus, organname);

                            }
                        }
                        mDatas.add(classListBean);
                    }
                    // The same list instance is passed back so the adapter redraws with the new
                    // rows.
                    mAdapter.setDatas(mDatas);

                } else {
                    ToastUtils.show(ClassListActivity.this, "getClassListData: " + code + " _ " + info);
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                // Network failures only show a toast. The current list and visibility are left as
                // they were.
                ToastUtils.show(ClassListActivity.this, "getClassListData error: " + statusCode + " _ " + error.getMessage());
            }

        });

    }

    //进教室接口请求
    private void intoClassroom(int pos, ClassListBean item) {
        if (NetUtils.isNetAvailable(ClassListActivity.this)) {
            ToastUtils.show(ClassListActivity.this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        // The button is locked before the request. Every non-success branch below calls
        // updateState(true), while a code 0 with urlParam keeps it locked until getRoomType or
        // callBack releases it.
        updateState(false);
        int toteachid = 0;
        RequestParams requestParams;
        String url;

        // Teachers send the bean's id as toteachid to the teacher classroom URL. Others send the
        // bean's toteachid to the student URL.
        if (Config.getUsertype(this) == 2) {  //老师端
            toteachid = item.getId();
            url = Config.intoTeacherClassroom(this);
        } else {
            toteachid = item.getToteachid();
            url = Config.intoClassroom(this);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("toteachid", toteachid);
        requestParams = HttpHelp.getInstance().getRequestParamsFromMap(param);

        //加头
        String mStarttime = String.valueOf(System.currentTimeMillis());
        // Same signing scheme as getClassListData: param map, key, millisecond timestamp and
        // token.
        String sign = SignUtils.getSign(param, Config.getYsKey(this), mStarttime, Config.getToken(this));
        HttpHelp.getInstance().getClient().addHeader("sign", sign);
        HttpHelp.getInstance().getClient().addHeader("starttime", mStarttime);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(this));
        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (null == response) {
                    ToastUtils.show(ClassListActivity.this, "intoClassroom:  no response");
                    updateState(true);
                    return;
                }
                int code = response.optInt("code");
                String info = response.optString("info");

                // Codes -40666, -60016, 23001 and -1 each unlock the button and map to a fixed
                // message string. -40666 also finishes all activities.
                if (code == -40666) {
                    updateState(true);
                    ToastUtils.show(ClassListActivity.this, getString(R.string.kickout));
                    AppManager.getInstance().finishAllActivity();
                } else if (code == -60016) {
                    updateState(true);
                    ToastUtils.show(ClassListActivity.this, getString(R.string.wait_teacher));
                } else if (code == 23001) {
                    updateState(true);
                    ToastUtils.show(ClassListActivity.this, getString(R.string.sys_busy));
                } else if (code == -1) {
                    updateState(true);
                    ToastUtils.show(ClassListActivity.this, getString(R.string.tip_after_meg));
                } else if (code == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (null == data) {
                        ToastUtils.show(ClassListActivity.this, "intoClassroom: " + code + " no data");
                        updateState(true);
                        return;
                    }
                    JSONObject urlParam = data.optJSONObject("urlParam");
                    if (null == urlParam) {
                        ToastUtils.show(ClassListActivity.this, "intoClassroom: " + code + " no urlParam");
                        updateState(true);
                        return;
                    }

                    // ts arrives in seconds; for example, ts 90 becomes 90000 ms.
                    mSysTime = urlParam.optLong("ts") * 1000;
                    // Only urlParam is passed on. pos and item do not affect the join.
                    joinRoom(urlParam, pos, item);
                } else {
                    updateState(true);
                    ToastUtils.show(ClassListActivity.this, "intoClassroom: " + code + " _ " + info);
                }
            }


            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                ToastUtils.show(ClassListActivity.this, "intoClassroom: failure: " + statusCode + " _ " + error.getMessage());
                updateState(true);
            }
        });

    }

    /**
     * Forwards straight to getRoomType with the urlParam object.
     */
    private void joinRoom(JSONObject jsonObject, int pos, ClassListBean data) {
        getRoomType(jsonObject);
    }


    /**
     * 查询房间类型，组装进教室参数后进入教室，失败时最多请求3次
     */
    public void getRoomType(JSONObject jsonObject) {
        // Same isNetAvailable check as the other requests, but it also unlocks the button because
        // it runs mid-join.
        if (NetUtils.isNetAvailable(ClassListActivity.this)) {
            updateState(true);
            ToastUtils.show(ClassListActivity.this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        RequestParams requestParams;
        String serial = jsonObject.optString("serial");
        String password = jsonObject.optString("userpassword");
        // Cleared so no password or role from an earlier join carries over.
        mParams.clear();
        mParams.put("serial", serial);
        mParams.put("nickname", jsonObject.optString("username"));
        // userid joins usertype and uid with an underscore; usertype 2 and uid 15 give "2_15".
        mParams.put("userid", Config.getUsertype(this) + "_" + Config.getUid(this));
        mParams.put("port", 443);
        mParams.put("host",BuildVars.getWebServer());
        // This request goes straight to the web server on port 443 without the sign, starttime and
        // token headers set for the other calls.
        String url = BuildVars.AUTO_UPDATE_HEADER + BuildVars.getWebServer() +":443"+ "/ClientAPI/checkroomtype";

        requestParams = new RequestParams();
        requestParams.put("serial", serial);
        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {

                Log.e("@@@", "getRoomType success: " + response);
                if (null == response) {
                    ToastUtils.show(ClassListActivity.this, "getRoomType:  no response");
                    updateState(true);
                    return;
                }
                int result = response.optInt("result");
                //如果返回值是4007 直接弹出dialog 提示，不再重试
                if (result == 4007) {
                    updateState(true);
                    new CHDialogOfLogin(ClassListActivity.this)
                            .setMessage(getString(R.string.roomtype_4007))
                            .show();
                    return;
                }

                // Reset here so that a later failure starts a fresh run of three attempts.
                getRoomTypeNumber = 0;
                if (result == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (null == data) {
                        ToastUtils.show(ClassListActivity.this, "getRoomType: " + result + " no data");
                        updateState(true);
                        return;
                    }
                    int roomtype = data.optInt("roomtype");
                    int needpwd = data.optInt("needpwd");  //1需要密码
                    // Room type 4 always joins with userrole 2 and sends the password only if
                    // urlParam had a non-empty one. Other types take userrole from urlParam's
                    // usertype string and send the password only when needpwd is 1.
                    if (roomtype == 4) {  //直播间
                        mParams.put("userrole", 2);  //直播人员都为2
                        if (!TextUtils.isEmpty(password)) {
                            mParams.put("password", password);
                        }
                    } else {
                        mParams.put("userrole", jsonObject.optString("usertype"));
                        if (needpwd == 1) {
                            mParams.put("password", password);
                        } else {
                            mParams.remove("password");
                        }
                    }
                    //设置当前进入的房间类型
                    RoomInfo.getInstance().setRoomType(roomtype);
                    // Types 3 and 4 select resource set 0 and type 6 selects 1. Any other type
                    // leaves the previous setting in place.
                    if (roomtype == 4 || roomtype == 3) {
                        ResourcesUtils.setResourcesType(0);
                    } else if (roomtype == 6) {
                        ResourcesUtils.setResourcesType(1);
                    }
                    //进教室
                    RoomClient.getInstance().joinRoom(ClassListActivity.this, mParams);
                } else {
                    ToastUtils.show(ClassListActivity.this, "getRoomType: " + result);
                    updateState(true);
                }
            }


            @Override
            public void failure(int statusCode, Throwable error, JSONObject response) {
                // Retries on failure. The 1st and 2nd failures resend, and the 3rd shows a dialog
                // starting with the HTTP status code and resets the counter, so there are at most
                // three attempts.
                getRoomTypeNumber++;
                if (getRoomTypeNumber < 3) {
                    getRoomType(jsonObject);
                } else {
                    updateState(true);
                    getRoomTypeNumber = 0;
                    new CHDialogOfLogin(ClassListActivity.this)
                            .setMessage(statusCode + getString(R.string.roomtype_3))
                            .show();
                }
            }

        });
    }


    /**
     * True hides the list and shows both placeholder views, and false does the reverse.
     */
    private void showNoDataView(boolean isShow) {
        mRecyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mPlaceHolder.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTvPlaceHolder.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 returning result 102 puts the button and overlay back into the locked,
        // loading state.
        if (requestCode == 101 && resultCode == 102) {
            updateState(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen unlocks the button so it is not stuck when the user returns.
        updateState(true);
    }


    @Override
    public void callBack(int res) {  //进教室回调
        // The button is unlocked and the keyboard hidden before any result is handled, including
        // success (0).
        updateState(true);

        KeyboardUtils.hideInputMethod(this);

        switch (res) {
            case 0:
                break;
            case -1:
                showErrorDialog(getString(R.string.error__1));
                break;
            case 3001:
                showErrorDialog(getString(R.string.error_3001));
                break;
            case 3002:
                showErrorDialog(getString(R.string.error_3002));
                break;
            case 3003:
                showErrorDialog(getString(R.string.error_3003));
                break;
            case 4111:
                showErrorDialog(getString(R.string.error_4111));
                break;
            // 4110 asks for a password and then retries the join with the same mParams.
            case 4110: //需要密码
                showInputPwdDialog();
                break;
            case 4012:
                showErrorDialog(getString(R.string.error_4012));
                break;
            case 4008:
                showErrorDialog(getString(R.string.error_4008));
                break;
            case 4109:
                showErrorDialog(getString(R.string.error_4109));
                break;
            case 4112:
                showErrorDialog(getString(R.string.error_4112));
                break;
            // 4999 and 104 share one message. Codes not listed here only unlock the button, with
            // no dialog.
            case 4999:
            case 104:
                showErrorDialog(getString(R.string.error_104));
                break;
            case 900:
                showErrorDialog(getString(R.string.error_900));
                break;
            case 4001:
                showErrorDialog(getString(R.string.error_4001));
                break;
            case 4007:
                showErrorDialog(getString(R.string.error_4007));
                break;

        }
    }

    /**
     * Must follow a getRoomType pass, since the retry reuses the mParams it filled.
     */
    private void showInputPwdDialog() {
        CHInputPwdDialog chInputPwdDialog = new CHInputPwdDialog(this);
        chInputPwdDialog.setViewState(3);
        chInputPwdDialog.setListener(new CHDialog.OnCHDialogListener() {
            @Override
            public void onSureClick(String pwd) {
                // The dialog hands back a JSON string, and only its "password" key is used.
                // Malformed JSON is printed and no retry is made.
                try {
                    JSONObject jsonObject = new JSONObject(pwd);
                    mParams.put("password", jsonObject.optString("password"));
                    RoomClient.getInstance().joinRoom(ClassListActivity.this, mParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        chInputPwdDialog.show();
    }

    /**
     * Shared by callBack for every error code that has a message string.
     */
    private void showErrorDialog(String error) {
        new CHDialogOfLogin(this)
                .setMessage(error)
                .show();
    }


    @Override
    public void onKickOut(int res) {
        // Toasts are posted to the UI thread. The two checks are independent, so each matching
        // constant shows its own message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (res == RoomVariable.Kickout_ChairmanKickout) {
                    ToastUtils.show(ClassListActivity.this, getString(R.string.kick_out_tip), 1);
                }
                if (res == RoomVariable.Kickout_Repeat) {
                    // For a repeat kickout, room type 6 in RoomInfo picks the meeting message and
                    // any other type picks the chairman message.
                    if (RoomInfo.getInstance().getRoomType() == 6) {
                        ToastUtils.show(ClassListActivity.this, getString(R.string.meeting_chairman_kick_out), 1);
                    } else {
                        ToastUtils.show(ClassListActivity.this, getString(R.string.chairman_kick_out), 1);
                    }
                }
            }
        });
    }


    @Override
    public void onClassBegin(int roomType) {
        // Types 3, 4 and 6 map to class, live and meeting messages. Other types leave msg null, so
        // no toast is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (roomType == 3) {
                    msg = getString(R.string.class_started);
                } else if (roomType == 4) {
                    msg = getString(R.string.live_started);
                } else if (roomType == 6) {
                    msg = getString(R.string.meeting_started);
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(ClassListActivity.this, msg, 1);
                }

            }
        });
    }


    @Override
    public void onClassDismiss(int roomType) {
        // Uses the same type-to-message mapping as onClassBegin, but with the closed messages.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (roomType == 3) {
                    msg = getString(R.string.class_closeed);
                } else if (roomType == 4) {
                    msg = getString(R.string.live_closeed);
                } else if (roomType == 6) {
                    msg = getString(R.string.meeting_closeed);
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(ClassListActivity.this, msg, 1);
                }
            }
        });
    }

    //重新刷新按钮状态，true 可操作, false 不可操作
    private void updateState(boolean isClickable) {
        // Does nothing until a join button has been tapped, because mEnter is only set in
        // onJoinRoom.
        if (null == mEnter || null == mLoading || null == mFrameLoading) {
            return;
        }
        if (isClickable) {
            mEnter.setClickable(true);
            mEnter.setAlpha(1f);
            mFrameLoading.setVisibility(View.GONE);
            mLoading.hide();
        } else {
            mEnter.setClickable(false);
            // Locked means not clickable, dimmed to 40% alpha, with the loading overlay shown and
            // its animation started.
            mEnter.setAlpha(0.4f);
            mFrameLoading.setVisibility(View.VISIBLE);
            mLoading.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations in onCreate.
        LoginReady.getmInstance().unRegiestInterface();
        RoomClient.getInstance().unRegiestInterface();
    }

}
