/*
 * Lists the courses of one day and routes taps on them. initBundle takes the date from the
 * fragment arguments, and requestData sends it to YuanbaoApi.courseDetail; getType declares the
 * reply as ListResult<Course>, and the rows are shown through a CourseAdapter. A tap on a type "1"
 * course with status "2" asks the server for entry and then opens EnterCourseActivity; status "3"
 * opens LookCourseActivity. The tapped position is kept so that a result from those screens can
 * update that row.
 */
package com.torroria.myapplication;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torroria.AppContext;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseRecyclerViewAdapter;
import com.torroria.base.BaseRecyclerViewFragment;
import com.torroria.common.param.Params;
import com.torroria.common.result.ListResult;
import com.torroria.user.AccountHelper;
import com.torroria.widget.SimplexToast;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseFragment extends BaseRecyclerViewFragment<Course> {

    public static final String BUNDLE_KEY_CONSULT = "BUNDLE_KEY_CONSULT";
    public static final int REQUEST_CODE_CREATE = 0x01;
    public static final int REQUEST_CODE_MODIFY = 0x05;
    private int mCurrentPosition;
    /**
     * Day sent as the "date" request parameter; it stays null when the argument is absent.
     */
    private String  str;
    @Override
    protected void initBundle(Bundle bundle) {
        // The arguments set by CourseDetailActivity are read instead of the passed bundle, and
        // those same arguments are forwarded to the base class.
        Bundle arguments = getArguments();
        if (arguments != null) {
            str = arguments.get("date") != null ? arguments.get("date").toString() : null;
        }
        super.initBundle(arguments);
    }

    @Override
    protected BaseRecyclerViewAdapter<Course> getRecyclerAdapter() {
        // Mode 2 is passed through to the base adapter unchanged.
        return new CourseAdapter(mContext,2);
    }



    @Override
    protected Type getType() {
        return new TypeToken<ListResult<Course>>() {
        }.getType();
    }

    @Override
    protected void requestData() {

        try {

            Params params = new Params();
            params.put("date",str);
            // mHandler comes from the base fragment and receives the reply. Any exception thrown
            // while building or sending the request is caught here and only reported as a toast
            // and a stack trace.
            YuanbaoApi.courseDetail(params, mHandler);
        } catch (Exception e) {
            SimplexToast.show(mContext, "\u8bfb\u53d6\u6570\u636e\u5931\u8d25\uff01");
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, long itemId) {
        // Saved so onActivityResult can update the same row after the opened screen returns.
        mCurrentPosition = position;
        final Course consult = mAdapter.getItem(position);
        // Only items of type "1" react to a tap. Status "2" needs a server check before entering,
        // status "3" opens LookCourseActivity directly, and every other combination does nothing.
        if ("1".equals(consult.getType())) {
            if ("2".equals(consult.getStatus())) {
                // The room_id is posted with the logged-in user's token in the authorization
                // header, so AccountHelper.getUser() must return a user at this point.
                OkHttpUtils.post().url("https://www.school-app.example/index/room/enter")
                        .addParam("room_id", consult.getRoom_id())
                        .addHeader("authorization", AccountHelper.getUser().getToken())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Response response, Exception e, int id) {
                                System.out.println("\u9519\u8bef\u4fe1\u606f\uff1a" + e.getMessage());
                                SimplexToast.show(AppContext.context(), "\u8fdb\u5165\u8bfe\u5802\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The code field is read as a string and trimmed before
                                    // parsing, so " 100 " also counts as success.
                                    int code = Integer.valueOf(jsonObject.optString("code").trim());
                                    if (100 == code) {
                                        Intent intent = new Intent(getActivity(), EnterCourseActivity.class);
                                        intent.putExtra("roomId", consult.getRoom_id());
                                        // Started for a result with REQUEST_CODE_MODIFY, so the
                                        // row at mCurrentPosition is updated when this screen
                                        // returns with result 1.
                                        startActivityForResult(intent, REQUEST_CODE_MODIFY);
                                    }else{
                                        // Any other code shows the server's msg text.
                                        SimplexToast.show(AppContext.context(),jsonObject.optString("msg")); //返回错误信息
                                    }

                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                    SimplexToast.show(AppContext.context(), "\u8fdb\u5165\u8bfe\u5802\u5931\u8d25");
                                }
                            }
                        });
            } else if ("3".equals(consult.getStatus())){
                Intent intent = new Intent(getActivity(), LookCourseActivity.class);
                intent.putExtra("roomId", consult.getRoom_id());
                startActivityForResult(intent, REQUEST_CODE_MODIFY);

            }
        }


    }

    @Override
    public void onLongClick(int position, long itemId) {
        // A long press only shows a toast with the row position, for example "#3" for the fourth
        // row.
        SimplexToast.show(mContext, "#" + position + " \u957f\u6309\u4e8b\u4ef6\u89e6\u53d1\uff01");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is the success value checked for both request codes; any other value
        // leaves the list unchanged.
        if (REQUEST_CODE_MODIFY == requestCode && 1 == resultCode) {
            mAdapter.updateItem(mCurrentPosition);
        }

        if (REQUEST_CODE_CREATE == requestCode && 1 == resultCode) {
            // A create result calls onTabReselect instead of updating a single row.
            onTabReselect();
        }
    }
}
