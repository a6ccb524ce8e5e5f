/*
 * Shows one selected date as text and, when the text or the arrow is tapped, opens a popup list of
 * dates just below itself. init inflates the layout and routes both taps to startPopWindow, which
 * builds a new adapter and popup from the list given to setData and the date given to setValue,
 * then places it with showSpinWindow. A pick in the popup updates the shown text through setValue
 * and is passed on to the listener set with setOnItemSelectedListener.
 */
package com.beltemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltemex.R;
import com.beltemex.adapter.SpinnerDropAdapter;
import com.beltemex.popup.SpinnerDropPopWindow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalenderDropSpinner extends FrameLayout {
	private Context mContext;
	private TextView tv_value;
	private ImageView bt_dropdown;
	/**
	 * The English pattern uses a fixed English locale so month names stay English, while sdf2
	 * follows the device's default locale.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("MMM , yyyy", Locale.ENGLISH);
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy MM月");
	private Date mSeletedDate;
	private SpinnerDropPopWindow mSpinerPopWindow;
	private List<Date> mItems;
	private int mSelectedColor, mNormalColor;
	private SpinnerDropAdapter mAdapter;
	View myView;
	OnItemSelectedListener listener;

	public CalenderDropSpinner(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	public CalenderDropSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void init() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		myView = mInflater.inflate(R.layout.spinner_wx_drop_layout, null);
		addView(myView);

		tv_value = (TextView) myView.findViewById(R.id.tv_value);
		bt_dropdown = (ImageView) myView.findViewById(R.id.bt_dropdown);
		tv_value.setOnClickListener(onClickListener);
		bt_dropdown.setOnClickListener(onClickListener);
	}
	/**
	 * The text and mSeletedDate change together, so the next popup marks the date that is
	 * currently shown.
	 */
	public void setValue(Date date) {
		if (tv_value != null) {
			tv_value.setText(getTime(date));
			mSeletedDate = date;
		}
	}

	public void setData(List<Date> datas) {
		mItems = datas;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
		this.listener = onItemSelectedListener;
	}

	public interface OnItemSelectedListener {
		void onItemSelected(Date date, int position);
	}

	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startPopWindow();
		}
	};

	/**
	 * Each call rebuilds the adapter and the popup, so a list changed with setData shows on the
	 * next open; a popup that is still showing is dismissed first.
	 */
	public void startPopWindow() {
		mAdapter = new SpinnerDropAdapter(mContext);
		mAdapter.refreshData(mItems, 0);
		dismiss();

		mSpinerPopWindow = new SpinnerDropPopWindow(mContext);
		mSpinerPopWindow.setAdatper(mAdapter, mSeletedDate, mItems);
		mSpinerPopWindow.setItemListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(Date date, int position) {
				// A null pick leaves the shown date unchanged but is still passed on to the
				// outside listener.
				if(date!=null){
					setValue(date);
				}

				if (listener != null) {
					listener.onItemSelected(date, position);
				}
			}
		});
		showSpinWindow();
	}

	private void showSpinWindow() {
		// For a view 400 px wide, the popup is 400/4*3 = 300 px wide and xoff is (400-300)/2 = 50,
		// so it sits centred and 3 px below the view's bottom edge.
		mSpinerPopWindow.setWidth(myView.getWidth()/4*3);
		int[] location = new int[2];
		myView.getLocationOnScreen(location);
		// center the popup (3/4 of the view width) horizontally below the view
		int xoff = (myView.getWidth()-myView.getWidth()/4*3)/2;
		if (!mSpinerPopWindow.isShowing()) {
			// mContext must be an Activity, because its window's decor view anchors the popup.
			mSpinerPopWindow.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
					Gravity.NO_GRAVITY, location[0]+xoff,
					location[1] + myView.getHeight() + 3);
		}
	}

	public void dismiss() {
		if (mSpinerPopWindow != null && mSpinerPopWindow.isShowing()) {
			mSpinerPopWindow.dismiss();
			mSpinerPopWindow = null;
		}
	}


	/**
	 * A null date gives an empty string; only the language code "en" picks sdf1, and every other
	 * language uses sdf2.
	 */
	public String getTime(Date date) {
		if(date!=null) {
			Configuration config = mContext.getResources().getConfiguration();
			Locale locale = config.locale;
			if (locale.getLanguage().equals("en")) {
				return sdf1.format(date);
			} else {
				return sdf2.format(date);
			}
		}else {
			return "";
		}
	}
}
