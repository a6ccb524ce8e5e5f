/*
 * Puts this app in a room as a student, with two BoardPeers beside it, a teacher and a classmate,
 * and drives the small blackboard through the teacher's messages. The screen delegate takes the
 * classroom screen's place, routing smallBlackBoardState and showUserSmallBlackBoard publishes and
 * the smallBlackBoardState delete from WBSession's notifications into BlackboardManager. The board
 * view lives in the classroom's whiteboard area, where blackboard() finds it, and the asserts
 * follow the manager's state and that view's labels. The second test rejoins as a teacher and
 * writes on the handed-out board.
 */
package com.ralvovo;

import android.view.View;
import android.widget.TextView;

import com.gardavex.whiteboardsdk.BoardPeer;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.NoticeManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.BlackboardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ralvovo.Classroom.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The small blackboard on a student's screen: the teacher hands it out, the student writes on it,
 * the teacher collects the boards and shows one student's board.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallBlackboardTest {
    /** Room 1726354804 of the room server's data (student password s504). */
    private static final String ROOM = "1726354804";
    private Classroom student;
    private BoardPeer teacher;
    private BoardPeer classmate;
    /**
     * Notification args are read by position: the message name at index 1, its data at 4, and the
     * values at 6 and 5 passed on as they stand.
     */
    private final NoticeManager.NotificationCenterDelegate screen = new NoticeManager.NotificationCenterDelegate() {
        // what the classroom screen does with the blackboard messages WBSession passes on
        @Override
        public void didReceivedNotification(int id, Object... args) {
            String name = (String) args[1];
            if (id == WBSession.onRemoteMsg) {
                // Converts the message's data into a JSONObject for the manager.
                JSONObject data = com.quabetra.utils.Tools.objectToJsonObject(args[4]);
                if ("smallBlackBoardState".equals(name)) {
                    BlackboardManager.getInstance().acceptSmallBlackBoardState(data, (String) args[6], (Boolean) args[5]);
                } else if ("showUserSmallBlackBoard".equals(name)) {
                    BlackboardManager.getInstance().acceptShowUserSmallBlackBoard(data);
                }
            } else if (id == WBSession.onRemoteDelMsg && "smallBlackBoardState".equals(name)) {
                BlackboardManager.getInstance().acceptDelCreateSmallBlackBoard();
            }
        }
    };

    @Before
    public void join() {
        student = Classroom.join(ROOM, 2, "s504", "student-1");
        // The manager adds its blackboard view into this whiteboard area.
        BlackboardManager.getInstance().setWhiteBoardView(student.activity, student.whiteboard);
        // One observer for both publishes and deletes; leave() removes it again.
        NoticeManager.getInstance().addObserver(screen, WBSession.onRemoteMsg, WBSession.onRemoteDelMsg);
        // The third argument is the role, 0 for the teacher and 2 for a student, as in
        // Classroom.join.
        teacher = new BoardPeer(ROOM, "teacher-1", 0);
        classmate = new BoardPeer(ROOM, "student-2", 2);
        idle();
    }

    @After
    public void leave() {
        // The observer is removed and the manager reset before the peers and the classroom leave.
        NoticeManager.getInstance().removeObserver(screen);
        BlackboardManager.getInstance().resetInstance();
        teacher.engine.leaveChannel();
        classmate.engine.leaveChannel();
        student.leave();
    }

    /**
     * The first BlackboardView in the whiteboard area, or null when there is none.
     */
    private BlackboardView blackboard() {
        for (int i = 0; i < student.whiteboard.getChildCount(); i++) {
            if (student.whiteboard.getChildAt(i) instanceof BlackboardView) {
                return (BlackboardView) student.whiteboard.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The callers use the message name as its id too; idle() runs the delivery and the screen's
     * handling before the test looks.
     */
    private void teacherSends(String name, String id, String data) {
        teacher.engine.pubMsg(id, name, "__all", data, "", "", true, "");
        idle();
    }

    @Test
    public void handedOutWrittenOnCollectedAndShown() throws Exception {
        // State 2 hands the board out, centred at 0.5, 0.5 with scale 1.
        teacherSends("smallBlackBoardState", "smallBlackBoardState", "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1,\"imageUrl\":\"\"}");
        BlackboardView board = blackboard();
        assertNotNull(board);
        assertEquals(BlackboardState.DISPENSE, BlackboardManager.getInstance().getBlackboardState());
        assertEquals(student.activity.getString(R.string.ys_distribution_stage),
                ((TextView) board.findViewById(R.id.tv_bb_moment)).getText().toString());

        // the student writes on the blackboard; the teacher gets the stroke for that board
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.markerPen);
        PaintPad pad = com.gardavex.whiteboardsdk.BoardTestSupport.pad(board);
        // The stroke needs a pad that has been laid out with a width.
        Classroom.waitFor(() -> pad.getWidth() > 0);
        com.gardavex.whiteboardsdk.BoardTestSupport.stroke(pad, new float[]{40, 40}, new float[]{60, 50}, new float[]{90, 70}, new float[]{120, 80});
        BoardPeer.Msg stroke = teacher.lastPub("SharpsChange");
        assertNotNull(stroke);
        assertEquals("small-black-board", stroke.json().getString("whiteboardID"));
        // The stroke goes out under the blackboard's whiteboardID, with virtualWbId naming the
        // student whose board it is.
        assertEquals("student-1", stroke.json().getString("virtualWbId"));

        // collected, then the teacher shows a classmate's board to everyone
        teacherSends("smallBlackBoardState", "smallBlackBoardState", "{\"state\":3}");
        assertEquals(BlackboardState.RECYCLE, BlackboardManager.getInstance().getBlackboardState());
        assertEquals(student.activity.getString(R.string.ys_evaluation),
                ((TextView) board.findViewById(R.id.tv_bb_moment)).getText().toString());
        teacherSends("showUserSmallBlackBoard", "showUserSmallBlackBoard", "{\"peerId\":\"student-2\",\"imageUrl\":\"\"}");
        // The shown board is labelled with the peerId from the message.
        assertEquals("student-2", ((TextView) board.findViewById(R.id.tv_bb_user)).getText().toString());

        // closing it takes the blackboard away
        teacher.engine.delMsg("smallBlackBoardState", "smallBlackBoardState", "__all", "");
        idle();
        assertNull(blackboard());
        assertEquals(BlackboardState.NONE, BlackboardManager.getInstance().getBlackboardState());
    }

    @Test
    public void aTeacherOnThePhoneWritesOnTheHandedOutBoard() throws Exception {
        // Replaces the student classroom from join() with a teacher's one; leave() then closes
        // this one.
        student.leave();
        student = Classroom.join(ROOM, 0, "t504", "teacher-2");
        // The new activity's whiteboard area has to be given to the manager again.
        BlackboardManager.getInstance().setWhiteBoardView(student.activity, student.whiteboard);
        teacherSends("smallBlackBoardState", "smallBlackBoardState", "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1,\"imageUrl\":\"\"}");
        BlackboardView board = blackboard();
        assertNotNull(board);
        MultiWhiteboardManager.getInstance().setToolsType(ToolsType.markerPen);
        PaintPad pad = com.gardavex.whiteboardsdk.BoardTestSupport.pad(board);
        Classroom.waitFor(() -> pad.getWidth() > 0);
        // touched through the board, which hands the touches on to its pad
        int[] boardAt = new int[2];
        int[] padAt = new int[2];
        board.getLocationInWindow(boardAt);
        pad.getLocationInWindow(padAt);
        float x = padAt[0] - boardAt[0];
        float y = padAt[1] - boardAt[1];
        com.gardavex.whiteboardsdk.BoardTestSupport.stroke(board, new float[]{x + 40, y + 40}, new float[]{x + 60, y + 50}, new float[]{x + 90, y + 70});
        // Read on the classmate's side, which gets the publish from this app.
        BoardPeer.Msg stroke = classmate.lastPub("SharpsChange");
        assertNotNull("the teacher's stroke", stroke);
        assertEquals("small-black-board", stroke.json().getString("whiteboardID"));
    }
}
