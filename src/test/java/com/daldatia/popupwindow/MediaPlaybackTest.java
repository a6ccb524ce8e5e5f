package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.R;
import com.daldatia.ui.OneToManyActivity;

import gardavex.bean.RoomUser;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Course media in a 1-to-many room (issue 12): the teacher plays the room's mp3 and mp4 from the
 * courseware list, pauses, seeks and stops them; a student in the same room on a second engine
 * hears the media's state from the room's media server.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {
    private static final String SERIAL = "1726354806";
    private RoomHarness h;

    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        h.leave();
    }

    private void teacherStartsClass() {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t506", "teacher-206", "陈老师");
        assertTrue(h.room instanceof OneToManyActivity);
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");
    }

    /** Clicks the play/pause action of a file in the courseware list. */
    private void playFromList(String filename) {
        RoomHarness.click(h.string(R.string.course_lib));
        RoomHarness.waitFor(() -> RoomHarness.findText(filename) != null, filename + " in the list");
        View row = (View) RoomHarness.findText(filename).getParent();
        row.findViewById(R.id.fl_action_type).performClick();
        RoomHarness.idle();
    }

    /** The media states (0 start, 9 paused, 10 resumed, 4 stopped) the student has heard so far. */
    private String studentHeardStates() {
        StringBuilder states = new StringBuilder();
        for (Object[] a : h.peer.all("onInjectStreamStatus")) {
            states.append(states.length() == 0 ? "" : ",").append(a[4]);
        }
        return states.toString();
    }

    private long studentHeardPosition() {
        List<Object[]> all = h.peer.all("onInjectStreamPosition");
        return all.isEmpty() ? -1 : (Long) all.get(all.size() - 1)[4];
    }

    /** A finger put down on the seek bar at this fraction of its width and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        RoomHarness.idle();
    }

    @Test
    public void mp3PlaysFromTheCoursewareListPausesSeeksAndStops() throws Exception {
        teacherStartsClass();
        playFromList("Listening.mp3");
        h.peer.await("onInjectStreamStatus");
        JSONObject attrs = new JSONObject((String) h.peer.all("onInjectStreamStatus").get(0)[5]);
        assertEquals("Listening.mp3", attrs.getString("filename"));
        assertTrue(attrs.getString("url").endsWith("/roomfile/" + SERIAL + "/50601-1.mp3"));
        // the server read the mp3's length: 141 frames of 72 ms
        assertEquals(10152, attrs.getInt("duration"));

        // the teacher's mp3 controller shows and plays on with the clock
        View controller = RoomHarness.findId(R.id.ys_mp3_controller);
        assertNotNull("the teacher's mp3 controller", controller);
        TextView time = controller.findViewById(R.id.ys_mp3_time);
        assertEquals("Listening.mp3", ((TextView) controller.findViewById(R.id.ys_mp3_name)).getText().toString());
        RoomHarness.later(3);
        RoomHarness.idle();
        assertEquals("00:03 / 00:10 ", time.getText().toString());
        assertEquals(3000, studentHeardPosition());

        // pause: both hear it, and the time stands still
        controller.findViewById(R.id.iv_mp3_play).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9"), "the pause");
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("00:03 / 00:10 ", time.getText().toString());

        // seek to the middle
        SeekBar bar = controller.findViewById(R.id.ys_mp3_progress);
        drag(bar, 0.5f);
        RoomHarness.waitFor(() -> studentHeardPosition() == 5076, "the seek");
        assertEquals("00:05 / 00:10 ", time.getText().toString());
        assertEquals(50, bar.getProgress());

        // the courseware list's action on the playing mp3 plays it on
        playFromList("Listening.mp3");
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10"), "the play from the list");
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("00:07 / 00:10 ", time.getText().toString());

        // stop: the controller goes
        controller.findViewById(R.id.iv_mp3_close).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10,4"), "the stop");
        assertEquals(View.GONE, controller.getVisibility());
    }
}
