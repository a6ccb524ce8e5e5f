/*
 * Shows a paged list of CourseDetail rows for one course, built on the recycler-list base
 * fragment. initBundle reads the type and id arguments before the base setup runs. Later,
 * requestData sends them with the current page number to YuanbaoApi.myCourseDetail and hands over
 * mHandler. getType tells the base class to parse the reply as ListResult<CourseDetail>. A click
 * only stores its position, and onActivityResult uses that position to refresh the row.
 */
package com.torroria.user.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.torroria.api.YuanbaoApi;
import com.torroria.base.BaseRecyclerViewAdapter;
import com.torroria.base.BaseRecyclerViewFragment;
import com.torroria.common.param.Params;
import com.torroria.common.result.ListResult;
import com.torroria.myapplication.Course;
import com.torroria.user.adpter.MyCourseDetailAdapter;
import com.torroria.user.bean.CourseDetail;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;

public class MyCourseDetailFragment extends BaseRecyclerViewFragment<CourseDetail> {
    /**
     * 携带咨询Bundle标识
     */
    public static final String BUNDLE_KEY_CONSULT = "BUNDLE_KEY_CONSULT";
    /**
     * 创建一个咨询RequestCode
     */
    public static final int REQUEST_CODE_CREATE = 1;
    /**
     * 修改一个咨询RequestCode
     */
    public static final int REQUEST_CODE_MODIFY = 5;

    // 当前选择位置
    private int mCurrentPosition;
    
    // 请求类型
    private String type;
    //请求课程id
    private String id;
    /**
     * 获取数据
     *
     * @param bundle 携带数据
     */
    @Override
    protected void initBundle(Bundle bundle) {
        // 获取Bundle对象

    	Bundle args = getArguments();
    	if (args!=null) {
  			// When arguments exist, both keys must be present: Bundle.get returns null for a
  			// missing key, and calling toString on that null fails here.
  			type = args.get("type").toString();
  			id = args.get("id").toString();
		}
    	
        // The bundle parameter is not used; the fragment's own arguments, which may be null, go to
        // the base class instead.
        super.initBundle(args);
    }

    /**
     * 获取当前适配器
     */
    @Override
    protected BaseRecyclerViewAdapter<CourseDetail> getRecyclerAdapter() {
        return new MyCourseDetailAdapter(mContext, 2);
    }

    /**
     * 获取该Fragment数据类型
     */
    @Override
    protected Type getType() {
        return new TypeToken<ListResult<CourseDetail>>() {
        }.getType();
    }
    
    @Override
    protected void requestData() {
        try {
            Params params = new Params();
            params.put("type", type);
            params.put("id", id);
            // mPageNo is kept by the base class, so each call asks for that page with a fixed size
            // of 10 rows.
            params.put("page", mPageNo);
            params.put("pagesize", 10);
            YuanbaoApi.myCourseDetail(params, mHandler);
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request reach this point; the
            // user sees a read-failure toast.
            SimplexToast.show(mContext, "读取数据失败！");
            e.printStackTrace();
        }
    }

    /**
     * 点击事件响应
     *
     * @param position position
     * @param id       id
     */
    @Override
    public void onItemClick(int position, long id) {
        // Nothing is opened on click; the position is kept so a later result with
        // REQUEST_CODE_MODIFY can refresh this row.
        mCurrentPosition = position;

       
    }

    /**
     * 长按事件响应
     *
     * @param position position
     * @param id       id
     */

    @Override
    public void onLongClick(int position, long id) {
        SimplexToast.show(mContext, "#" + position + " 长按事件触发！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 当列表项数据已修改
        if (requestCode == REQUEST_CODE_MODIFY && resultCode == 1) {
            // Code 5 with result 1 re-renders the row stored by the last click, and code 1 with
            // result 1 calls onTabReselect; any other pair is left to the base class.
            mAdapter.updateItem(mCurrentPosition);
        }
        // 当列表项数据已创建，重新下载数据
        if (requestCode == REQUEST_CODE_CREATE && resultCode == 1) {
            onTabReselect();
        }
    }
}
