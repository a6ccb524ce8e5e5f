/*
 * Feeds a month dropdown. Each item is cast to java.util.Date and shown as month and year: English
 * month names when the device language is "en", and a numeric year-month pattern otherwise. Items
 * in the same year and month as the date given to setSelectedDate are drawn in one color, and all
 * others in a grey. refreshData replaces the list and clamps the selection index into its range.
 */
package com.beltemex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltemex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpinnerDropAdapter<Date> extends BaseAdapter {
    /**
     * Items are typed by the class's own type parameter and cast to java.util.Date in getView, so
     * elements of any other type fail there with ClassCastException.
     */
    private List<Date> mObjects = new ArrayList<Date>();
    private int mSelectItem = 0;
    private LayoutInflater mInflater;
    private java.util.Date mSelectedDate;
    private Context mContext;
    /**
     * Used when the language is English, giving text like "Mar , 2024" with the month name always
     * in English.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("MMM , yyyy", Locale.ENGLISH);
    /**
     * Used for all other languages. It has no explicit locale, so the device default locale
     * formats it.
     */
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy MM月");

    public SpinnerDropAdapter(Context context) {
        init(context);
    }

    public void refreshData(List<Date> objects, int selIndex) {
        mObjects = objects;
        if (selIndex < 0) {
            selIndex = 0;
        }
        // The index is clamped to the list: with 5 items, 7 becomes 4 and -2 becomes 0. With an
        // empty list, 0 >= 0 gives -1.
        mSelectItem = selIndex >= mObjects.size() ? (mObjects.size() - 1) : selIndex;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedDate(Date date) {
        mSelectedDate = (java.util.Date) date;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Date getItem(int pos) {
        return mObjects.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // Inflated without a parent, so layout parameters from the item root are not applied.
            // The holder in the tag saves later lookups.
            convertView = mInflater.inflate(R.layout.spiner_wx_drop_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        java.util.Date item = (java.util.Date) getItem(pos);

        // With no selected date the color is not set, so the view keeps the color from its layout
        // or from its previous use.
        if (mSelectedDate != null) {
            // Only year and month are compared, so 3 March and 28 March of the same year both
            // match.
            if (mSelectedDate.getYear() == item.getYear() && mSelectedDate.getMonth() == item.getMonth()) {
                viewHolder.mTextView.setTextColor(Color.parseColor("#82ABEC"));
            } else {
                viewHolder.mTextView.setTextColor(Color.parseColor("#828282"));
            }
        }

        viewHolder.mTextView.setText(getTime(item));
        return convertView;
    }

    public String getTime(java.util.Date time) {
        if (time != null) {
            String zh_en;
            // Only the exact language code "en" picks the English pattern. Any other language,
            // including a missing one, uses sdf2.
            Locale locale = mContext.getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            if (language.equals("en")) {
                zh_en = sdf1.format(time);
            } else {
                zh_en = sdf2.format(time);
            }
            return zh_en;
        } else {
            // A null date shows as empty text instead of throwing.
            return "";
        }
    }

    public static class ViewHolder {
        public TextView mTextView;
    }
}
