/*
 * Shows the signed-in user's avatar, name and mobile number under a titled bar, and opens five
 * account screens from click handlers. initData sets the title and fills the views from
 * AccountHelper.getUser(). Each handler starts its screen for a result, and onActivityResult
 * refreshes the same views when a screen returns with result code 0.
 */
package com.torroria.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.torroria.R;
import com.torroria.base.BaseFragment;
import com.torroria.user.activity.MyCourseActivity;
import com.torroria.user.activity.MyTaskActivity;
import com.torroria.user.activity.QuestionActivity;
import com.torroria.user.activity.SettingActivity;
import com.torroria.user.activity.UpdatePwdActivity;
import com.torroria.user.bean.User;
import com.torroria.widget.TitleBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoFragment extends BaseFragment {
    /**
     * Passed only by setting(); onActivityResult never reads request codes, so this value does not
     * affect the refresh.
     */
    public static final int REQUEST_CODE_LOGIN = 2;

    @BindView(R.id.me_title_bar)
    TitleBar mTitleBar;
    @BindView(R.id.ci_portrait)
    CircleImageView portrait;
    @BindView(R.id.ni)
    TextView name;
    @BindView(R.id.phone)
    TextView phone;


    @Override
    protected int getLayoutId() {
        return R.layout.user_fragment_home;
    }

    @Override
    protected void initWidget(View root) {
        super.initWidget(root);
    }

    @Override
    protected void initData() {
        super.initData();
        mTitleBar.setTitle(R.string.me);
        initUser();

    }


    /**
     * Reads the current User on every call, so calling it again after another screen returns picks
     * up changed values. A null or empty avatar string falls back to the bundled davatar image;
     * any other value is handed to Glide to load into the round portrait view.
     */
    private void initUser() {
        User user = AccountHelper.getUser();

        if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar())){

           if(user.getAvatar().startsWith("https://")){
               String httptouxiang = user.getAvatar();
               Glide.with(getContext()).load(httptouxiang).into(portrait);
           }else {
               Glide.with(getContext()).load(user.getAvatar()).into(portrait);
           }
        }else {
            portrait.setImageResource(R.mipmap.davatar);
        }
        name.setText(user.getName());
        phone.setText(user.getMobile());

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void onPause(){
        super.onPause();
    }



    public void onDestroy(){
        super.onDestroy();
    }


    /**
     * 设置
     */
    @OnClick(R.id.setting)
    void setting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        intent.putExtra("settingActivity","settingActivity");
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }


    /**
     * 我的课程
     */
    @OnClick(R.id.mycourse)
    void myCourse() {
        Intent intent = new Intent(getActivity(), MyCourseActivity.class);
        // Request codes 12, 13, 8 and 9 are not checked anywhere in this class.
        startActivityForResult(intent, 12);
    }

    /**
     * 我的做题
     */
    @OnClick(R.id.mytask)
    void mytask() {
        Intent intent = new Intent(getActivity(), MyTaskActivity.class);
        startActivityForResult(intent, 13);
    }
    /**
     * 常见问题
     */
    @OnClick(R.id.myquestion)
    void question() {
        Intent intent = new Intent(getActivity(), QuestionActivity.class);
        startActivityForResult(intent, 8);
    }

    /**
     * 修改密码
     */
    @OnClick(R.id.myupdate)
    void myupdate() {
        Intent intent = new Intent(getActivity(), UpdatePwdActivity.class);
        startActivityForResult(intent, 9);
    }



    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data){

        // Only result code 0, which is Activity.RESULT_CANCELED, reloads the user. RESULT_OK (-1)
        // or 1 leaves the views unchanged, whichever of the five screens returned.
        if (resultCode != 1){
            if (resultCode == 0){
                initUser();
            }

        }

            }



}
