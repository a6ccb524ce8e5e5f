package com.daldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.popupwindow.RoomHarness;
import com.daldatia.view.CHWindowFolderView;
import com.ralvovo.viewUi.BaseMultiWhiteboard;

import gardavex.bean.RoomUser;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The window folder of a multi-whiteboard class room (issue 12): the teacher's tap minimises every
 * open window and the student hears the hide-all; a second tap restores them. Students have no
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowFolderTest {
    private static final String SERIAL = "1726354808";
    private RoomHarness h;

    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        h.leave();
    }

    private static CHWindowFolderView folder(View root) {
        if (root instanceof CHWindowFolderView) {
            return (CHWindowFolderView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CHWindowFolderView f = folder(((ViewGroup) root).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The last MoreWhiteboardGlobalState the student heard. */
    private JSONObject studentHeardState() {
        String data = null;
        for (Object[] a : h.peer.all("onPubMsg")) {
            if ("MoreWhiteboardGlobalState".equals(a[1])) {
                data = (String) a[4];
            }
        }
        try {
            return data == null ? null : new JSONObject(data);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private boolean studentHeardHideAll(boolean hideAll) {
        JSONObject state = studentHeardState();
        return state != null && "visibleToggle".equals(state.optString("type")) && state.optBoolean("hideAll") == hideAll;
    }

    @Test
    public void theTeachersFolderMinimisesAndRestoresTheWindowsForEveryone() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t508", "teacher-208", "陈老师");
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        CHWindowFolderView folder = folder(h.room.getWindow().getDecorView());
        assertNotNull("the folder is in the room's layout", folder);
        assertEquals(View.VISIBLE, folder.getVisibility());
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");

        RoomHarness.click(h.string(R.string.course_lib));
        RoomHarness.waitFor(() -> RoomHarness.findText("Listening.mp3") != null, "Listening.mp3 in the list");
        ((View) RoomHarness.findText("Listening.mp3").getParent()).findViewById(R.id.fl_action_type).performClick();
        RoomHarness.idle();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.rel_mp3) != null, "the mp3's window");
        View window = RoomHarness.findId(R.id.rel_mp3);
        while (!(window instanceof BaseMultiWhiteboard)) {
            window = (View) window.getParent();
        }
        final View mp3Window = window;

        folder.performClick();
        RoomHarness.idle();
        assertEquals(View.GONE, mp3Window.getVisibility());
        RoomHarness.waitFor(() -> studentHeardHideAll(true), "the student hears the hide-all");

        folder.performClick();
        RoomHarness.idle();
        assertEquals(View.VISIBLE, mp3Window.getVisibility());
        RoomHarness.waitFor(() -> studentHeardHideAll(false), "the student hears the restore");
    }

    @Test
    public void aStudentHasNoFolder() {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "s508", "student-101", "李雷");
        CHWindowFolderView folder = folder(h.room.getWindow().getDecorView());
        assertNotNull(folder);
        assertEquals(View.GONE, folder.getVisibility());
    }
}
