/*
 * Lists the user's courses of one type and opens a course's detail screen on click. initBundle
 * reads the type argument before the base setup. requestData sends only that type to
 * YuanbaoApi.myCourseList, with no page fields, and passes mHandler. getType makes the base class
 * parse the reply as ListResult<MyCourse>. onItemClick hands both the type and the clicked
 * MyCourse to MyCourseDetailActivity, which can pass the type on to MyCourseDetailFragment's
 * arguments.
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
import com.torroria.user.activity.MyCourseDetailActivity;
import com.torroria.user.adpter.MyCourseAdapter;
import com.torroria.user.bean.MyCourse;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;

public class MyCourseFragment extends BaseRecyclerViewFragment<MyCourse> {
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
			// A present arguments bundle must contain "type"; otherwise get returns null and
			// toString on it throws.
			type = args.get("type").toString();
		}
        // The fragment's own arguments, not the bundle parameter, are what the base class
        // receives.
        super.initBundle(args);
    }

    /**
     * 获取当前适配器
     */
    @Override
    protected BaseRecyclerViewAdapter<MyCourse> getRecyclerAdapter() {
        return new MyCourseAdapter(mContext, 2);
    }

    /**
     * 获取该Fragment数据类型
     */
    @Override
    protected Type getType() {
        return new TypeToken<ListResult<MyCourse>>() {
        }.getType();
    }
    @Override
    protected void requestData() {
        try {
            Params params = new Params();
            params.put("type", type);
            // Unlike the detail and question lists, no page or pagesize is sent, so the request is
            // the same whatever mPageNo holds.
            YuanbaoApi.myCourseList(params, mHandler);
        } catch (Exception e) {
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
        mCurrentPosition = position;
        // getItem returns the MyCourse shown at this position, and it is passed whole as a
        // Serializable extra.
        MyCourse consult = mAdapter.getItem(position);
       
        Intent intent = new Intent(getActivity(), MyCourseDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("mycourse", consult);
        // Request code 13 matches neither REQUEST_CODE_MODIFY (5) nor REQUEST_CODE_CREATE (1), so
        // a result from this screen skips both branches of onActivityResult.
        startActivityForResult(intent, 13);
       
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
            // Only code 5 with result 1 refreshes the row at mCurrentPosition, which onItemClick
            // set.
            mAdapter.updateItem(mCurrentPosition);
        }
        // 当列表项数据已创建，重新下载数据
        if (requestCode == REQUEST_CODE_CREATE && resultCode == 1) {
            onTabReselect();
        }
    }
}
