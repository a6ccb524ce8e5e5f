/*
 * Lists the user's tasks filtered by one value and opens a task's detail screen on click.
 * initBundle reads the type argument before the base setup. requestData sends that value under the
 * key "status" to YuanbaoApi.myTaskList with mHandler and no page fields. getType makes the base
 * class parse the reply as ListResult<Task>. onItemClick picks the status and request code that it
 * passes to TaskDetailActivity from the clicked task's own status.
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
import com.torroria.user.activity.TaskDetailActivity;
import com.torroria.user.adpter.MyTaskAdapter;
import com.torroria.user.bean.Task;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;

public class MyTaskFragment extends BaseRecyclerViewFragment<Task> {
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
			// A present arguments bundle must contain "type", or toString on the null from get
			// throws.
			type = args.get("type").toString();
		}
        super.initBundle(args);
    }

    /**
     * 获取当前适配器
     */
    @Override
    protected BaseRecyclerViewAdapter<Task> getRecyclerAdapter() {
        return new MyTaskAdapter(mContext, 2);
    }

    /**
     * 获取该Fragment数据类型
     */
    @Override
    protected Type getType() {
        return new TypeToken<ListResult<Task>>() {
        }.getType();
    }
    @Override
    protected void requestData() {
        try {
            Params params = new Params();
            // The argument read as type is sent under the request key "status".
            params.put("status", type);
            YuanbaoApi.myTaskList(params, mHandler);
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
        Task consult = mAdapter.getItem(position);
       
        // A task whose status equals "3" opens the detail with status "3" and code 15; any other
        // status, including null, opens it with "4" and code 16. For example, a task with status
        // "1" gets "4".
        if ("3".equals(consult.getStatus())) {
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			intent.putExtra("status", "3");
			intent.putExtra("taskId", consult.getId());
			// Codes 15 and 16 match neither constant below, so returning from the detail screen
			// triggers neither refresh branch.
			startActivityForResult(intent, 15);
		}else{
			Intent intent = new Intent(getActivity(), TaskDetailActivity.class);
			intent.putExtra("status", "4");
			intent.putExtra("taskId", consult.getId());
			startActivityForResult(intent, 16);
		}
       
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
            // Code 5 with result 1 redraws the row at the last clicked position; code 1 with
            // result 1 calls onTabReselect.
            mAdapter.updateItem(mCurrentPosition);
        }
        // 当列表项数据已创建，重新下载数据
        if (requestCode == REQUEST_CODE_CREATE && resultCode == 1) {
            onTabReselect();
        }
    }
}
