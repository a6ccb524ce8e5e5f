/*
 * Shows the user's name and round avatar taken from Config, and offers opening the password change
 * screen and logging out. onCreateView binds the views, then initData styles the title bar and
 * fills in the profile. logout posts a signed request and, when the server answers code 0,
 * finishes every activity through AppManager.
 */
package com.beltemex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.view.barview.TitleBar;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.activity.ChangePwdActivity;
import com.beltemex.base.BaseFragment;
import com.beltemex.utils.AppManager;
import com.beltemex.utils.SignUtils;
import com.ralvovo.utils.NetUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonFragment extends BaseFragment implements View.OnClickListener {
	private TitleBar mTitleBar;
	private ImageView mAvatar;
	private TextView mName;
	private TextView mChangePwd;
	private TextView mExit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		initview(view);
		initData();
		return view;
	}

	private void initview(View view) {
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		mAvatar = (ImageView) view.findViewById(R.id.avatar);
		mName = (TextView) view.findViewById(R.id.ys_person_name);
		mChangePwd = (TextView) view.findViewById(R.id.ys_person_change_pwd);
		mExit = (TextView) view.findViewById(R.id.ys_person_exit);
		mChangePwd.setOnClickListener(this);
		mExit.setOnClickListener(this);
	}

	/**
	 * The title bar is styled before the context check, so it is set even without a context; only
	 * the name and avatar need one.
	 */
	private void initData() {
		initImmerse(mTitleBar);
		mTitleBar.setTitle(getResources().getString(R.string.wx_person));
		mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
		Context context = getContext();
		if(context == null){
			return;
		}
		mName.setText(Config.getUsername(context));
		Tools.loadRoundImg(mAvatar,
				Config.getImageurl(context), R.mipmap.wx_avatar, 180);
	}

	/**
	 * Only the password and exit views use this listener, so any other id does nothing.
	 */
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ys_person_change_pwd) {
			Intent intent = new Intent(getActivity(), ChangePwdActivity.class);
			startActivity(intent);
		} else if (i == R.id.ys_person_exit) {
			logout();
		}
	}

	/**
	 * Signs a map holding only the token, using the stored key and a millisecond timestamp. The
	 * signature, the timestamp and the token are then added as headers before the post.
	 */
	private void logout() {
		Context context = getContext();
		if(context == null){
			return;
		}
		if (NetUtils.isNetAvailable(context)) {
			ToastUtils.show(context, context.getResources().getString(R.string.unable_connect_network));
			return;
		}
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The token travels both in the request body and in the token header.
        map.put("token", Config.getToken(context));
        RequestParams params = HttpHelp.getInstance().getRequestParamsFromMap(map);
        String startTime = String.valueOf(System.currentTimeMillis());
        String sinStr = SignUtils.getSign(map, Config.getYsKey(context),
                startTime, Config.getToken(context));
        HttpHelp.getInstance().getClient().addHeader("sign", sinStr);
        HttpHelp.getInstance().getClient().addHeader("starttime", startTime);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(context));
        HttpHelp.getInstance().post(Config.logoutUrl(context), params,
                new ResponseCallBack() {
					@Override
					public void success(int code, JSONObject response) {
						Log.e("@@@", "logout success: " + code + ", "
                                + response);
						if (response == null) {
							ToastUtils.show(context, "logout:  no response");
							return;
						}
						int errnum = response.optInt("code");
						String errmsg = response.optString("info");
						// Activities are finished only on code 0. Any other code is shown with its
						// info text, and the user stays on this screen.
						if (errnum == 0) {
							AppManager.getInstance().finishAllActivity();
						} else {
							ToastUtils.show(context, "logout: "
									+ errnum + " _ " + errmsg);
						}
					}

					@Override
					public void failure(int code, Throwable error, JSONObject info) {
						// Transport failures show the status code and the error's message.
						ToastUtils.show(context, "logout error: "
								+ code + " _ " + error.getMessage());
					}
				});
	}


}
