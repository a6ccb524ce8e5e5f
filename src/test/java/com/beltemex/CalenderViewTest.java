package com.beltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.beltemex.bean.CalenderBean;
import com.beltemex.view.CalenderView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The month grid the schedule rests on: Sunday-first weeks, five or six rows, the other months'
 * days left blank, and lesson counts (and taps) only on this month's days with lessons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en")
public class CalenderViewTest {

    private static CalenderBean lessons(String year, String month, String day, int num) {
        CalenderBean bean = new CalenderBean();
        bean.setYear(year);
        bean.setMonth(month);
        bean.setDay(day);
        bean.setTimestr(year + "-" + month + "-" + day);
        bean.setNum(num);
        return bean;
    }

    @Test
    public void monthGridAndLessonCounts() {
        CalenderView view = new CalenderView(RuntimeEnvironment.getApplication(), null);
        final String[] tapped = new String[1];
        view.setListener(new CalenderView.OnCalenderListener() {
            @Override
            public void onItemClick(String timestr) {
                tapped[0] = timestr;
            }
        });
        GridView grid = view.findViewById(R.id.gv_view);

        // August 2026 starts on a Saturday: six blank days first, 31 days, six rows
        ArrayList<CalenderBean> list = new ArrayList<>();
        list.add(lessons("2026", "8", "3", 2));
        list.add(lessons("2026", "7", "31", 1)); // shown in a cell, but of another month
        view.setData(list, new GregorianCalendar(2026, Calendar.AUGUST, 15));
        ListAdapter adapter = grid.getAdapter();
        assertEquals(42, adapter.getCount());
        View first = adapter.getView(0, null, grid);
        assertEquals("", ((TextView) first.findViewById(R.id.tv_text_day)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_text_class).getVisibility());
        View aug1 = adapter.getView(6, null, grid);
        assertEquals("1", ((TextView) aug1.findViewById(R.id.tv_text_day)).getText().toString());
        assertFalse(aug1.findViewById(R.id.tv_text_day).performClick());
        View aug3 = adapter.getView(8, null, grid);
        assertEquals("2 lesson(s)", ((TextView) aug3.findViewById(R.id.tv_text_class)).getText().toString());
        assertTrue(aug3.findViewById(R.id.tv_text_day).performClick());
        assertEquals("2026-08-03", tapped[0]); // the cell's own date, as yyyy-MM-dd

        // February 2026 starts on a Sunday and has 28 days: five rows
        view.setData(new ArrayList<CalenderBean>(), new GregorianCalendar(2026, Calendar.FEBRUARY, 1));
        assertEquals(35, adapter.getCount());
        assertEquals("1", ((TextView) adapter.getView(0, null, grid).findViewById(R.id.tv_text_day)).getText().toString());
    }
}
