/*
 * Shows a paged list of Question rows with no filter taken from arguments. requestData sends the
 * base class's current page number and a page size of 10 to YuanbaoApi.questionList with mHandler.
 * getType makes the base class parse the reply as ListResult<Question>. Clicks only record the
 * position, which onActivityResult later uses to refresh a row.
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
import com.torroria.user.adpter.QuestionAdapter;
import com.torroria.user.bean.Question;
import com.torroria.widget.SimplexToast;

import java.lang.reflect.Type;

public class QuestionFragment extends BaseRecyclerViewFragment<Question> {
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
    
    /**
     * 获取数据
     *
     * @param bundle 携带数据
     */
    @Override
    protected void initBundle(Bundle bundle) {
        // 获取Bundle对象
        Bundle args = getArguments();
       
        // No keys are read here; the fragment's arguments go straight to the base class, and the
        // bundle parameter is not used.
        super.initBundle(args);
    }

    /**
     * 获取当前适配器
     */
    @Override
    protected BaseRecyclerViewAdapter<Question> getRecyclerAdapter() {
        return new QuestionAdapter(mContext, 2);
    }

    /**
     * 获取该Fragment数据类型
     */
    @Override
    protected Type getType() {
        return new TypeToken<ListResult<Question>>() {
        }.getType();
    }
    @Override
    protected void requestData() {
        try {
            Params params = new Params();
            // The page number comes from the base class's mPageNo, and each page has 10 rows.
            params.put("page", mPageNo);
            params.put("pagesize", 10);
            YuanbaoApi.questionList(params, mHandler);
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
        // The stored position is read only by the REQUEST_CODE_MODIFY branch in onActivityResult.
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
        // The toast shows the zero-based adapter position, so the first row reads "#0".
        SimplexToast.show(mContext, "#" + position + " 长按事件触发！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 当列表项数据已修改
        if (requestCode == REQUEST_CODE_MODIFY && resultCode == 1) {
            // Result code 1 is the only value that triggers either branch; any other result leaves
            // the list unchanged apart from what the base class does.
            mAdapter.updateItem(mCurrentPosition);
        }
        // 当列表项数据已创建，重新下载数据
        if (requestCode == REQUEST_CODE_CREATE && resultCode == 1) {
            onTabReselect();
        }
    }
}
