/*
 * Checks BrushUtil's two jobs without a room or a view: turning a TL_PadAction into a stroke
 * message and back, and keeping the per-document, per-page shape lists and redo lists that undo,
 * redo and clear edit. Actions come from shape(), all on document doc7 page 2, and roundTrip()
 * sends one through the text form of the message before decoding it. The third test works on a
 * single pair of page and redo tables in sequence, so each step sees what the one before left.
 */
package com.gardavex.whiteboardsdk.manage;

import android.graphics.Color;
import android.graphics.PointF;

import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.model.WB_Common;
import com.gardavex.whiteboardsdk.utils.BrushUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stroke messages (the JSON the beans give, as BrushUtil writes and reads it) and BrushUtil's
 * page and redo tables behind undo, redo and clear.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushRulesTest {
    /**
     * Suffix of every shape id, after the shape id and "###"; its doc7 and 2 match the nDocID and
     * nPage that shape() sets.
     */
    private static final String PAGE = "_SharpsChange_doc7_2";

    /**
     * xy holds x,y pairs; the loop runs only while a full pair remains, so an odd last value is
     * dropped and five values give two points.
     */
    private static TL_PadAction shape(String shapeId, ToolsType mode, int color, float... xy) {
        TL_PadAction a = new TL_PadAction();
        a.id = shapeId + "###" + PAGE;
        a.nActionMode = mode;
        a.nPenColor = color;
        a.nPenWidth = 6;
        a.whiteboardID = "default";
        a.fromID = "teacher-1";
        // A default; the undo test sets its own seqs to check ordering.
        a.seq = 1L;
        a.nDocID = "doc7";
        a.nPage = "2";
        // solid shapes are filled with the pen colour (the pad sets this for the solid tools)
        a.bIsFill = mode == ToolsType.rectangle_solid || mode == ToolsType.circle_solid;
        for (int i = 0; i + 1 < xy.length; i += 2) {
            a.points.add(new PointF(xy[i], xy[i + 1]));
        }
        return a;
    }

    /**
     * The message goes through toString() and a fresh JSONObject so the decoder sees only what the
     * text carries, and the action's own id is passed back as the one the message arrived under.
     */
    private static TL_PadAction roundTrip(TL_PadAction a) throws Exception {
        WB_Common<?> msg = BrushUtil.addAction(a, false);
        return BrushUtil.AssembleBrush(new JSONObject(msg.toString()), a.id, false);
    }

    @Test
    public void everyToolIsSentAndReadBackAsTheSameShape() throws Exception {
        ToolsType[] modes = {ToolsType.line, ToolsType.arrowLine, ToolsType.rectangle_hollow, ToolsType.rectangle_solid,
                ToolsType.circle_hollow, ToolsType.circle_solid};
        for (ToolsType mode : modes) {
            // Each shape tool gets two points, a colour, width 6 and doc7 page 2, and must come
            // back with all of them.
            TL_PadAction back = roundTrip(shape("s1", mode, Color.parseColor("#3366CC"), 10, 20, 300, 200));
            assertEquals(mode, back.nActionMode);
            assertEquals(Color.parseColor("#3366CC"), back.nPenColor);
            assertEquals(6, back.nPenWidth);
            assertEquals(2, back.points.size());
            assertEquals(300f, back.points.get(1).x, 0.001f);
            assertEquals("doc7", back.nDocID);
            assertEquals("2", back.nPage);
        }

        TL_PadAction pen = roundTrip(shape("p", ToolsType.markerPen, Color.RED, 1, 2, 3, 4, 5, 6));
        assertEquals(ToolsType.markerPen, pen.nActionMode);
        assertEquals(Color.RED, pen.nPenColor);
        // The pen carries three points; with two it would not be sent, as the next test shows.
        assertEquals(3, pen.points.size());
        // the highlighter goes out as rgba and comes back with alpha 0x50
        TL_PadAction nite = roundTrip(shape("n", ToolsType.nitePen, Color.rgb(10, 200, 30), 1, 2, 3, 4, 5, 6));
        assertEquals(ToolsType.nitePen, nite.nActionMode);
        // Only the alpha changes: red 10, green 200 and blue 30 come back as they went.
        assertEquals(Color.argb(0x50, 10, 200, 30), nite.nPenColor);
        TL_PadAction eraser = roundTrip(shape("e", ToolsType.eraser, Color.GREEN, 1, 2, 3, 4, 5, 6));
        assertEquals(ToolsType.eraser, eraser.nActionMode);
        // The eraser's colour does not travel: it is sent as green and read back as black.
        assertEquals(Color.BLACK, eraser.nPenColor);

        TL_PadAction text = shape("t", ToolsType.text, Color.BLUE, 40, 50);
        text.sText = "hello";
        text.nPenWidth = 24;
        TL_PadAction textBack = roundTrip(text);
        assertEquals("hello", textBack.sText);
        assertEquals(24, textBack.nPenWidth);
        assertEquals(40f, textBack.points.get(0).x, 0.001f);

        // the header the other boards route and store by
        JSONObject json = new JSONObject(BrushUtil.addAction(shape("s9", ToolsType.line, Color.RED, 0, 0, 1, 1), true).toString());
        assertEquals("shapeSaveEvent", json.getString("eventType"));
        assertEquals("AddShapeAction", json.getString("actionName"));
        assertEquals("s9", json.getString("shapeId"));
        assertEquals("default", json.getString("whiteboardID"));
        assertTrue(json.getBoolean("isBaseData"));
        assertEquals("Line", json.getJSONObject("data").getString("className"));
        // The pen colour is written as a hex string, so Color.RED becomes #FF0000.
        assertEquals("#FF0000", json.getJSONObject("data").getJSONObject("data").getString("color"));
    }

    @Test
    public void malformedStrokesAreNotSentOrRead() throws Exception {
        // a pen path of two points or less is not sent
        assertNull(BrushUtil.addAction(shape("p", ToolsType.markerPen, Color.RED, 1, 2, 3, 4), false));
        JSONObject good = new JSONObject(BrushUtil.addAction(shape("s1", ToolsType.line, Color.RED, 0, 0, 5, 5), false).toString());
        // The same valid message is refused under an id with no ### separator, and under one whose
        // doc part holds an extra underscore.
        assertNull(BrushUtil.AssembleBrush(good, "s1_SharpsChange_doc7_2", false));
        assertNull(BrushUtil.AssembleBrush(good, "s1###_SharpsChange_doc_7_2", false));
        // With the second entry of endCapShapes removed, the line is refused even under the right
        // id.
        good.getJSONObject("data").getJSONObject("data").getJSONArray("endCapShapes").remove(1);
        assertNull(BrushUtil.AssembleBrush(good, "s1###" + PAGE, false));
    }

    @Test
    public void undoRedoAndClearMoveShapesBetweenThePageAndTheRedoTable() {
        WhiteBoard board = new WhiteBoard("default");
        // Both tables map doc id to page to that page's list of actions, so the shapes land under
        // doc7, then 2.
        HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> page = new HashMap<>();
        HashMap<String, HashMap<String, ArrayList<TL_PadAction>>> redo = new HashMap<>();
        TL_PadAction first = shape("a", ToolsType.line, Color.RED, 0, 0, 1, 1);
        first.shapeId = "a";
        first.eventType = "shapeSaveEvent";
        first.seq = 5L;
        TL_PadAction second = shape("b", ToolsType.line, Color.RED, 0, 0, 1, 1);
        second.shapeId = "b";
        second.eventType = "shapeSaveEvent";
        second.fromID = "student-1";
        // b is added after a but has the lower seq, 3 against 5.
        second.seq = 3L;
        BrushUtil.AddDefaultMap(first, page, board);
        BrushUtil.AddDefaultMap(second, page, board);
        // The page's own list, so the asserts below see each later change made to it.
        ArrayList<TL_PadAction> shapes = page.get("doc7").get("2");
        // kept in seq order
        assertEquals("b", shapes.get(0).shapeId);

        // undo of "a" moves it to the redo table; redo's removeRedo takes it out again
        BrushUtil.undoEventBrush(board, "a", first.id, "undoEvent", "AddShapeAction", page, redo);
        assertEquals(1, shapes.size());
        assertEquals(first, redo.get("doc7").get("2").get(0));
        BrushUtil.removeRedo(first.id, redo, board);
        // removeRedo leaves the emptied list in place under its doc and page.
        assertTrue(redo.get("doc7").get("2").isEmpty());
        // a goes back on the page, which then holds b (seq 3) followed by a (seq 5).
        BrushUtil.AddDefaultMap(first, page, board);

        // a clear for one author packs only that author's shapes into a clear record
        String clearId = "clear_1###_SharpsChange_doc7_2";
        // A clear from teacher-1 aimed at author student-1: b, drawn by student-1, is packed into
        // one record, while a, drawn by teacher-1, stays, so the list holds a and then the record.
        BrushUtil.ClearEvent(board, clearId, false, "clearEvent", "ClearAction", "clear_1", 9, "teacher-1",
                "student-1", "default", page, redo);
        assertEquals(2, shapes.size());
        TL_PadAction record = shapes.get(1);
        assertEquals(BrushUtil.CLEARALL, record.eventType);
        assertEquals(1, record.mClearPaint.size());
        assertEquals("b", record.mClearPaint.get(0).shapeId);
        // the server's seq reaches a shape inside the record
        assertTrue(BrushUtil.updataDrawSeq(second.id, 7, page));
        assertEquals(Long.valueOf(7), second.seq);

        // undoing the clear brings the shape back and keeps the record for redo
        BrushUtil.ClearEvent(board, clearId, true, null, null, "clear_1", 1, "teacher-1", null, null, page, redo);
        assertEquals(2, shapes.size());
        assertFalse(BrushUtil.CLEARALL.equals(shapes.get(0).eventType) || BrushUtil.CLEARALL.equals(shapes.get(1).eventType));
        assertEquals(record, redo.get("doc7").get("2").get(0));

        // a new action on the page empties its redo list
        BrushUtil.clearRedo(clearId, redo);
        assertTrue(redo.get("doc7").get("2").isEmpty());
    }
}
