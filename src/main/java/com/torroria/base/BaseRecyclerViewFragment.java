/*
 * Loads paged list data into a RecyclerView, with the adapter and the request itself supplied by
 * subclasses. initWidget wires the refresh layout, the list and the adapter. initData adds the
 * refresh, load-more and scroll listeners, builds the shared response handler mHandler and starts
 * the first load. onRefreshing resets mPageNo to 1 and sets isRefreshing, onLoadMore moves mPageNo
 * forward, and both call the subclass's requestData. The handler parses the reply into
 * setListData, and its onFinish ends the cycle through onRequestFinish and onComplete, which
 * clears isRefreshing; the adapter state that setListData sets decides whether later load-more
 * calls go ahead.
 */
package com.torroria.base;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torroria.R;
import com.torroria.common.result.Result;
import com.torroria.myapplication.Course;
import com.torroria.user.bean.CourseDetail;
import com.torroria.user.bean.MyCourse;
import com.torroria.user.bean.Question;
import com.torroria.user.bean.Task;
import com.torroria.widget.GsonUtils;
import com.torroria.widget.RecyclerRefreshLayout;
import com.torroria.widget.SimplexToast;
import com.torroria.widget.TDevice;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 列表Ui基类
 */
public abstract class BaseRecyclerViewFragment<T> extends BaseFragment
        implements RecyclerRefreshLayout.SuperRefreshLayoutListener, BaseRecyclerViewAdapter.OnItemClickListener,
        BaseRecyclerViewAdapter.OnItemLongClickListener {

    /**
     * Found in initWidget; it also delivers the refresh and load-more callbacks that this class
     * implements.
     */
    protected RecyclerRefreshLayout recyclerRefreshLayout;
    protected RecyclerView mRecyclerView;

    /**
     * Comes from getRecyclerAdapter in initWidget; setListData clears and fills it, and its state
     * gates onLoadMore.
     */
    protected BaseRecyclerViewAdapter<T> mAdapter;

    /**
     * Last list result that mHandler built from a successful response.
     */
    protected Result<T> result;

    /**
     * 是否正在刷新中
     */
    protected boolean isRefreshing;

    /**
     * Page to request: onRefreshing sets it to 1 and each onLoadMore that passes its state check
     * adds one; this class only changes it, so requestData has to read it for paging to take
     * effect.
     */
    protected int mPageNo;

    /**
     * Shared by every request and null until initData builds it; its callbacks drive parsing, the
     * error toast and completion.
     */
    protected TextHttpResponseHandler mHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_recycler_view;
    }

    @Override
    protected void initBundle(Bundle bundle) {
        super.initBundle(bundle);

    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
        // Views are looked up under mRoot, so the base fragment has to have inflated getLayoutId
        // by the time initWidget runs.
        recyclerRefreshLayout = (RecyclerRefreshLayout) mRoot.findViewById(R.id.refreshLayout);
        mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The subclass adapter is created here, before initData, so getRecyclerAdapter cannot rely
        // on anything initData sets up, such as mHandler.
        mAdapter = getRecyclerAdapter();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // 加载进度显示
        recyclerRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void initData() {
        super.initData();
        recyclerRefreshLayout.setSuperRefreshLayoutListener(this);
        // Initial adapter state before the first load; setListData later replaces it with state 1
        // or 8.
        mAdapter.setState(5, false);

        // 刷新
        recyclerRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onRefreshing();
                        // The layout's refreshing flag is turned off as soon as the request
                        // starts; isRefreshing stays true until onComplete runs from the handler's
                        // onFinish.
                        recyclerRefreshLayout.setRefreshing(false);
                    }
                });

        // 滚动的时候隐藏键盘
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the start of a drag hides the keyboard; getActivity is null while the
                // fragment is detached, and with no focused view there is nothing to hide.
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState
                        && getActivity() != null
                        && getActivity().getCurrentFocus() != null) {
                    TDevice.hideSoftKeyboard(getActivity().getCurrentFocus());
                }
            }
        });

        mHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    List<T> list = null;
                    String data = jsonObject.getString("data");
                    String code = jsonObject.getString("code");
                    // Only code "100" goes on to parsing; getString throws when the data or code
                    // key is missing, which lands in the catch and then in onRequestError.
                    if ("100".equals(code)) {
                        if (!"[]".equals(data)) {
                            // The element type is chosen by substring tests on the raw data text,
                            // in this order: data containing "list" is parsed as an object whose
                            // list becomes MyCourse if the text holds "hour_num", else
                            // CourseDetail for "pin_num", else Task for "online", else Question.
                            // For example {"list":[...],"pin_num":3} yields CourseDetail, while
                            // text holding both hour_num and pin_num yields MyCourse because that
                            // test comes first; any key or value that merely contains these words
                            // matches too.
                            if (data.contains("list")) {
                                if (data.contains("hour_num")) {
                                    JSONObject jsonObject1 = new JSONObject(data);
                                    String list1 = jsonObject1.getString("list");
                                    list = GsonUtils.fromJson(list1, new TypeToken<List<MyCourse>>() {}.getType());
                                    // The parsed list is passed as the sixth constructor argument
                                    // with the message "ok"; then setListData fills the adapter
                                    // and onRequestSuccess receives 1, as in every branch.
                                    result = new Result<T>(null, null, null, null,
                                            "ok", list, null, null);
                                    setListData(result);
                                    onRequestSuccess(1);
                                } else if (data.contains("pin_num")) {
                                    JSONObject jsonObject2 = new JSONObject(data);
                                    String list2 = jsonObject2.getString("list");
                                    list = GsonUtils.fromJson(list2, new TypeToken<List<CourseDetail>>() {
                                    }.getType());
                                    result = new Result<T>(null, null, null, null, "ok", list, null, null);
                                    setListData(result);
                                    onRequestSuccess(1);
                                } else if (data.contains("online")) {
                                    JSONObject jsonObject3 = new JSONObject(data);
                                    String list3 = jsonObject3.getString("list");
                                    list = GsonUtils.fromJson(list3, new TypeToken<List<Task>>() {
                                    }.getType());
                                    result = new Result<T>(null, null, null, null, "ok", list, null, null);
                                    setListData(result);
                                    onRequestSuccess(1);
                                } else {
                                    JSONObject jsonObject4 = new JSONObject(data);
                                    String list4 = jsonObject4.getString("list");
                                    list = GsonUtils.fromJson(list4, new TypeToken<List<Question>>() {
                                    }.getType());
                                    result = new Result<T>(null, null, null, null, "ok", list, null, null);
                                    setListData(result);
                                    onRequestSuccess(1);
                                }
                            } else {
                                // Without "list" anywhere in the text, data itself is read as a
                                // JSON array of Course.
                                list = GsonUtils.fromJson(data,new TypeToken<List<Course>>() {}.getType());
                                result = new Result<T>(null, null, null, null, "ok", list, null, null);
                                setListData(result);
                                onRequestSuccess(1);
                            }
                        } else if ("[]".equals(data)) {
                            // An empty array sets state 1, which stops onLoadMore, and setListData
                            // is not called, so a refresh that returns [] leaves the current rows
                            // in the adapter.
                            mAdapter.setState(1, true);
                        }
                    } else {
                        // 返回码不是100时按没有数据处理
                        mAdapter.setState(1, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors, including missing JSON keys, are routed into the same failure
                    // path as network errors, so the user sees the error toast.
                    onFailure(statusCode, headers, responseString, e);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so onComplete resets isRefreshing; a
                // subclass that overrides onRequestFinish without calling super leaves
                // isRefreshing true, and every later page then clears the list.
                onRequestFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onRequestError();
            }
        };
        // 刷新数据
        onRefreshing();
    }

    protected void onComplete() {
        recyclerRefreshLayout.onComplete();
        isRefreshing = false;
    }

    /**
     * When isRefreshing is true the new items replace the list; otherwise they are appended as the
     * next page. An empty page or one with fewer than 10 items sets state 1, which makes
     * onLoadMore do nothing; 10 or more sets state 8. Example: a page of 7 rows sets 1 and paging
     * stops, while a page of exactly 10 sets 8 and the next page can be requested.
     */
    protected void setListData(Result<T> result) {
        if (isRefreshing)
            mAdapter.clear();
        new GsonBuilder().create();
        mAdapter.addAll(result.getData1());
        if (result.getData1() == null || result.getData1().isEmpty()
                || result.getData1().size() < 10) {
            mAdapter.setState(1, true);
        } else {
            mAdapter.setState(8, true);
        }
    }

    protected abstract BaseRecyclerViewAdapter<T> getRecyclerAdapter();

    /**
     * Called by onRefreshing and onLoadMore after mPageNo has been set for the wanted page.
     */
    protected abstract void requestData();

    protected abstract Type getType();

    /**
     * 请求开始成功
     */
    protected void onRequestSuccess(int code) {
    }

    /**
     * 无论成功或失败都会调用
     */
    protected void onRequestFinish() {
        onComplete();
    }

    /**
     * Default failure reaction, a toast with a fixed message; mHandler calls it for network
     * failures and for parse exceptions.
     */
    protected void onRequestError() {
        SimplexToast.show(mContext, "读取数据失败！");
    }

    /**
     * 重新选中标签时刷新
     */
    public void onTabReselect() {
        // mRecyclerView is set only in initWidget, so a reselect before the view exists does
        // nothing.
        if (mRecyclerView != null) {
            onRefreshing();
        }
    }

    @Override
    public void onItemClick(int position, long itemId) {

    }

    @Override
    public void onLongClick(int position, long itemId) {

    }

    @Override
    public void onRefreshing() {
        // isRefreshing is set first so that setListData clears the old items when this reply
        // arrives; scrolling to the top matches the list that is about to be replaced.
        isRefreshing = true;
        mPageNo = 1;
        mRecyclerView.scrollToPosition(0);
        requestData();
    }

    @Override
    public void onLoadMore() {
        // State 1 is what setListData sets after a short or empty page, so paging stops there.
        // Otherwise state 8 is set, the page number advances and the next page is requested; the
        // reply is appended, because the previous onComplete left isRefreshing false.
        if (1 != mAdapter.getState()) {
            mAdapter.setState(8, true);
            mPageNo++;
            requestData();
        }
    }

}
