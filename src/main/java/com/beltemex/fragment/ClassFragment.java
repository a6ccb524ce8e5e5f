/*
 * Shows a month calendar filled from a signed server request, and lets the user move between
 * months. The arrows, the month spinner and the title bar refresh all change or reuse mCurDate and
 * then call initData, which posts the request for that month. Its success callback hands the data
 * array to DataProcess, which rebuilds mList and passes it to the calendar view. mToday tracks the
 * month offset, bounding arrow moves to -3..3, and setLeftAndRightView greys the arrow at a bound.
 * Tapping a day opens ClassListActivity for that date.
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

import com.daldatia.view.barview.TitleBar;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.quabetra.utils.toast.ToastUtils;
import com.beltemex.Config;
import com.beltemex.R;
import com.beltemex.activity.ClassListActivity;
import com.beltemex.base.BaseFragment;
import com.beltemex.bean.CalenderBean;
import com.beltemex.utils.AppManager;
import com.beltemex.utils.SignUtils;
import com.beltemex.view.CalenderDropSpinner;
import com.beltemex.view.CalenderView;
import com.ralvovo.utils.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassFragment extends BaseFragment implements View.OnClickListener {
	private TitleBar mTitleBar;
	private CalenderView mCalenderView;
	/**
	 * Reused for every response: DataProcess clears it before refilling, and the same instance is
	 * handed to the calendar view.
	 */
	private ArrayList<CalenderBean> mList = new ArrayList<>();
	/**
	 * The month being shown. initData formats it as yyyy-MM-dd, and the arrows and spinner mutate
	 * this one instance in place.
	 */
	private Calendar mCurDate = Calendar.getInstance();
	private ImageView mRightIv;

	//上个月，下个月
	private ImageView mCalenderLeft;
	private ImageView mCalenderRight;
	//日期列表
	private CalenderDropSpinner mCalenderSpinner;
	/**
	 * Offset in months from the month at creation. The arrows keep it within -3..3, and a spinner
	 * pick sets it to 0..3.
	 */
	private int mToday = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_class, container, false);
		initview(view);
		initData();
		return view;
	}

	private void initview(View view) {
		mCalenderView = (CalenderView) view.findViewById(R.id.calender);
		mTitleBar = (TitleBar) view.findViewById(R.id.title_bar);
		initImmerse(mTitleBar);
		mTitleBar.setTitle(getResources().getString(R.string.wx_schedule));
		mTitleBar.setTitleColor(getResources().getColor(R.color.pub_grey));
		mCalenderLeft = (ImageView)view.findViewById(R.id.iv_calender_left);
		mCalenderRight = (ImageView)view.findViewById(R.id.iv_calender_right);
		mCalenderSpinner = (CalenderDropSpinner)view.findViewById(R.id.calender_spinner);
		mCalenderLeft.setOnClickListener(this);
		mCalenderRight.setOnClickListener(this);
		// A clone is stepped so mCurDate stays put. The spinner gets the current month and the
		// next three, so month m gives m, m+1, m+2, m+3.
		Calendar curdate = (Calendar) mCurDate.clone();
		List<Date> list = new ArrayList<>();
		for(int i=0;i<4;i++){
			list.add(curdate.getTime());
			curdate.add(Calendar.MONTH,1);
		}
		mCalenderSpinner.setData(list);
		mCalenderSpinner.setValue(list.get(0));
		mCalenderSpinner.setOnItemSelectedListener(itemSelectedListener);
		// The refresh action re-requests the month already in mCurDate without moving it.
		mRightIv = (ImageView) mTitleBar.addAction(new TitleBar.ImageAction(R.mipmap.icon_refresh) {
			@Override
			public void performAction(View view) {
				initData();
			}
		});
		mCalenderView.setListener(calenderListener);
	}

	private void initData() {
		Context context = getContext();
		if(context == null){
			return;
		}
		if (NetUtils.isNetAvailable(context)) {
			ToastUtils.show(context, context.getResources().getString(R.string.unable_connect_network));
			return;
		}
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		HashMap<String, Object> map = new HashMap<String, Object>();
        // User type 2 sends teacherid and uses the teacher calendar URL. Any other type sends
        // studentid and the general calendar URL.
        if(Config.getUsertype(context) == 2)
            map.put("teacherid", Config.getUid(context));
        else
            map.put("studentid", Config.getUid(context));
        map.put("organid", Config.getOrganid(context));
        map.put("date", sdf.format(mCurDate.getTime()));
        RequestParams params = HttpHelp.getInstance().getRequestParamsFromMap(map);
        String url;
        if(Config.getUsertype(context) == 2)
            url = Config.getTeacherCalenderUrl(context);
        else
            url = Config.getCalenderUrl(context);
        // The same millisecond string feeds both the signature and the starttime header, so the
        // two always match.
        String startTime = String.valueOf(System.currentTimeMillis());
        String sinStr = SignUtils.getSign(map, Config.getYsKey(context),
                startTime, Config.getToken(context));
        HttpHelp.getInstance().getClient().addHeader("sign", sinStr);
        HttpHelp.getInstance().getClient().addHeader("starttime", startTime);
        HttpHelp.getInstance().getClient().addHeader("token", Config.getToken(context));
        HttpHelp.getInstance().post(url, params,
                new ResponseCallBack() {
					@Override
					public void success(int code, JSONObject response) {
                        Log.e("@@@", "get calender success: " + response);
						if (response == null) {
							ToastUtils.show(context, "get calender:  no response");
							return;
						}
						int errnum = response.optInt("code");
						String errmsg = Tools.optString(response, "info");
						// This code shows the kickout message and finishes every activity through
						// AppManager, instead of updating the calendar.
						if (errnum == -40666) {
							ToastUtils.show(context, context.getString(R.string.kickout));
							AppManager.getInstance().finishAllActivity();
							return;
						}
						// Only code 0 counts as success. A missing data array leaves the calendar
						// showing its previous data.
						if (errnum == 0) {
							JSONArray jsonArray = response.optJSONArray("data");
							if(jsonArray!=null)
								DataProcess(jsonArray);
						} else {
							ToastUtils.show(context, "get calender: "
									+ errnum + " _ " + errmsg);
						}
					}

					@Override
					public void failure(int code, Throwable error, JSONObject info) {
                        if (context != null)
                            ToastUtils.show(context, "get calender: "
                                    + "failure: " + code + " _ " + error.getMessage());
					}
				});
	}

	/**
	 * Expects data as an array of arrays of day objects. Non-array rows, non-object entries, and
	 * days whose num is 0 or missing are skipped.
	 */
	private void DataProcess(JSONArray jsonArray ){
		mList.clear();
		for(int i=0;i<jsonArray.length();i++){
			JSONArray jsonItem = jsonArray.optJSONArray(i);
			if(jsonItem == null)
				continue;
			for(int j=0;j<jsonItem.length();j++){
				JSONObject jsonObject = jsonItem.optJSONObject(j);
				if(jsonObject == null)
					continue;
				if(jsonObject.optInt("num") == 0){
					continue;
				}
				CalenderBean calender = new CalenderBean();
				calender.setTimestr(Tools.optString(jsonObject,"timestr"));
				calender.setYear(Tools.optString(jsonObject,"year"));
				// Month and day pass through int to drop leading zeros, so "03" becomes "3". A
				// non-numeric or absent value makes parseInt throw NumberFormatException.
				int month = Integer.parseInt(Tools.optString(jsonObject,"month"));
				int day = Integer.parseInt(Tools.optString(jsonObject,"day"));
				calender.setMonth(String.valueOf(month));
				calender.setDay(String.valueOf(day));
				calender.setNum(jsonObject.optInt("num"));
				mList.add(calender);
			}
		}
		if(mCalenderView != null)
		   mCalenderView.setData(mList,mCurDate);
	}

	CalenderDropSpinner.OnItemSelectedListener itemSelectedListener = new CalenderDropSpinner.OnItemSelectedListener() {
		@Override
		public void onItemSelected(Date date, int position) {
			// The spinner's entries start at the creation month, so the position equals the month
			// offset and replaces mToday directly.
			mCurDate.setTime(date);
			initData();
			mToday = position;
			setLeftAndRightView();
		}
	};

    CalenderView.OnCalenderListener calenderListener = new CalenderView.OnCalenderListener() {
        @Override
        public void onItemClick(String date) {
            // The tapped date string is passed as the "data" extra.
            Intent intent = new Intent(getActivity(), ClassListActivity.class);
            intent.putExtra("data",date);
            startActivity(intent);
        }
    };

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_calender_left) {
			// Each arrow moves one month and stops three months either side. The calendar is then
			// re-requested, and the spinner is synced to the new month.
			if (mToday > -3) {
				mToday -= 1;
				mCurDate.add(Calendar.MONTH,-1);
				setLeftAndRightView();
				initData();
				mCalenderSpinner.setValue(mCurDate.getTime());
			}
		} else if (id == R.id.iv_calender_right) {
			// Mirrors the left arrow: at mToday 3 the tap is ignored.
			if (mToday < 3) {
				mToday += 1;
				mCurDate.add(Calendar.MONTH,1);
				setLeftAndRightView();
				initData();
				mCalenderSpinner.setValue(mCurDate.getTime());
			}
		}
	}

	/**
	 * At -3 or 3 only the arrow at that end is greyed. The other arrow is reset to its normal
	 * image, so a spinner jump does not leave it greyed.
	 */
	public void setLeftAndRightView() {
		if (mToday > -3 && mToday < 3) {
			mCalenderLeft.setImageResource(R.mipmap.icon_class_left_default);
			mCalenderRight.setImageResource(R.mipmap.icon_class_right_default);
		} else if (mToday == -3) {
			mCalenderLeft.setImageResource(R.mipmap.icon_class_left_not_select);
			mCalenderRight.setImageResource(R.mipmap.icon_class_right_default);
		} else if (mToday == 3) {
			mCalenderLeft.setImageResource(R.mipmap.icon_class_left_default);
			mCalenderRight.setImageResource(R.mipmap.icon_class_right_not_select);
		}
	}
}
