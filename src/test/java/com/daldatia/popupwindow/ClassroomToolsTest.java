package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.R;
import com.daldatia.ui.OneToManyActivity;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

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

    @Test
    public void toolboxShowsTheTeachersToolsAndTheDiceOpensForBoth() throws Exception {
        teacherStartsClass();
        RoomHarness.click(h.string(R.string.toolbox));
        for (int tool : new int[]{R.string.answer_panel, R.string.photo_upload, R.string.select_photo,
                R.string.timer, R.string.pop_responder, R.string.pop_dice}) {
            assertNotNull(h.string(tool), RoomHarness.findText(h.string(tool)));
        }
        RoomHarness.click(h.string(R.string.pop_dice));
        assertEquals(0, new JSONObject(h.peer.awaitPub("Dice")).getInt("state"));
        // the toolbox closed and the teacher's dice window is up
        assertNull(RoomHarness.findText(h.string(R.string.pop_responder)));
        assertNotNull(RoomHarness.windows().size() > 1 ? "dice" : null);
    }
}
