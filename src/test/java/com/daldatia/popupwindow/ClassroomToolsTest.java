package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.R;
import com.daldatia.ui.OneToManyActivity;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtcjni.RoomServer;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/**
 * The classroom tools of a 1-to-many room: the teacher enters through the classroom's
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
        h.teacherStartsClass(SERIAL, "t501", "teacher-201");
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

        // joined again after a lost connection, the box still holds its six tools once
        int joins = h.peer.all("onUserJoined").size();
        RoomServer.dropConnection(SERIAL, "teacher-201");
        RoomServer.reconnectDropped();
        RoomHarness.waitFor(() -> h.peer.all("onUserJoined").size() > joins, "the teacher back");
        RoomHarness.idle();
        RoomHarness.click(h.string(R.string.toolbox));
        assertEquals(6, ((GridView) RoomHarness.findId(R.id.gv_toolbox)).getAdapter().getCount());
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

    /** The count of the answer round as the teacher's statistics poll gets it from the room. */
    private JSONObject teacherGetsCount(String answerId) throws Exception {
        int before = h.peer.all("onPubMsg").size();
        h.peerEngine().pubMsg(answerId, "AnswerGetResult", "teacher-201", "", "", answerId, false, "{\"type\":\"getCount\"}");
        RoomHarness.waitFor(() -> h.peer.all("onPubMsg").size() > before, "the count");
        java.util.List<Object[]> all = h.peer.all("onPubMsg");
        return new JSONObject((String) all.get(all.size() - 1)[9]);
    }

    @Test
    public void studentPicksCommitsThenChangesTheAnswer() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "s501", "student-101", "李雷");
        h.peerJoins(SERIAL, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        h.peerEngine().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        RoomHarness.idle();
        // the teacher publishes A-D with B right
        String answerId = "answer_" + SERIAL + "-1";
        h.peerEngine().pubMsg(answerId, "Answer", "__all", "{\"answerId\":\"" + answerId + "\",\"options\":["
                + "{\"content\":\"A\",\"isRight\":false},{\"content\":\"B\",\"isRight\":true},"
                + "{\"content\":\"C\",\"isRight\":false},{\"content\":\"D\",\"isRight\":false}]}", "", "", true,
                "{\"write2DB\":true,\"type\":\"useCount\"}");
        RoomHarness.waitFor(() -> RoomHarness.findText(h.string(R.string.answer_commit)) != null, "the student's answer panel");
        // the student cannot close the panel
        assertNull(RoomHarness.findId(R.id.ys_anwser_close));

        RoomHarness.findText("B").performClick();
        RoomHarness.click(h.string(R.string.answer_commit));
        assertNotNull(RoomHarness.findText(h.string(R.string.answer_modify)));
        JSONObject count = teacherGetsCount(answerId);
        assertEquals(1, count.getInt("answerCount"));
        assertEquals(1, count.getJSONObject("values").getInt("B"));

        // the student changes B to C: the vote moves, the student is still counted once
        RoomHarness.click(h.string(R.string.answer_modify));
        RoomHarness.findText("C").performClick();
        RoomHarness.click(h.string(R.string.answer_commit));
        count = teacherGetsCount(answerId);
        assertEquals(1, count.getInt("answerCount"));
        assertEquals(0, count.getJSONObject("values").getInt("B"));
        assertEquals(1, count.getJSONObject("values").getInt("C"));
    }

    @Test
    public void responderIsWonByTheStudentWhoIsPutOnStage() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.pop_responder));
        // the winner is to speak: put on stage when the round ends
        RoomHarness.findId(R.id.ys_arc_speak).performClick();
        // Robolectric's choreographer moves the clock a frame on at each frame it runs, so idle()
        // would run the 10 s round to its end at once; paused, frames run only as the clock is moved
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        RoomHarness.findId(R.id.ys_arc_start).performClick();
        RoomHarness.idle();
        h.peer.awaitPub("Contest_v1");
        // the student presses, as the student's responder window sends it
        h.peerEngine().pubMsg("commit-1", "ContestCommit_v1", "__none", "", "student-101", "Contest", false,
                "{\"type\":\"sort\",\"modify\":0,\"actions\":{\"student-101\":\"李雷\"}}");
        RoomHarness.waitFor(() -> ((TextView) RoomHarness.findId(R.id.ys_arc_tv_center)).getText().toString()
                .startsWith(h.string(R.string.contesting) + "\n1 / "), "one student pressed");

        // the round lasts 10 s; then the first to press wins and is put on stage
        RoomHarness.later(11);
        JSONObject result = new JSONObject(h.peer.awaitPub("ContestResult_v1"));
        assertEquals("李雷", result.getString("nickName"));
        assertEquals("李雷", ((TextView) RoomHarness.findId(R.id.ys_arc_result)).getText().toString());
        RoomHarness.waitFor(() -> CHRoomInterface.getInstance().getUser("student-101").publishstate == 1, "the winner on stage");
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

    @Test
    public void coursewareListOpensADocumentAndDeletesOneAfterConfirming() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.course_lib));
        RoomHarness.waitFor(() -> RoomHarness.findText("Lesson.png") != null, "the room's document in the list");
        assertNotNull(RoomHarness.findText(h.string(R.string.whiteboard_name)));

        View row = (View) RoomHarness.findText("Lesson.png").getParent();
        row.findViewById(R.id.fl_action_type).performClick();
        RoomHarness.idle();
        RoomHarness.waitFor(() -> {
            for (Object[] a : h.peer.all("onPubMsg")) {
                if (((String) a[4]).contains("50101")) {
                    return true;
                }
            }
            return false;
        }, "the opened document shown to the student");

        // a deletion that the server refuses keeps the document, here and at the student's
        final int[] refused = new int[1];
        StubServer.route("/ClientAPI/delroomfile", ex -> {
            byte[] reply = "{\"code\":-1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
            refused[0]++;
        });
        try {
            row.findViewById(R.id.fl_delete).performClick();
            RoomHarness.waitFor(() -> RoomHarness.findId(R.id.bt_dialog_ensure) != null, "the delete confirmation");
            RoomHarness.findId(R.id.bt_dialog_ensure).performClick();
            RoomHarness.waitFor(() -> refused[0] == 1, "the refused deletion");
            SystemClock.sleep(500);
            RoomHarness.idle();
        } finally {
            StubServer.unroute("/ClientAPI/delroomfile");
        }
        assertNotNull(RoomHarness.findText("Lesson.png"));
        for (Object[] a : h.peer.all("onPubMsg")) {
            assertTrue(!"DocumentChange".equals(a[1]));
        }

        row.findViewById(R.id.fl_delete).performClick();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.bt_dialog_ensure) != null, "the delete confirmation");
        assertNotNull(RoomHarness.findText(h.string(R.string.notice_filedelete)));
        RoomHarness.findId(R.id.bt_dialog_ensure).performClick();
        h.peer.awaitPub("DocumentChange");
        RoomHarness.waitFor(() -> RoomHarness.findText("Lesson.png") == null, "the document gone from the list");
    }

    @Test
    public void videoPollingStartsPutsAStudentOnStageAndStops() throws Exception {
        teacherStartsClass();
        // more users than the room's seven video seats: polling becomes possible
        for (int i = 2; i <= 7; i++) {
            h.otherJoins(SERIAL, "student-10" + i, "学生" + i, RoomUser.ROLE_TYPE_STUDENT);
        }
        RoomHarness.click(h.string(R.string.polling));
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.edit_time) != null, "the polling window");
        EditText seconds = (EditText) RoomHarness.findId(R.id.edit_time);
        assertEquals("20", seconds.getText().toString());
        // an emptied field counts on from the interval set
        seconds.setText("");
        RoomHarness.findId(R.id.iv_arrow_right).performClick();
        assertEquals("21", seconds.getText().toString());
        // the interval is kept between 10 and 99 seconds
        seconds.setText("5");
        RoomHarness.findId(R.id.but_sure).performClick();
        h.peer.awaitPub("VideoPolling");
        assertEquals("10", seconds.getText().toString());
        // the first turn brings a waiting student on stage
        RoomHarness.waitFor(() -> {
            for (Object[] a : h.peer.all("onSetProperty")) {
                if (Integer.valueOf(1).equals(((java.util.Map<?, ?>) a[1]).get("publishstate"))) {
                    return true;
                }
            }
            return false;
        }, "a student put on stage by the polling");

        // a click on the polling icon while it runs stops it
        RoomHarness.click(h.string(R.string.polling));
        RoomHarness.waitFor(() -> h.peer.heardDel("VideoPolling"), "the polling stopped");
    }
}
