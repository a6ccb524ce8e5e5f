/*
 * Shows the recorded replay videos of one class. It reads the class row and a date from the
 * launching Intent, builds a title bar and a vertical list, then posts one signed request and
 * turns its JSON reply into a ClassReplayBean for the adapter. The user type stored in Config
 * picks the request: type 2 sends lesson id, time range, date and type to the teacher endpoint,
 * while any other type sends only the toteachid. Tapping a video opens VideoActivity. The adapter
 * must exist before either request runs, because both success handlers call setDatas on it.
 */
package com.beltemex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daldatia.view.barview.TitleBar;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.adapter.ClassReplayAdapter;
import com.beltemex.base.BaseActivity;
import com.beltemex.bean.ClassListBean;
import com.beltemex.bean.ClassReplayBean;
import com.beltemex.utils.AppManager;
import com.beltemex.utils.SignUtils;
import com.ralvovo.utils.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassDetailsActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private ClassReplayAdapter mAdapter;
    /**
     * Empty placeholder so the adapter has something to bind before a reply arrives; each
     * successful reply replaces it with a new bean instead of filling this one.
     */
    private ClassReplayBean mDatas = new ClassReplayBean();
    /**
     * This default is overwritten in onCreate by the "data" extra, which can be null, so both
     * request methods check for null before reading it.
     */
    private ClassListBean mHeaderData = new ClassListBean();
    /**
     * Taken from the "date" extra; only the teacher request sends it.
     */
    private String mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        mDate = getIntent().getStringExtra("date");
        mHeaderData = (ClassListBean) getIntent().getSerializableExtra("data");
        mTitleBar = findViewById(R.id.title_bar);
        mRecyclerView = findViewById(R.id.recyclerview);
        // Runs after findViewById so the title bar passed in is the inflated view.
        initImmerse(mTitleBar);
        initData();
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(manager);
        // The adapter starts with the header bean from the Intent and the still empty replay bean;
        // the request callbacks later hand it a filled bean through setDatas.
        mAdapter = new ClassReplayAdapter(this, mHeaderData, mDatas);
        mRecyclerView.setAdapter(mAdapter);
        // The adapter reports the tapped video's name and play path, which are forwarded unchanged
        // as the "name" and "playpath" extras.
        mAdapter.setOnClassReplayListener(new ClassReplayAdapter.OnClassReplayListener() {
            @Override
            public void onClassReplayEnter(String name, String playpath) {
                Intent intent = new Intent(ClassDetailsActivity.this, VideoActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("playpath", playpath);
                startActivity(intent);
            }
        });
        // user type 2 loads the playback list through the teacher endpoint
        if (Config.getUsertype(this) == 2) {
            getTeacherPlaybackList();
        } else {
            getPlaybackList();
        }
    }


    /**
     * Needs mTitleBar to be set first; the back icon finishes only this activity.
     */
    private void initData() {
        mTitleBar.setTitle(getResources().getString(R.string.class_view_course));
        mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
        mTitleBar.setLeftImageResource(R.mipmap.icon_activity_back);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * getLessonsPlayback
     */
    private void getPlaybackList() {
        if (mHeaderData == null) {
            return;
        }
        // When NetUtils.isNetAvailable returns true, the network toast is shown and nothing is
        // sent; the request goes out only when it returns false.
        if (NetUtils.isNetAvailable(this)) {
            ToastUtils.show(this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        // The same map is used for the request body and as input to the signature, so any key
        // added to one must be in the other.
        HashMap<String, Object> map = new HashMap<>();
        map.put("toteachid",mHeaderData.getToteachid());
        RequestParams params = HttpHelp.getInstance().getRequestParamsFromMap(map);
        // One time string feeds both the signature and the starttime header, so the two always
        // carry the same value.
        String time = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.getSign(map, Config.getYsKey(this), time, Config.getToken(this));
        // Headers are added to the client held by the shared HttpHelp instance, not to this
        // request's params.
        HttpHelp.getInstance().getClient().addHeader("sign", sign);
        HttpHelp.getInstance().getClient().addHeader("starttime", time);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(this));
        HttpHelp.getInstance().post(Config.getLessonsPlayback(this), params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                Log.e("@@@", "getPlaybackList success: "+statusCode+", "+response);
                if (response == null){
                    ToastUtils.show(ClassDetailsActivity.this,"getPlaybackList:  no response");
                    return;
                }
                // optInt yields 0 when "code" is missing, so a reply without a code takes the
                // success branch.
                int code = response.optInt("code");
                String info = Tools.optString(response,"info");
                // This code shows the kickout text and closes every activity tracked by
                // AppManager; no data is parsed.
                if (code == -40666){
                    ToastUtils.show(ClassDetailsActivity.this, getString(R.string.kickout));
                    AppManager.getInstance().finishAllActivity();
                }else if (code != 0) {
                    ToastUtils.show(ClassDetailsActivity.this,"getPlaybackList: "+ code +" _ "+ info);
                } else {
                    // Expected shape is data with teachername, starttime, lessonsname and a video
                    // array; a missing data object ends the callback with the list unchanged.
                    JSONObject data = response.optJSONObject("data");
                    if (data == null){
                        return;
                    }
                    String teachername = data.optString("teachername");
                    String starttime = data.optString("starttime");
                    String lessonsname = data.optString("lessonsname");
                    JSONArray video = data.optJSONArray("video");
                    // A fresh bean each time means a later reply replaces an earlier one rather
                    // than merging with it.
                    mDatas = new ClassReplayBean();
                    mDatas.setTeachername(teachername);
                    mDatas.setStarttime(starttime);
                    mDatas.setLessonsname(lessonsname);
                    List<ClassReplayBean.VideoBean> list = new ArrayList<>();
                    // A missing video array leaves the list empty, so the adapter receives a bean
                    // with zero videos.
                    if (video != null) {
                        for (int i = 0; i < video.length(); i++) {
                            JSONObject jsonObject = video.optJSONObject(i);
                            String playpath = jsonObject.optString("playpath");
                            String https_playpath = jsonObject.optString("https_playpath");
                            String duration = jsonObject.optString("duration");
                            String part = jsonObject.optString("part");
                            long size = jsonObject.optLong("size");
                            // Every array element is kept here with no filtering, unlike the
                            // teacher path below.
                            ClassReplayBean.VideoBean videoBean = new ClassReplayBean.VideoBean(playpath, https_playpath, duration, part, size);
                            list.add(videoBean);
                        }
                    }
                    mDatas.setVideo(list);
                    mAdapter.setDatas(mDatas);
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // Only a toast is shown; the list keeps whatever data it already had.
                ToastUtils.show(ClassDetailsActivity.this,"getPlaybackList error: "+ statusCode +" _ "+ throwable.getMessage());
            }
        });
    }

    /**
     * teacher回放地址
     * params: toteachtimeid, id, starttime, endtime, date, type
     * getTeacherLessonsPlayback
     */
    private void getTeacherPlaybackList() {
        if (NetUtils.isNetAvailable(this)) {
            ToastUtils.show(this, getResources().getString(R.string.unable_connect_network));
            return;
        }
        if (mHeaderData == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // The server's toteachtimeid comes from the row's id, and its id comes from the row's
        // lessonsid.
        map.put("toteachtimeid",mHeaderData.getId());
        map.put("id",mHeaderData.getLessonsid());
        map.put("starttime",mHeaderData.getStarttime());
        map.put("endtime",mHeaderData.getEndtime());
        map.put("date",mDate);
        // Sends the stored user type, which is 2 whenever this method is reached from onCreate.
        map.put("type", Config.getUsertype(this));
        RequestParams params = HttpHelp.getInstance().getRequestParamsFromMap(map);
        String time = String.valueOf(System.currentTimeMillis());
        String sign = SignUtils.getSign(map, Config.getYsKey(this), time, Config.getToken(this));
        HttpHelp.getInstance().getClient().addHeader("sign", sign);
        HttpHelp.getInstance().getClient().addHeader("starttime", time);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(this));
        HttpHelp.getInstance().post(Config.getTeacherLessonsPlayback(this), params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                Log.e("@@@", "get teach PlaybackList success: "+statusCode+", "+response);
                // A null reply returns silently here, whereas the other request shows a toast.
                if (response == null){
                    return;
                }
                int code = response.optInt("code");
                // Reads info directly with optString, where the other request goes through
                // Tools.optString.
                String info = response.optString("info");

                if (code == -40666){
                    ToastUtils.show(ClassDetailsActivity.this, getString(R.string.kickout));
                    AppManager.getInstance().finishAllActivity();
                }else if (code != 0) {
                    ToastUtils.show(ClassDetailsActivity.this,"teacher PlaybackList: "+ code +" _ "+ info);
                } else {
                    // The teacher reply nests one level deeper, as data.playback.data; if any
                    // level is missing, data stays null and the callback ends with nothing
                    // changed.
                    JSONObject data = null;
                    JSONObject object = response.optJSONObject("data");
                    if (object != null){
                        JSONObject playback = object.optJSONObject("playback");
                        if (playback != null){
                            data = playback.optJSONObject("data");
                        }
                    }
                    if (data == null){
                        return;
                    }
                    String teachername = data.optString("teachername");
                    String starttime = data.optString("starttime");
                    String lessonsname = data.optString("lessonsname");
                    JSONArray video = data.optJSONArray("video");
                    // Same bean fields as the other request, so the adapter treats both replies
                    // alike.
                    mDatas = new ClassReplayBean();
                    mDatas.setTeachername(teachername);
                    mDatas.setStarttime(starttime);
                    mDatas.setLessonsname(lessonsname);
                    List<ClassReplayBean.VideoBean> list = new ArrayList<>();
                    if (video != null && video.length() != 0){
                        for (int i = 0; i < video.length(); i++) {
                            JSONObject jsonObject = video.optJSONObject(i);
                            String playpath = jsonObject.optString("playpath");
                            String https_playpath = jsonObject.optString("https_playpath");
                            String duration = jsonObject.optString("duration");
                            String part = jsonObject.optString("part");
                            long size = jsonObject.optLong("size");
                            // skip empty or unplayable parts
                            if (size == 0 || TextUtils.isEmpty(https_playpath)){
                                continue;
                            }
                            // Example: of three parts where one has size 0 and another has an
                            // empty https_playpath, only the third reaches the list; if all are
                            // skipped the adapter gets an empty list.
                            ClassReplayBean.VideoBean videoBean = new ClassReplayBean.VideoBean(playpath, https_playpath, duration, part, size);
                            list.add(videoBean);
                        }
                    }
                    mDatas.setVideo(list);
                    mAdapter.setDatas(mDatas);
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // Shows the status code and the throwable's message; the list is left as it was.
                ToastUtils.show(ClassDetailsActivity.this,"teacher PlaybackList error: "+ statusCode +" _ "+ throwable.getMessage());
            }
        });
    }

}
