/*
 * Drives the student's school screens end to end under Robolectric against StubServer. The server
 * starts once per class; before each test it is reset and the student signs in, so Config holds a
 * fresh token. Each screen is built with Robolectric, then SchoolSession.drain runs the main
 * looper until requests and their callbacks finish, and only then do the helpers read what the
 * views show. cells turns the calendar grid into pairs of day text and lesson text, and lessonsOn
 * and daysShown build on it. rows lays out a RecyclerView so its row views exist. Dates and month
 * titles come from the device clock, so the expectations follow today.
 */
package com.beltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.beltemex.activity.ChangePwdActivity;
import com.beltemex.activity.ClassDetailsActivity;
import com.beltemex.activity.ClassListActivity;
import com.beltemex.activity.VideoActivity;
import com.beltemex.activity.WangxiaoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The school screens' jobs for a student (张三, id 5001), started as the example caller does:
 * sign in on the server stub, fill Config, start WangxiaoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "en-w411dp-h891dp")
public class StudentJobsTest {

    /**
     * Shared by day(). It gives the yyyy-MM-dd form that ClassListActivity's "data" extra is
     * compared with, e.g. "2026-08-03".
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private Context context;

    /**
     * Runs once for the class; signIn only resets the server before each test.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void signIn() {
        // Resetting before sign-in keeps one test's changes, such as a new password or an ended
        // token, from reaching the next.
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
        // User type 1 is the student. login asserts reply code 0 and fills Config before any
        // screen is built.
        SchoolSession.login(context, "13900000001", "stu12345", 1);
    }

    /**
     * Today shifted by offset days on the device clock, e.g. offset -3 on 2026-08-15 gives
     * "2026-08-12". Calendar.add rolls over month and year ends.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return DAY.format(c.getTime());
    }

    /** The calendar cells as the grid's adapter draws them: day text and lesson text (or ""). */
    static List<String[]> cells(Activity activity) {
        // Each cell is built through the adapter with no convert view, so every position is read,
        // including any a scrolled grid would not show.
        GridView grid = activity.findViewById(R.id.gv_view);
        ListAdapter adapter = grid.getAdapter();
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, grid);
            TextView lessons = cell.findViewById(R.id.tv_text_class);
            // A cell of another month has empty day text. The lesson text counts only while its
            // view is VISIBLE, so a hidden count reads as "".
            out.add(new String[]{((TextView) cell.findViewById(R.id.tv_text_day)).getText().toString(),
                    lessons.getVisibility() == View.VISIBLE ? lessons.getText().toString() : ""});
        }
        return out;
    }

    /**
     * Returns the first cell whose day text is that number, or null if there is none. Blank cells
     * never match because their text is empty.
     */
    static String lessonsOn(Activity activity, int dayOfMonth) {
        for (String[] cell : cells(activity)) {
            if (cell[0].equals(String.valueOf(dayOfMonth))) {
                return cell[1];
            }
        }
        return null;
    }

    /**
     * Counts the non-blank cells, which are the days of the shown month: 31 for August, even
     * though the grid holds 42 cells.
     */
    static int daysShown(Activity activity) {
        int n = 0;
        for (String[] cell : cells(activity)) {
            if (!cell[0].isEmpty()) {
                n++;
            }
        }
        return n;
    }

    static String spinnerText(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_value)).getText().toString();
    }

    /**
     * The month title as the spinner shows it, e.g. offset 1 in August 2026 gives "Sep , 2026".
     * Calendar.add clamps the day, so 31 January plus one month is still February.
     */
    static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("MMM , yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * With the day set to 1 first, getActualMaximum gives the target month's length, e.g. offset
     * -1 from March 2028 gives 29.
     */
    static int monthLength(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DATE, 1);
        c.add(Calendar.MONTH, offset);
        return c.getActualMaximum(Calendar.DATE);
    }

    /**
     * setup runs create, start and resume. drain then waits for the calendar request and its
     * callback, so the grid is filled before the caller reads it.
     */
    static WangxiaoActivity startSchool() {
        WangxiaoActivity activity = Robolectric.buildActivity(WangxiaoActivity.class).setup().get();
        SchoolSession.drain();
        return activity;
    }

    /**
     * Takes the intent that from last started, checks its target class and builds that activity
     * from it, so the extras arrive as the app set them. drain lets the new screen's first
     * requests finish.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        SchoolSession.drain();
        return activity;
    }

    /**
     * RecyclerView creates row views only during layout, and only as many as fit. An exact 1080 by
     * 4000 pixel measure leaves room for every row of these short lists, so getChildAt reaches
     * them all.
     */
    static List<View> rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void monthCalendarShowsLessonCountsAndMoves() {
        WangxiaoActivity activity = startSchool();
        Calendar today = Calendar.getInstance();
        // The spinner starts on the current month, and today's cell carries the two lessons
        // expected for today.
        assertEquals(month(0), spinnerText(activity));
        assertEquals("2 lesson(s)", lessonsOn(activity, today.get(Calendar.DATE)));
        assertEquals(monthLength(0), daysShown(activity));

        activity.findViewById(R.id.iv_calender_right).performClick();
        SchoolSession.drain();
        assertEquals(month(1), spinnerText(activity));
        assertEquals(monthLength(1), daysShown(activity));

        // Each arrow click moves one month. After one right and two lefts, the screen is one month
        // before the start.
        activity.findViewById(R.id.iv_calender_left).performClick();
        activity.findViewById(R.id.iv_calender_left).performClick();
        SchoolSession.drain();
        assertEquals(month(-1), spinnerText(activity));
        assertEquals(monthLength(-1), daysShown(activity));

        // the drop-down lists this month and the next three; picking the third moves there
        activity.findViewById(R.id.tv_value).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(4, list.getAdapter().getCount());
        // Position 2 is the third entry, month(2), because the list starts at this month. The view
        // is built freshly only to pass to the click.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        SchoolSession.drain();
        assertEquals(month(2), spinnerText(activity));
        assertEquals(monthLength(2), daysShown(activity));

        // built again, as when the device is turned, the screen keeps one calendar tab
        ActivityController<WangxiaoActivity> turned = Robolectric.buildActivity(WangxiaoActivity.class).setup();
        SchoolSession.drain();
        turned.recreate();
        SchoolSession.drain();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutNetworkNothingIsAskedAndTheScreenSaysSo() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen must toast and send no request, so the grid's adapter
        // stays empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        WangxiaoActivity activity = startSchool();
        assertEquals(context.getString(R.string.unable_connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals(0, cells(activity).size()); // no month was asked for, none drawn
    }

    @Test
    public void tappingADayListsItsLessons() {
        WangxiaoActivity activity = startSchool();
        GridView grid = activity.findViewById(R.id.gv_view);
        // Finds today's cell by its day text. Blank cells cannot match, and -1 would remain only
        // if today were not shown.
        int todayCell = -1;
        List<String[]> cells = cells(activity);
        for (int i = 0; i < cells.size(); i++) {
            if (cells.get(i)[0].equals(String.valueOf(Calendar.getInstance().get(Calendar.DATE)))) {
                todayCell = i;
            }
        }
        // Tapping the day text of a cell with lessons starts ClassListActivity with that day's
        // date as the "data" extra.
        grid.getAdapter().getView(todayCell, null, grid).findViewById(R.id.tv_text_day).performClick();
        ClassListActivity list = next(activity, ClassListActivity.class);
        assertEquals(day(0), list.getIntent().getStringExtra("data"));
        List<View> rows = rows(list);
        // The message carries the latest toast, so a failed server reply is visible when the count
        // is wrong.
        assertEquals("toast: " + ShadowToast.getTextOfLatestToast(), 2, rows.size());
        // sorted by start time: 15:00 (in class) then 19:00 (not started)
        assertEquals("第1讲 全等三角形", text(rows.get(0), R.id.class_item_title));
        assertEquals("In class", text(rows.get(0), R.id.class_item_state));
        assertEquals("Enter", text(rows.get(0), R.id.class_item_enter));
        assertEquals("第2讲 压强", text(rows.get(1), R.id.class_item_title));
        assertEquals("Teacher: 周老师", text(rows.get(1), R.id.class_item_teacher));
        assertEquals("Not started", text(rows.get(1), R.id.class_item_state));

        // a day without lessons shows the empty list
        ClassListActivity empty = Robolectric.buildActivity(ClassListActivity.class,
                new Intent(context, ClassListActivity.class).putExtra("data", day(1))).setup().get();
        // A day with no lessons shows the placeholder instead of the list.
        SchoolSession.drain();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.class_list_tv_placeholder).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerview).getVisibility());
    }

    @Test
    public void lessonReplaysAndPlayingOne() {
        // Three days ago, so the lesson is over and its button reads Replay.
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class,
                new Intent(context, ClassListActivity.class).putExtra("data", day(-3))).setup().get();
        SchoolSession.drain();
        View row = rows(list).get(0);
        assertEquals("Replay", text(row, R.id.class_item_enter));
        row.findViewById(R.id.class_item_enter).performClick();
        ClassDetailsActivity details = next(list, ClassDetailsActivity.class);

        // Row 0 is the lesson header; rows 1 and 2 are its two recorded parts. 45'30'' is minutes
        // and seconds, and the size is shown in M with two decimals.
        List<View> rows = rows(details);
        assertEquals(3, rows.size());
        assertEquals("第1讲 力与运动", text(rows.get(0), R.id.class_item_title));
        assertEquals("第1讲 力与运动_1", text(rows.get(1), R.id.ys_repaly_title));
        assertEquals("Duration: 45'30''", text(rows.get(1), R.id.ys_repaly_time));
        assertEquals("Size: 150.00M", text(rows.get(1), R.id.ys_repaly_size));
        assertEquals("第1讲 力与运动_2", text(rows.get(2), R.id.ys_repaly_title));

        rows.get(2).findViewById(R.id.ys_repaly_play).performClick();
        VideoActivity video = next(details, VideoActivity.class);
        // Playing part 2 passes that part's URL as the playpath extra and its title to the video
        // screen.
        assertEquals("https://school.edu-cloud.example/replay/8001-2.mp4", video.getIntent().getStringExtra("playpath"));
        assertEquals("第1讲 力与运动_2", ((TextView) video.findViewById(R.id.ys_video_name)).getText().toString());
    }

    @Test
    public void changePasswordRefusesBadInputAndStoresTheNewOne() {
        WangxiaoActivity activity = startSchool();
        activity.findViewById(R.id.rb_wx_person).performClick();
        // Switching tabs commits a fragment through the main looper. Idling runs that commit so
        // the profile views exist before they are clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.ys_person_change_pwd).performClick();
        ChangePwdActivity change = next(activity, ChangePwdActivity.class);
        EditText first = change.findViewById(R.id.ed_person_newpwd);
        EditText second = change.findViewById(R.id.ed_person_newpwd2);
        View submit = change.findViewById(R.id.bt_person_submit);

        // Each refused submit is checked against the latest toast. The resets in between prove a
        // new toast appeared rather than an old one being read again.
        submit.performClick();
        assertEquals(context.getString(R.string.new_pwd_empty), ShadowToast.getTextOfLatestToast());
        first.setText("abc12"); // under 6 characters
        second.setText("abc12");
        ShadowToast.reset();
        submit.performClick();
        assertEquals(context.getString(R.string.new_pwd_empty), ShadowToast.getTextOfLatestToast());
        first.setText("newpass123");
        second.setText("newpass124");
        ShadowToast.reset();
        submit.performClick();
        assertEquals(context.getString(R.string.pwd_length), ShadowToast.getTextOfLatestToast());
        // The refused attempts left the old password working.
        assertEquals(0, SchoolSession.loginReply(context, "13900000001", "stu12345", 1).optInt("code"));

        second.setText("newpass123");
        submit.performClick();
        SchoolSession.drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.change_pwd_success),
                ((TextView) dialog.findViewById(com.daldatia.R.id.ys_tip_msg)).getText().toString());
        // After success the new password signs in and the old one is refused.
        assertEquals(0, SchoolSession.loginReply(context, "13900000001", "newpass123", 1).optInt("code"));
        assertTrue(SchoolSession.loginReply(context, "13900000001", "stu12345", 1).optInt("code") != 0);

        // OK on success closes every school screen
        dialog.findViewById(com.daldatia.R.id.ys_exit_ensure).performClick();
        // Confirming the success dialog finishes both the password screen and the main screen.
        assertTrue(change.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void profileAndLogoutCloseEveryScreenAndEndTheToken() {
        WangxiaoActivity activity = startSchool();
        activity.findViewById(R.id.rb_wx_person).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("张三", ((TextView) activity.findViewById(R.id.ys_person_name)).getText().toString());
        ClassListActivity list = Robolectric.buildActivity(ClassListActivity.class,
                new Intent(context, ClassListActivity.class).putExtra("data", day(0))).setup().get();
        SchoolSession.drain();

        // Logging out finishes every open school screen, including the ClassListActivity built on
        // its own above.
        activity.findViewById(R.id.ys_person_exit).performClick();
        SchoolSession.drain();
        assertTrue(activity.isFinishing());
        assertTrue(list.isFinishing());

        // the old token is refused with -40666: the screen tells so and closes
        WangxiaoActivity again = startSchool();
        // Config still holds the ended token. The server answers -40666, so the new screen shows
        // the kickout toast and finishes itself.
        assertEquals(context.getString(R.string.kickout), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }
}
