package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.R;
import com.daldatia.ui.OneToManyActivity;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The classroom tools of a 1-to-many room (issue 12): the teacher enters through the classroom's
 * start and uses the tools on the room screen; a student is in the same room on a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassroomToolsTest {
    private static final String SERIAL = "1726354801";
    private RoomHarness h;

    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        h.leave();
    }

    /** The teacher is in the room with a student and has started the class. */
    private void teacherStartsClass() {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t501", "teacher-201", "陈老师");
        assertTrue(h.room instanceof OneToManyActivity);
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");
    }

    /** Publishes as the student, the way the student's room screen does. */
    private void studentPubs(String name, String id, String to, String data, String assocMsgId, boolean save, String extend) {
        h.peerEngine().pubMsg(id, name, to, data, "", assocMsgId, save, extend);
        RoomHarness.idle();
    }

    @Test
    public void toolboxShowsTheTeachersTools() {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        for (int tool : new int[]{R.string.answer_panel, R.string.photo_upload, R.string.select_photo,
                R.string.timer, R.string.pop_responder, R.string.pop_dice}) {
            assertNotNull(h.string(tool), RoomHarness.findText(h.string(tool)));
        }
        // each tool closes the box once it is chosen
        RoomHarness.click(h.string(R.string.timer));
        assertNull(RoomHarness.findText(h.string(R.string.pop_responder)));
    }

    @Test
    public void diceOpensRollsForBothAndCloses() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.pop_dice));
        assertEquals(0, new JSONObject(h.peer.awaitPub("Dice")).getInt("state"));

        View dice = RoomHarness.findId(R.id.im_dice);
        assertNotNull("the teacher's dice window", dice);
        dice.performClick();
        JSONObject roll = null;
        for (int i = 0; roll == null; i++) {
            RoomHarness.idle();
            for (Object[] a : h.peer.all("onPubMsg")) {
                if ("Dice".equals(a[1]) && new JSONObject((String) a[4]).optInt("state") == 1) {
                    roll = new JSONObject((String) a[4]);
                }
            }
            assertTrue("no roll reached the student", i < 500);
            Thread.sleep(10);
        }
        int points = roll.getInt("iRand");
        assertTrue(points >= 1 && points <= 6);
        assertEquals("陈老师", roll.getString("nickname"));
        // the roll comes back to the teacher's window too: the roller's name shows above the dice
        RoomHarness.waitFor(() -> RoomHarness.findText("陈老师") != null
                && RoomHarness.findText("陈老师") != RoomHarness.findText(h.room.getWindow().getDecorView(), "陈老师"), "the roller's name on the dice");

        RoomHarness.findId(R.id.iv_close).performClick();
        RoomHarness.waitFor(() -> h.peer.heardDel("Dice"), "the dice closed for the student");
        assertNull(RoomHarness.findId(R.id.im_dice));
    }

    @Test
    public void quizIsPublishedAnsweredCountedAndEnded() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.answer_panel));
        JSONObject open = new JSONObject(h.peer.awaitPub("Answer"));
        assertEquals("occupyed", open.getString("status"));
        String answerId = open.getString("answerId");

        // the teacher marks B as the right answer and publishes
        RoomHarness.waitFor(() -> RoomHarness.findText("B") != null, "the options");
        RoomHarness.findText("B").performClick();
        RoomHarness.click(h.string(R.string.answer_release));
        RoomHarness.waitFor(() -> {
            for (Object[] a : h.peer.all("onPubMsg")) {
                if ("Answer".equals(a[1]) && ((String) a[4]).contains("options")) {
                    return true;
                }
            }
            return false;
        }, "the published options");
        String published = null;
        for (Object[] a : h.peer.all("onPubMsg")) {
            if ("Answer".equals(a[1]) && ((String) a[4]).contains("options")) {
                published = (String) a[4];
            }
        }
        JSONObject options = new JSONObject(published);
        assertEquals(answerId, options.getString("answerId"));
        assertEquals(4, options.getJSONArray("options").length());
        assertTrue(options.getJSONArray("options").getJSONObject(1).getBoolean("isRight"));
        assertTrue(!options.getJSONArray("options").getJSONObject(0).getBoolean("isRight"));

        // the student commits B, as the student's answer panel sends it
        studentPubs("AnswerCommit", answerId, "__none", "{\"selectOpts\":\"B\",\"nickname\":\"李雷\"}", answerId, false,
                "{\"modify\":0,\"write2DB\":true,\"type\":\"count\",\"actions\":{\"A\":0,\"B\":1,\"C\":0,\"D\":0}}");
        // the teacher's statistics poll (every 5 s) shows one answer, for B
        RoomHarness.later(5);
        final String one = "1" + h.string(R.string.answer_people);
        RoomHarness.waitFor(() -> RoomHarness.findText(h.string(R.string.answer_number) + 1) != null, "one answer counted");
        View rows = RoomHarness.findId(R.id.ys_answer_statistics_container);
        View rowB = ((ViewGroup) rows).getChildAt(1);
        assertEquals("B", ((TextView) rowB.findViewById(R.id.ys_answer_si_option)).getText().toString());
        assertEquals(one, ((TextView) rowB.findViewById(R.id.ys_answer_si_num)).getText().toString());

        RoomHarness.click(h.string(R.string.answer_end));
        RoomHarness.waitFor(() -> h.peer.heardDel("Answer"), "the answer closed for the student");
        // the deleted Answer closes the teacher's panel as well
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_answer_btn) == null, "the teacher's panel closed");
    }

    @Test
    public void timerIsSetStartedSeenByTheStudentAndClosed() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.timer));
        JSONObject first = new JSONObject(h.peer.awaitPub("timer"));
        assertEquals(300, first.getInt("time"));
        assertTrue(!first.getBoolean("isShow"));

        // one minute more, ten seconds less: 06:00 -> 05:50 is not reachable, so 06:59 after wrapping
        RoomHarness.findId(R.id.cb_arrow_top_miuntes).performClick();
        RoomHarness.findId(R.id.cb_arrow_bot_seconds).performClick();
        assertEquals("06", ((TextView) RoomHarness.findId(R.id.tv_time_minutes)).getText().toString());
        assertEquals("59", ((TextView) RoomHarness.findId(R.id.tv_time_seconds)).getText().toString());
        RoomHarness.findId(R.id.tv_timer_sure).performClick();
        RoomHarness.waitFor(() -> {
            for (Object[] a : h.peer.all("onPubMsg")) {
                if ("timer".equals(a[1]) && ((String) a[4]).contains("\"isShow\":true")) {
                    return true;
                }
            }
            return false;
        }, "the started timer");
        JSONObject started = null;
        for (Object[] a : h.peer.all("onPubMsg")) {
            if ("timer".equals(a[1])) {
                started = new JSONObject((String) a[4]);
            }
        }
        assertEquals(419, started.getInt("time"));
        assertTrue(started.getBoolean("isStatus"));
        // the teacher's own countdown runs
        RoomHarness.findId(R.id.ll_reset_start_stop);
        assertEquals(View.VISIBLE, RoomHarness.findId(R.id.ll_reset_start_stop).getVisibility());

        RoomHarness.findId(R.id.iv_timer_close).performClick();
        RoomHarness.waitFor(() -> h.peer.heardDel("timer"), "the timer closed for the student");
    }
}
