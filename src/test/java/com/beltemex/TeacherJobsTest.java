/*
 * Repeats the student's journeys for a teacher signed in with user type 2, reusing
 * StudentJobsTest's static helpers to build screens, drain requests and read rows. StubServer
 * starts once per class and is reset before each test, so a password change in one test doesn't
 * carry into the next.
 */
package com.beltemex;

import static com.beltemex.StudentJobsTest.day;
import static com.beltemex.StudentJobsTest.lessonsOn;
import static com.beltemex.StudentJobsTest.next;
import static com.beltemex.StudentJobsTest.rows;
import static com.beltemex.StudentJobsTest.startSchool;
import static com.beltemex.StudentJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.beltemex.activity.ChangePwdActivity;
import com.beltemex.activity.ClassDetailsActivity;
import com.beltemex.activity.ClassListActivity;
import com.beltemex.activity.WangxiaoActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The school screens' jobs for a teacher (周老师, id 6001, user type 2): the teacher endpoints
 * and the teacher's fields.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "en-w411dp-h891dp")
public class TeacherJobsTest {

    private Context context;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void signIn() {
        StubServer.reset();
        context = RuntimeEnvironment.getApplication();
        // User type 2 picks the teacher's sign-in, and Config then holds the teacher's token and
        // fields for the screens below.
        SchoolSession.login(context, "13700000001", "tea12345", 2);
    }

    @Test
    public void calendarLessonsAndReplaysOfATeacher() {
        WangxiaoActivity activity = startSchool();
        // Today's calendar cell shows two lessons for this teacher too.
        assertEquals("2 lesson(s)", lessonsOn(activity, Calendar.getInstance().get(Calendar.DATE)));

        ClassListActivity today = Robolectric.buildActivity(ClassListActivity.class,
                new Intent(context, ClassListActivity.class).putExtra("data", day(0))).setup().get();
        SchoolSession.drain();
        List<View> rows = rows(today);
        assertEquals(2, rows.size());
        // Rows are in start-time order, so the running lesson comes first and the later one
        // second.
        assertEquals("In class", text(rows.get(0), R.id.class_item_state));
        assertEquals("Not started", text(rows.get(1), R.id.class_item_state));
        // The teacher line on the second row names the signed-in teacher.
        assertEquals("Teacher: 周老师", text(rows.get(1), R.id.class_item_teacher));

        ClassListActivity past = Robolectric.buildActivity(ClassListActivity.class,
                new Intent(context, ClassListActivity.class).putExtra("data", day(-3))).setup().get();
        SchoolSession.drain();
        View row = rows(past).get(0);
        // A past lesson reads Finished, and its enter button still opens its replay parts.
        assertEquals("Finished", text(row, R.id.class_item_state));
        row.findViewById(R.id.class_item_enter).performClick();
        ClassDetailsActivity details = next(past, ClassDetailsActivity.class);
        List<View> parts = rows(details);
        assertEquals(3, parts.size());
        assertEquals("第1讲 力与运动_2", text(parts.get(2), R.id.ys_repaly_title));
        // Part 2's size is shown in M with two decimals.
        assertEquals("Size: 40.00M", text(parts.get(2), R.id.ys_repaly_size));
    }

    @Test
    public void teacherChangesPassword() {
        // Built with no intent, so the screen works only from the Config filled in signIn.
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.ed_person_newpwd)).setText("teach9876");
        ((EditText) change.findViewById(R.id.ed_person_newpwd2)).setText("teach9876");
        change.findViewById(R.id.bt_person_submit).performClick();
        SchoolSession.drain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Success shows a dialog, and after it the new password signs the teacher in.
        assertEquals(0, SchoolSession.loginReply(context, "13700000001", "teach9876", 2).optInt("code"));
    }
}
