/*
 * Logs a student in before each test, then drives the home calendar with synthetic taps. The
 * calendar's content description is compared with a string built from the fixed class-day offsets.
 * Months and days are chosen by tapping grid cells, whose positions come from splitting the
 * calendar view into 8 rows by 7 columns. The day and replay screens are built by hand from the
 * intents that the previous screen fired.
 */
package com.torroria.myapplication;

import static com.torroria.ScreensTesting.loggedIn;
import static com.torroria.ScreensTesting.next;
import static com.torroria.ScreensTesting.nextFromApp;
import static com.torroria.ScreensTesting.text;
import static com.torroria.ScreensTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.base.BaseRecyclerViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The home calendar and today's classes, the classes of a day, a finished class's
 * replays. The stub server's student 101 has classes 7, 2 and 1 days ago, today (one finished, one
 * live), tomorrow and in 3 days.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Offsets in days from today; marked() derives the expected marks from these, so they must
     * match the stub server's data.
     */
    private static final int[] CLASS_DAYS = {-7, -2, -1, 0, 1, 3};
    private MainActivity main;
    private CustomCalendar cal;

    @Before
    public void logIn() throws Exception {
        main = loggedIn();
        cal = main.findViewById(R.id.cal);
    }

    /** What the calendar says of the month delta months from now: its title and its days with classes. */
    private static String marked(int delta) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, delta);
        TreeSet<Integer> days = new TreeSet<>();
        // Only offsets that fall in the target month count. For example, if today is the 3rd,
        // marked(0) gets days 1, 2, 3, 4 and 6, and the -7 offset belongs to last month.
        for (int offset : CLASS_DAYS) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, offset);
            // Year is compared as well as month, so the same month number in another year is not
            // matched.
            if (day.get(Calendar.YEAR) == month.get(Calendar.YEAR) && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                days.add(day.get(Calendar.DAY_OF_MONTH));
            }
        }
        // Builds the title as year and month, a colon, then the days in ascending order each after
        // a space, for example 2024年05月: 1 2 3 4 6; the TreeSet removes duplicates and sorts the
        // days.
        StringBuilder sb = new StringBuilder(new SimpleDateFormat("yyyy年MM月", Locale.ROOT).format(month.getTime())).append(':');
        for (int d : days) {
            sb.append(' ').append(d);
        }
        return sb.toString();
    }

    /** A tap on the calendar's cell in column col (0-6) of row (0 title, 1 week days, 2-7 days). */
    private void tapCell(int col, int row) {
        // Aims at the centre of the cell. With a 700 by 800 view, column 2 of row 3 gives x = 700
        // * 2.5 / 7 = 250 and y = 800 * 3.5 / 8 = 350.
        float x = cal.getWidth() * (col + 0.5f) / 7, y = cal.getHeight() * (row + 0.5f) / 8;
        long now = SystemClock.uptimeMillis();
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP land on the same point 50 ms apart with no move, so the calendar sees a tap.
        cal.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps day offset days from today (in the month shown) and opens the classes of that day. */
    private CourseDetailActivity openDay(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // If the first of the day's month is not in the current month, the day lies in another
        // month. The test first taps the header's right corner to go forward or its left corner to
        // go back.
        if (first.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            tapCell(offset > 0 ? 6 : 0, 0);
        }
        // Zero-based grid index: DAY_OF_WEEK of the 1st (Sunday = 1) minus one, plus the day minus
        // one. For a month starting on Wednesday (4), the 10th gives 3 + 9 = 12, which is column 5
        // of row 12 / 7 + 2 = 3.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        tapCell(cell % 7, cell / 7 + 2);
        CourseDetailActivity detail = next(main, CourseDetailActivity.class);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(day.getTime());
        // The detail screen's title must be the ISO date followed by the schedule suffix.
        assertEquals(date + "课表", text(detail, R.id.tv_title));
        return detail;
    }

    @Test
    public void theCalendarMarksTheMonthsClassDaysAndTodaysClassesAreListed() {
        // The month's class days come from a server reply, so the test waits for them instead of
        // asserting straight away.
        waitFor("the month's class days", () -> marked(0).contentEquals(cal.getContentDescription()));
        waitFor("today's classes", () -> "2".equals(text(main, R.id.sumnum)));
        ListView today = main.findViewById(R.id.curlist);
        assertEquals(2, today.getAdapter().getCount());

        // The header's right cell moves one month forward; tapping the left cell twice then goes
        // back two months, to last month.
        tapCell(6, 0);
        waitFor("next month", () -> marked(1).contentEquals(cal.getContentDescription()));
        tapCell(0, 0);
        tapCell(0, 0);
        waitFor("last month", () -> marked(-1).contentEquals(cal.getContentDescription()));
        // The header's column 5 brings the calendar back to the current month.
        tapCell(5, 0);
        waitFor("this month again", () -> marked(0).contentEquals(cal.getContentDescription()));
    }

    @Test
    public void aDayListsItsClassesAndADayWithoutClassesNone() {
        waitFor("the month's class days", () -> marked(0).contentEquals(cal.getContentDescription()));
        CourseDetailActivity today = openDay(0);
        RecyclerView rows = today.findViewById(R.id.recyclerView);
        // Also waits for at least one laid-out child, so the rows have been bound and not only
        // counted.
        waitFor("today's two classes", () -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() > 0);

        // Two days ahead is not among the class offsets, so that day has no classes.
        CourseDetailActivity free = openDay(2);
        RecyclerView none = free.findViewById(R.id.recyclerView);
        BaseRecyclerViewAdapter<?> adapter = (BaseRecyclerViewAdapter<?>) none.getAdapter();
        // The empty day is judged by the adapter's state after the reply arrives; the single item
        // counted then is what the adapter holds for a day without classes.
        waitFor("the empty day's reply", () -> adapter.getState() == 1);
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void aFinishedClassListsItsReplaysAndOnePlays() {
        waitFor("today's classes", () -> "2".equals(text(main, R.id.sumnum)));
        // The row is built directly through the adapter's getView, not taken from the laid-out
        // list, and its inner list view is the part that is clicked.
        ListView today = main.findViewById(R.id.curlist);
        // today's first class (9:00) is over: its row opens the replays
        today.getAdapter().getView(0, null, today).findViewById(R.id.list).performClick();
        // The replay screen is started from the application context, so its intent is read from
        // the application's shadow.
        LookCourseActivity replays = nextFromApp(LookCourseActivity.class);
        ListView list = replays.findViewById(R.id.shipinList);
        waitFor("the replays", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // Clicks the only replay, at position 0.
        shadowOf(list).performItemClick(0);
        PlayBackActivity play = next(replays, PlayBackActivity.class);
        VideoView video = play.findViewById(R.id.video_view);
        assertEquals("https://www.media-service.example/replay/502-1.mp4", shadowOf(video).getVideoURIString());
        // The replay has to be in the started state, not only loaded.
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
