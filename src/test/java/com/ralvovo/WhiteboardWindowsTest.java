/*
 * Drives a teacher's multi-whiteboard session through the whole life of one document window,
 * checking both the teacher's view tree and the signalling messages a second peer receives. Setup
 * joins the teacher, turns on multi-whiteboard mode in the shared room settings string, connects
 * the student peer and publishes ClassBegin, and teardown disconnects both. The test creates and
 * opens the window through the MultiWhiteboardManager singleton and finds it among the whiteboard
 * container's children by instance id. It then clicks the window's buttons and drags its bar,
 * reading the student's latest MoreWhiteboardState message after each step. Each step calls idle()
 * so that work posted to the main looper has run before anything is asserted.
 */
package com.ralvovo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.BoardPeer;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.RoomControler;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gardavex.room.CHRoomInterface;

import static com.ralvovo.Classroom.idle;
import static com.ralvovo.Classroom.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The teacher's whiteboard windows in multi-whiteboard mode: a document opens in its own window,
 * which the teacher minimises, maximises, moves and closes; the student hears each change.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardWindowsTest {
    /** Room 1726354803 of the room server's data (teacher password t503), with its image document. */
    private static final String ROOM = "1726354803";
    private static final String DOC = "50301";
    /**
     * Instance id of the document's window: the created message's id and the student's last
     * deletion are both checked against CreateMoreWB_ followed by this value.
     */
    private static final String WINDOW = "docModule_" + DOC;
    private Classroom teacher;
    private BoardPeer student;

    @Before
    public void classBegins() {
        teacher = Classroom.join(ROOM, 0, "t503", "teacher-1");
        // The room's settings put the classroom in multi-whiteboard mode (flag 150 of
        // chairmancontrol), which the room server's data leaves off.
        RoomControler.chairmanControl = RoomControler.chairmanControl.substring(0, 150) + "1"
                + RoomControler.chairmanControl.substring(151);
        // The student peer joins the same room after the teacher, so it can record what the
        // teacher publishes from here on.
        student = new BoardPeer(ROOM, "student-1");
        // ClassBegin goes to every peer; idle() then runs whatever this posts on the main looper
        // before the test starts.
        CHRoomInterface.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, "", "");
        idle();
    }

    @After
    public void leave() {
        student.engine.leaveChannel();
        teacher.leave();
    }

    /**
     * Looks only at direct children of the teacher's whiteboard container and returns the first
     * BaseMultiWhiteboard with a matching instance id, or null when there is none; the close step
     * depends on that null.
     */
    private BaseMultiWhiteboard window(String instanceId) {
        for (int i = 0; i < teacher.whiteboard.getChildCount(); i++) {
            View v = teacher.whiteboard.getChildAt(i);
            if (v instanceof BaseMultiWhiteboard && instanceId.equals(((BaseMultiWhiteboard) v).getWhiteInstanceId())) {
                return (BaseMultiWhiteboard) v;
            }
        }
        return null;
    }

    /**
     * Gives the payload of the student's most recent MoreWhiteboardState message; when there is
     * none it fails with the names of every message the student did get plus the window's
     * visibility, so a missing broadcast shows what arrived instead.
     */
    private JSONObject lastState() throws Exception {
        BoardPeer.Msg m = student.lastPub("MoreWhiteboardState");
        if (m == null) {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (BoardPeer.Msg x : student.pubs) names.add(x.name);
            throw new AssertionError("no state; got " + names + " vis=" + window(WINDOW).getVisibility());
        }
        return m.json();
    }

    @Test
    public void windowsOpenMinimiseMaximiseMoveAndClose() throws Exception {
        MultiWhiteboardManager.getInstance().createWhiteBoard(WINDOW, DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, false, DOC);
        // The window exists only after idle() has let the manager's posted work add it to the
        // container.
        MultiWhiteboardManager.getInstance().openDoc(WINDOW, DOC, true);
        idle();
        BaseMultiWhiteboard window = window(WINDOW);
        assertNotNull(window);
        // the window shows the document once its first page has loaded
        waitFor(() -> DOC.equals(window.getBaseFileID()));
        // Creation is signalled to the student explicitly; its last CreateMoreWB message must
        // carry the window id and the document's fileid.
        window.SignalingCreateWB(WINDOW, true);
        idle();
        BoardPeer.Msg created = student.lastPub("CreateMoreWB");
        assertEquals("CreateMoreWB_" + WINDOW, created.id);
        assertEquals(DOC, created.json().getJSONObject("fileInfo").getString("fileid"));

        // Minimising hides the window as GONE and reports small as true.
        window.findViewById(R.id.iv_wb_min).performClick();
        idle();
        assertEquals(View.GONE, window.getVisibility());
        assertTrue(lastState().getBoolean("small"));

        // The manager restores the minimised window to VISIBLE before the maximise button is
        // clicked.
        MultiWhiteboardManager.getInstance().minOrResetWindow();
        idle();
        assertEquals(View.VISIBLE, window.getVisibility());
        window.findViewById(R.id.iv_wb_max).performClick();
        idle();
        // Maximised means the window's layout width equals the whole whiteboard container's width,
        // and full is reported as true.
        assertEquals(teacher.whiteboard.getWidth(), ((FrameLayout.LayoutParams) window.getLayoutParams()).width);
        assertTrue(lastState().getBoolean("full"));

        // a maximised window is restored from its page bar
        window.findViewById(R.id.page_iv_reset_max_window).performClick();
        idle();
        assertFalse(lastState().getBoolean("full"));
        // The left margin after restoring is the reference value, so the drag is detected by any
        // change to it.
        int left = ((FrameLayout.LayoutParams) window.getLayoutParams()).leftMargin;
        // the teacher drags the window by its title bar
        View bar = window.findViewById(R.id.wb_actionbar);
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and are 20 ms apart; the pointer goes from (20, 5) to
        // (80, 45) in the bar's coordinates, which is 60 px right and 40 px down.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 80, 45, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 80, 45, 0));
        // Uses waitFor rather than a single idle because the new margin may be applied by later
        // main-looper work.
        waitFor(() -> ((FrameLayout.LayoutParams) window.getLayoutParams()).leftMargin != left);
        assertEquals("drag", lastState().getString("type"));

        // Closing removes the window from the container, deletes the student's CreateMoreWB record
        // for it and drops it from the manager's list of open documents.
        window.findViewById(R.id.iv_wb_close).performClick();
        idle();
        assertEquals(null, window(WINDOW));
        assertEquals("CreateMoreWB_" + WINDOW, student.dels.get(student.dels.size() - 1).id);
        assertFalse(MultiWhiteboardManager.getInstance().getInListDocs().contains(WINDOW));
    }
}
