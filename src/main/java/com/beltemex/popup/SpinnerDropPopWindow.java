/*
 * The constructor inflates the list layout once. setAdatper then supplies the adapter, the month
 * to highlight and the date list that runs parallel to the adapter's rows. onItemClick maps a
 * tapped row back to that list by position. Until setAdatper and setItemListener have run, a tap
 * only closes the popup.
 */
package com.beltemex.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltemex.R;
import com.beltemex.adapter.SpinnerDropAdapter;
import com.beltemex.view.CalenderDropSpinner;

import java.util.Date;
import java.util.List;

/**
 * The drop-down list of the month spinner. The selected month is highlighted; tapping a month
 * closes the list and hands the month and its position to the item listener.
 */
public class SpinnerDropPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private final ListView mListView;
    private List<Date> mItems;
    private CalenderDropSpinner.OnItemSelectedListener mItemListener;

    public SpinnerDropPopWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.spinner_wx_drop_pop, null);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events such as Back; the non-null background together
        // with outside-touchable lets a tap outside close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mListView = (ListView) view.findViewById(R.id.drop_list);
        mListView.setOnItemClickListener(this);
    }

    public void setAdatper(SpinnerDropAdapter adapter, Date selected, List<Date> items) {
        // mItems must be in the same order as the adapter's rows, since one position indexes both.
        mItems = items;
        adapter.setSelectedDate(selected);
        mListView.setAdapter(adapter);
    }

    public void setItemListener(CalenderDropSpinner.OnItemSelectedListener listener) {
        mItemListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissed first, so the popup closes even when the check below fails.
        dismiss();
        // Guards against an adapter that has more rows than mItems; for example, with 12 rows but
        // 11 dates, a tap on position 11 only closes the popup.
        if (mItemListener != null && mItems != null && position < mItems.size()) {
            mItemListener.onItemSelected(mItems.get(position), position);
        }
    }
}
