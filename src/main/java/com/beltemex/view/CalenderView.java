/*
 * Draws one month as a grid of day cells and marks the days that have a number of classes. setData
 * stores the per-day counts and calls renderCalendar, which fills the shared cells list with 35 or
 * 42 dates starting on the Sunday on or before the 1st, copies the counts onto matching cells and
 * hands the list to the inner adapter. The adapter blanks days outside the shown month, colours
 * days that have classes by whether they fall before, on or after today, and reports taps on those
 * days through the listener set with setListener.
 */
package com.beltemex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltemex.R;
import com.beltemex.bean.CalenderBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalenderView extends LinearLayout{

	private GridView mGridView;
	private Context mContext;
	private OnCalenderListener mOnCalenderListener;
	private CalendarAdapter adapter;
	/**
	 * Shared with the adapter from construction; renderCalendar clears and refills this same list.
	 */
	private ArrayList<CalenderBean> cells = new ArrayList<CalenderBean>();
	private ArrayList<CalenderBean> mList;
	/**
	 * Taken once when the view is created, so "today" in the grid is the creation day, not the day
	 * it is drawn.
	 */
	private Calendar mCurDate = Calendar.getInstance();
	public CalenderView(Context context) {
		super(context);
	}
	/**
	 * 控件初始化
	 * @param context
	 * @param attrs
	 */
	public CalenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl(context);
	}

	public CalenderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl(context);
	}

	/**
	 * 初始化控件的逻辑
	 * @param context
	 */
	private void initControl(Context context)
	{
		bindControl(context);
	}

	/**
	 * 相应控件的逻辑设置
	 * @param context
	 */
	private void bindControl(Context context)
	{
		mContext=context;
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.calender_view, this);
		mGridView = (GridView) findViewById(R.id.gv_view);

		adapter = new CalendarAdapter(getContext(), cells);
		mGridView.setAdapter(adapter);

	}

	public void setData(ArrayList<CalenderBean> list,Calendar calendar){
		this.mList=list;
		renderCalendar(calendar);
	}
	private void renderCalendar(Calendar mCalendar){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		if(cells==null){
			cells=new ArrayList<CalenderBean>();
		}
		cells.clear();

		// 从本月1号所在周的周日开始
		Calendar cal = (Calendar) mCalendar.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int frontNum = 0;
		// 前面补上上个月的日期

		frontNum =  cal.get(Calendar.DAY_OF_WEEK) - 1;
		cal.add(Calendar.DATE, -frontNum);

		int max ; //根据判断，及定义day显示范围，最少为5行35个，最多为42

		// Six rows are used only when a month of 30 or 31 days starts on a Friday or Saturday; for
		// example, a 31-day month starting on a Saturday needs 6 + 31 = 37 cells, more than 35.
		// Every other month, including February, gets five rows.
		if(getCurrentMonthLastDay(mCalendar)>29){
			if(frontNum >= 5){
				max =42 ;
			}else{
				max = 35;
			}
		}else{
			max = 35;
		}
		while (cells.size() < max) {
			CalenderBean bean=new CalenderBean();

			// Year, month and day are stored as unpadded strings (March 5 gives "3" and "5"),
			// while timestr keeps the padded yyyy-MM-dd form.
			bean.setTimestr(sdf.format(cal.getTime()));
			bean.setYear(String.valueOf(cal.get(Calendar.YEAR)));
			bean.setMonth(String.valueOf(cal.get(Calendar.MONTH) + 1));
			bean.setDay(String.valueOf(cal.get(Calendar.DATE)));


			bean.setNum(0);

			cells.add(bean);

			cal.add(Calendar.DAY_OF_MONTH, 1);
		}


		//设置课程数量
		if(mList!=null&&mList.size()>0){
			for(int i=0;i<mList.size();i++){
				for(int j=0;j<cells.size();j++){
					if(mList.get(i).getYear().equals(cells.get(j).getYear())&&mList.get(i).getMonth().equals(cells.get(j).getMonth())&&mList.get(i).getDay().equals(cells.get(j).getDay())){
						cells.get(j).setNum(mList.get(i).getNum());
					}
				}
			}
		}

		if(adapter!=null){
			adapter.setData(cells,mCalendar);
			adapter.notifyDataSetChanged();
		}

	}
	/**
	 * Setting the 1st and then rolling the day back by one wraps to the last day of the same month
	 * without changing the month; February 2024 gives 29.
	 */
	public int getCurrentMonthLastDay(Calendar calendar){
		Calendar a = (Calendar) calendar.clone();
		a.set(Calendar.DATE, 1);
		a.roll(Calendar.DATE, -1);
		int maxDate = a.get(Calendar.DATE);
		return maxDate;
	}

	public interface OnCalenderListener{
		void onItemClick(String timestr);
	}


	public void setListener(OnCalenderListener mOnCalenderListener){
		this.mOnCalenderListener=mOnCalenderListener;
	}


	private class CalendarAdapter extends BaseAdapter{

		Context mContext;
		ArrayList<CalenderBean> mlist;
		private Calendar  mDateCalendar ;
		public CalendarAdapter(Context context,ArrayList<CalenderBean> list){
			this.mContext=context;
			this.mlist=list;
		}

		/**
		 * mDateCalendar must be set here before the grid draws, because getView compares every
		 * cell with it.
		 */
		public void setData(ArrayList<CalenderBean> list,Calendar calendar){
			this.mlist=list;
			this.mDateCalendar=calendar;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mlist.size()==0?0:mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			final CalenderBean date=mlist.get(position);

			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.calender_text_day, parent, false);
				viewHolder.mTextDay=(TextView) convertView.findViewById(R.id.tv_text_day);
				viewHolder.mTextclass=(TextView) convertView.findViewById(R.id.tv_text_class);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}

			// The strings were produced by String.valueOf in renderCalendar, so parsing them back
			// gives the 1-based month and the day.
			int year = Integer.parseInt(date.getYear());
			int month = Integer.parseInt(date.getMonth());
			int day = Integer.parseInt(date.getDay());

			viewHolder.mTextDay.setText(date.getDay());

			boolean isTheSameMonth = false;
			if (year == mDateCalendar.get(Calendar.YEAR)  && (month == mDateCalendar.get(Calendar.MONTH) + 1 ) ) {
				isTheSameMonth = true;
			}else{ //不同月份
				isTheSameMonth = false;
			}

			final int grey = mContext.getResources().getColor(R.color.pub_grey);
			final int white = Color.WHITE;
			//每次变色之前都需要重置
			viewHolder.mTextDay.setBackground(null);
			viewHolder.mTextDay.setOnClickListener(null);
			viewHolder.mTextDay.setTextColor(grey);
			viewHolder.mTextclass.setVisibility(View.GONE);
			if(isTheSameMonth){ //本月
				viewHolder.mTextDay.setTextColor(grey);
			}else{ //非本月
				// Days outside the shown month keep their grid cell but show no number.
				viewHolder.mTextDay.setText("");
			}

			if(date.getNum() == 0 || !isTheSameMonth){
				//什么都不做
				//当为本月，且课程数不为0时才会显示课程class
			}else {
				viewHolder.mTextDay.setTextColor(white);
				viewHolder.mTextclass.setVisibility(View.VISIBLE);
				viewHolder.mTextclass.setText(String.format("%s%s",date.getNum(),mContext.getResources().getString(R.string.wx_classes)));

				// The background follows how the date compares with mCurDate; for any date exactly
				// one of the three checks holds.
				if(beForeDate(year,month,day,mCurDate)){
					viewHolder.mTextDay.setBackgroundResource(R.drawable.calender_item_before);
				}else if(todayDate(year,month,day,mCurDate)){
					viewHolder.mTextDay.setBackgroundResource(R.drawable.calender_item_today);
				}else if(fluterDate(year,month,day,mCurDate)){
					viewHolder.mTextDay.setBackgroundResource(R.drawable.calender_item_future);
				}
				// Only days of the shown month with a nonzero count get a click listener, and it
				// passes that cell's yyyy-MM-dd string.
				viewHolder.mTextDay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mOnCalenderListener!=null){
							mOnCalenderListener.onItemClick(date.getTimestr());
						}
					}

				});
			}
			//本月当天
			if (todayDate(year,month,day,mCurDate)) {
				// This runs after the class styling, so today always gets white text and the today
				// background, with or without classes, even in a blank cell outside the shown
				// month.
				viewHolder.mTextDay.setTextColor(white);
				viewHolder.mTextDay.setBackgroundResource(R.drawable.calender_item_today);
			}

			return convertView;
		}


		//判断选中日期是否在当前日期之前
		public boolean beForeDate(int year,int month,int day,Calendar curDate){
			// Compares the year, then the 1-based month, then the day; curDate's 0-based month is
			// shifted by one so the two match.
			if(year < curDate.get(Calendar.YEAR)){
				return true;
			}else if(year== curDate.get(Calendar.YEAR) && month<(curDate.get(Calendar.MONTH)+1)){
				return true;
			}else
				return year == curDate.get(Calendar.YEAR) && month == (curDate.get(Calendar.MONTH)+1) && day < curDate.get(Calendar.DATE);
		}

		//判断选中日期是否在当前日期之后
		public boolean fluterDate(int year,int month,int day,Calendar curDate){
			if(year > curDate.get(Calendar.YEAR)){
				return true;
			}else if(year == curDate.get(Calendar.YEAR) && month>(curDate.get(Calendar.MONTH)+1)){
				return true;
			}else if(year == curDate.get(Calendar.YEAR) && month == (curDate.get(Calendar.MONTH)+1) && day > curDate.get(Calendar.DATE)){
				return true;
			}else{
				return false;
			}
		}

		//判断是否是今天

		public boolean todayDate(int year,int month,int day,Calendar curDate){
			return (year == curDate.get(Calendar.YEAR) &&
					month == (curDate.get(Calendar.MONTH)+1) &&
					day == curDate.get(Calendar.DATE));
		}


		private class ViewHolder{
			public TextView mTextDay,mTextclass;
		}
	}
}
