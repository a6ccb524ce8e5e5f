/*
 * Robolectric tests of the window folder, driven through RoomHarness with one peer in the room. In
 * the teacher test, a teacher with a student peer starts the class and opens an mp3 from the
 * course library. Each tap on the folder then toggles the mp3's window between GONE and VISIBLE,
 * and the peer must log a MoreWhiteboardGlobalState with hideAll true, then false. In the student
 * test, the folder is hidden, and the peer engine publishes as the teacher: ClassBegin, a
 * CreateMoreWB window, and two global states that hide the window and show it again.
 */
package com.daldatia;

import static com.daldatia.ClassroomTesting.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.popupwindow.RoomHarness;
import com.daldatia.view.CHWindowFolderView;
import com.ralvovo.viewUi.BaseMultiWhiteboard;

import gardavex.bean.RoomUser;

import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The window folder of a multi-whiteboard class room: the teacher's tap minimises every
 * open window and the student hears the hide-all; a second tap restores them. Students have no
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowFolderTest {
    /**
     * The same serial appears in the swfpath of the student test's file info.
     */
    private static final String SERIAL = "1726354808";
    private RoomHarness h;

    @Before
    public void setUp() {
        // A new harness for each test, left again in tearDown.
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        h.leave();
    }

    private static CHWindowFolderView folder(View root) {
        return find(root, CHWindowFolderView.class);
    }

    /** The last MoreWhiteboardGlobalState the student heard. */
    private JSONObject studentHeardState() {
        String data = null;
        // Each matching message overwrites data, so the last one the peer heard wins. The second
        // argument holds the message name and the fifth its JSON data.
        for (Object[] a : h.peer.all("onPubMsg")) {
            if ("MoreWhiteboardGlobalState".equals(a[1])) {
                data = (String) a[4];
            }
        }
        try {
            return data == null ? null : new JSONObject(data);
        } catch (org.json.JSONException e) {
            // Bad JSON fails the test rather than surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    private boolean studentHeardHideAll(boolean hideAll) {
        JSONObject state = studentHeardState();
        // optBoolean gives false when hideAll is missing, so a visibleToggle state with no hideAll
        // also passes a check for false.
        return state != null && "visibleToggle".equals(state.optString("type")) && state.optBoolean("hideAll") == hideAll;
    }

    @Test
    public void theTeachersFolderMinimisesAndRestoresTheWindowsForEveryone() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t508", "teacher-208", "陈老师");
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        CHWindowFolderView folder = folder(h.room.getWindow().getDecorView());
        assertNotNull("the folder is in the room's layout", folder);
        assertEquals(View.VISIBLE, folder.getVisibility());
        // The class must have begun before the course library opens a document, so the test waits
        // until the peer has ClassBegin.
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");

        RoomHarness.click(h.string(R.string.course_lib));
        RoomHarness.waitFor(() -> RoomHarness.findText("Listening.mp3") != null, "Listening.mp3 in the list");
        ((View) RoomHarness.findText("Listening.mp3").getParent()).findViewById(R.id.fl_action_type).performClick();
        RoomHarness.idle();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.rel_mp3) != null, "the mp3's window");
        View window = RoomHarness.findId(R.id.rel_mp3);
        // Climbs from the mp3 layout to its enclosing whiteboard window, the view whose visibility
        // the folder toggles.
        while (!(window instanceof BaseMultiWhiteboard)) {
            window = (View) window.getParent();
        }
        final View mp3Window = window;

        folder.performClick();
        RoomHarness.idle();
        // The hide is applied locally at once, so a plain assert is enough here. The peer's copy
        // arrives asynchronously, so it is waited for.
        assertEquals(View.GONE, mp3Window.getVisibility());
        RoomHarness.waitFor(() -> studentHeardHideAll(true), "the student hears the hide-all");

        folder.performClick();
        RoomHarness.idle();
        assertEquals(View.VISIBLE, mp3Window.getVisibility());
        RoomHarness.waitFor(() -> studentHeardHideAll(false), "the student hears the restore");
    }

    /** Publishes as the teacher's app would. */
    private void teacherPubs(String name, String id, String data) {
        // Sent to everyone but the sender, and saved, with the peer acting as the teacher. The
        // idle lets the student's screen process the message.
        h.peerEngine().pubMsg(id, name, "__allExceptSender", data, "", "", true, "");
        RoomHarness.idle();
    }

    /** The shown window of the student's screen with this instance id, or null. */
    private static BaseMultiWhiteboard window(View root, String instanceId) {
        return find(root, BaseMultiWhiteboard.class, window -> instanceId.equals(window.getWhiteInstanceId()));
    }

    @Test
    public void aStudentHasNoFolderAndSeesTheTeachersHideAll() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "s508", "student-101", "李雷");
        CHWindowFolderView folder = folder(h.room.getWindow().getDecorView());
        assertNotNull(folder);
        assertEquals(View.GONE, folder.getVisibility());

        h.peerJoins(SERIAL, "teacher-208", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        // The class is begun before the window is created, as in the teacher's app.
        teacherPubs("ClassBegin", "ClassBegin", "{\"recordchat\":true}");
        String instanceId = "docModule_50801";
        JSONObject fileInfo = new JSONObject().put("fileid", "50801").put("filename", "Listening.mp3")
                .put("filetype", "mp3").put("swfpath", "/roomfile/1726354808/50801.mp3").put("pagenum", 1);
        // The message id is CreateMoreWB_ followed by the instance id, and the window is later
        // found by that instance id.
        teacherPubs("CreateMoreWB", "CreateMoreWB_" + instanceId, new JSONObject().put("fileInfo", fileInfo)
                .put("type", "init").put("small", false).put("full", false).put("x", 0.1).put("y", 0.1)
                .put("width", 0.5).put("height", 0.5).put("instanceId", instanceId).toString());
        View decor = h.room.getWindow().getDecorView();
        RoomHarness.waitFor(() -> window(decor, instanceId) != null, "the teacher's window on the student's screen");
        BaseMultiWhiteboard window = window(decor, instanceId);
        assertEquals(View.VISIBLE, window.getVisibility());

        JSONObject state = new JSONObject().put("type", "visibleToggle").put("instanceId", instanceId)
                .put("sort", new org.json.JSONArray().put(instanceId));
        // put changes state in place, so the second publish reuses type, instanceId and sort and
        // only flips hideAll from true to false.
        teacherPubs("MoreWhiteboardGlobalState", "MoreWhiteboardGlobalState", state.put("hideAll", true).toString());
        RoomHarness.waitFor(() -> window.getVisibility() == View.GONE, "the window hidden");
        teacherPubs("MoreWhiteboardGlobalState", "MoreWhiteboardGlobalState", state.put("hideAll", false).toString());
        RoomHarness.waitFor(() -> window.getVisibility() == View.VISIBLE, "the window shown again");
    }
}
