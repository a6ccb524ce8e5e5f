/*
 * Runs a teacher and a student through one shared room and checks that a marker stroke, its undo
 * and redo, a line from the student and a clear each show on the teacher's pad and reach the other
 * side. The kit singleton joins as the teacher and owns the board bound to an 800x600 view, while
 * a BoardPeer joins the same room as the student and records what it is sent. After each step
 * idle() runs the queued main-thread work before the pad or the peer's messages are checked.
 */
package com.gardavex.whiteboardsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.utils.BrushUtil;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.gardavex.whiteboardsdk.BoardTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Drawing on the whiteboard with a teacher (this app) and a student (a second engine) in one room.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardDrawingTest {
    private Activity activity;
    private WhiteBoardView boardView;
    private WhiteBoard board;
    private PaintPad pad;
    /**
     * The second engine in the room; its recorded publishes and deletes are what the test reads as
     * the student's side.
     */
    private BoardPeer student;

    @Before
    public void joinRoom() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        boardView = new WhiteBoardView(activity);
        boardView.setCandraw(true);
        root.addView(boardView, new FrameLayout.LayoutParams(800, 600));
        activity.setContentView(root, new ViewGroup.LayoutParams(800, 600));

        // The SDK is initialised and the teacher joins before the student peer connects and before
        // the board is created under the id "default", which is the whiteboardID the student's
        // line must carry to show here.
        GardaVexWhiteBoardKit.getInstance().initWhiteSDK(activity, "", new Observer());
        GardaVexWhiteBoardKit.getInstance().joinRoom("wb-draw", "Teacher", "teacher-1");
        student = new BoardPeer("wb-draw", "student-1");
        board = GardaVexWhiteBoardKit.getInstance().createWhiteBoard(activity, boardView, "default");
        // Lets the queued work of the join and board creation run, so that the pad exists inside
        // boardView before it is looked up.
        idle();
        pad = BoardTestSupport.pad(boardView);
        assertNotNull(pad);
    }

    @After
    public void leave() {
        GardaVexWhiteBoardKit.getInstance().leaveRoom();
        student.engine.leaveChannel();
        idle();
        // Destroyed only after idle() has run what the two leaves queued.
        GardaVexWhiteBoardKit.getInstance().destroyInstance();
    }

    @Test
    public void drawUndoRedoClearReachTheOtherBoard() throws Exception {
        board.setToolsType(ToolsType.markerPen);
        board.setToolsColor(Color.parseColor("#FF0000"));
        board.setToolsSize(10);
        // Four points drawn with the marker pen in red at width 10.
        BoardTestSupport.stroke(pad, new float[]{100, 100}, new float[]{150, 120}, new float[]{200, 160}, new float[]{260, 200});

        // the teacher's board shows the stroke, and the student gets it as a red pen line
        List<TL_PadAction> shown = BoardTestSupport.shown(pad);
        assertEquals(1, shown.size());
        assertEquals(ToolsType.markerPen, shown.get(0).nActionMode);
        // The student's newest SharpsChange message; decoding its JSON under its own id must give
        // back the same tool, colour and point count as the teacher's pad holds.
        BoardPeer.Msg drawn = student.lastPub("SharpsChange");
        assertNotNull(drawn);
        TL_PadAction got = BrushUtil.AssembleBrush(drawn.json(), drawn.id, false);
        assertEquals(ToolsType.markerPen, got.nActionMode);
        assertEquals(Color.parseColor("#FF0000"), got.nPenColor);
        assertEquals(shown.get(0).points.size(), got.points.size());

        // undo takes it off both boards; redo brings it back
        board.undoEvent();
        idle();
        assertEquals(0, BoardTestSupport.shown(pad).size());
        // Undo reaches the student as a delete of the stroke's message id, and the deleted data
        // still names the AddShapeAction it undoes.
        assertEquals(drawn.id, student.dels.get(student.dels.size() - 1).id);
        assertEquals("AddShapeAction", student.dels.get(student.dels.size() - 1).json().getString("actionName"));
        board.redoEvent();
        idle();
        assertEquals(1, BoardTestSupport.shown(pad).size());
        assertEquals("redoEvent", student.lastPub("SharpsChange").json().getString("eventType"));

        // a line from the student appears on the teacher's board
        TL_PadAction line = new TL_PadAction();
        // The id takes the form shapeId###_SharpsChange_<doc>_<page>, here doc "0" and page "1".
        line.id = "line1###_SharpsChange_0_1";
        line.nActionMode = ToolsType.line;
        line.nPenColor = Color.BLUE;
        line.nPenWidth = 4;
        line.whiteboardID = "default";
        line.fromID = "student-1";
        line.points.add(new android.graphics.PointF(10, 10));
        line.points.add(new android.graphics.PointF(300, 200));
        student.engine.pubMsg(line.id, "SharpsChange", "__all", BrushUtil.addAction(line, false).toString(),
                "", "DocumentFilePage_ShowPage", true, "");
        idle();
        // Two shapes: the redone marker stroke and the student's line.
        assertEquals(2, BoardTestSupport.shown(pad).size());

        // clear empties the page for everyone
        board.clearEvent();
        idle();
        assertEquals(0, BoardTestSupport.shown(pad).size());
        JSONObject clear = student.lastPub("SharpsChange").json();
        assertEquals("clearEvent", clear.getString("eventType"));

        // who joins later gets the page's history: the strokes and the clear
        BoardPeer late = new BoardPeer("wb-draw", "student-2");
        // Three entries: the redone stroke, the student's line and the clear, so the undo and the
        // redo add no entries of their own.
        assertEquals(3, late.pubs("SharpsChange").size());
        assertTrue(late.pubs("SharpsChange").get(0).inList);
        late.engine.leaveChannel();
    }

    /**
     * Every callback is empty; the kit only needs an observer to be initialised with.
     */
    static class Observer implements GardaVexWhiteBoardObserver {
        @Override public void onRoomJoined(String channelId, String userId) { }
        @Override public void onRoomRejoined(String channelId, String userId) { }
        @Override public void onRoomLeaved() { }
        @Override public void onError(int errorCode, String errMsg) { }
        @Override public void onConnectionStateChanged(int state) { }
        @Override public void onPubMsg(String msgId, String msgName, String fromId, String toId, String data, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData, boolean isEarlier) { }
        @Override public void onDelMsg(String msgId, String msgName, String fromId, String toId, String associatedUserId, String associatedMsgId, long ts, long seq, String extraData) { }
        @Override public void onInitFileFilish() { }
        @Override public void onAddDoc(ShareDoc doc) { }
        @Override public void onRemoveDoc(String fileId) { }
    }
}
