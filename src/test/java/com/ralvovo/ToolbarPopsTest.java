/*
 * Works the tool bar as the teacher would: a click on a tool button opens its popup, a choice in
 * that popup sets the tool, and a drag on the default board's pad draws. Each step is checked
 * twice, on the last shape the pad shows and in the last SharpsChange publish the student peer
 * receives. popup() searches the newest popup window each time, so each lookup depends on the
 * click made before it.
 */
package com.ralvovo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gardavex.whiteboardsdk.BoardPeer;
import com.gardavex.whiteboardsdk.BoardTestSupport;
import com.gardavex.whiteboardsdk.model.TL_PadAction;
import com.gardavex.whiteboardsdk.model.ToolsType;
import com.gardavex.whiteboardsdk.widget.PaintPad;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.paintview.ColorSelectorView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ralvovo.Classroom.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tool bar's pen, shape, eraser and text tools: what the teacher picks in their popups is what
 * the board draws and what the student gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolbarPopsTest {
    /** Room 1726354805 of the room server's data (teacher password t505). */
    private static final String ROOM = "1726354805";
    private Classroom teacher;
    private BoardPeer student;
    private PaintPad pad;

    @Before
    public void join() {
        teacher = Classroom.join(ROOM, 0, "t505", "teacher-1");
        student = new BoardPeer(ROOM, "student-1");
        // The board area's first child is the default board, whose pad every drag below draws on.
        BaseMultiWhiteboard board = (BaseMultiWhiteboard) teacher.whiteboard.getChildAt(0);
        assertEquals("default", board.getWhiteInstanceId());
        pad = BoardTestSupport.pad(board);
        // the default board is ready once its blank page is shown at its size
        Classroom.waitFor(() -> "0".equals(board.getBaseFileID()) && pad.getWidth() > 0);
    }

    @After
    public void leave() {
        student.engine.leaveChannel();
        teacher.leave();
    }

    /**
     * Asserts the newest popup is showing and finds the view inside it; a content view that has
     * not been laid out is first measured without bounds and laid out at that size, so the views
     * in it get a width.
     */
    private View popup(int id) {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(teacher.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        if (content.getWidth() == 0) {
            // the host lays out no popup window: give the popup its natural size
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(spec, spec);
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        return content.findViewById(id);
    }

    /**
     * The last shape the pad shows; fails when it shows none.
     */
    private TL_PadAction drawn() {
        List<TL_PadAction> shown = BoardTestSupport.shown(pad);
        return shown.get(shown.size() - 1);
    }

    /**
     * The inner data object of the student's newest SharpsChange publish, where className and the
     * shape's own data sit.
     */
    private JSONObject sent() throws Exception {
        return student.lastPub("SharpsChange").json().getJSONObject("data");
    }

    private void drag() {
        // Four points, more than the two below which a pen path is not sent.
        BoardTestSupport.stroke(pad, new float[]{60, 60}, new float[]{90, 80}, new float[]{140, 120}, new float[]{200, 150});
    }

    @Test
    public void thePopsChooseWhatIsDrawn() throws Exception {
        // pen popup: a line in the palette's third colour
        teacher.drawView.findViewById(R.id.cb_draw_pen).performClick();
        // The pen popup's line choice.
        popup(R.id.iv_frame_line).performClick();
        ColorSelectorView colors = (ColorSelectorView) popup(R.id.pen_color_select);
        // The palette is eight equal cells across; x at 2.5 cells is the middle of the third cell
        // and y at half a cell width sits near the top, so a 400-wide palette gets its tap at 125,
        // 25.
        float cell = colors.getWidth() / 8f;
        long t = SystemClock.uptimeMillis();
        colors.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell * 2.5f, cell / 2, 0));
        colors.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, cell * 2.5f, cell / 2, 0));
        drag();
        assertEquals(ToolsType.line, drawn().nActionMode);
        // Index 2 of Config.mColor is the third palette colour.
        assertEquals(android.graphics.Color.parseColor(com.gardavex.whiteboardsdk.Config.mColor[2]), drawn().nPenColor);
        assertEquals("Line", sent().getString("className"));

        // shape popup: a filled rectangle
        teacher.drawView.findViewById(R.id.cb_draw_form).performClick();
        popup(R.id.iv_frame_solie_rectangle).performClick();
        drag();
        assertEquals(ToolsType.rectangle_solid, drawn().nActionMode);
        assertEquals("Rectangle", sent().getString("className"));
        // A solid rectangle is sent with a real fill colour.
        assertNotEquals("transparent", sent().getJSONObject("data").getString("fillColor"));

        // eraser
        teacher.drawView.findViewById(R.id.cb_draw_eraser).performClick();
        drag();
        assertEquals(ToolsType.eraser, drawn().nActionMode);
        assertEquals("ErasedLinePath", sent().getString("className"));

        // text: a tap opens the input line, and sending puts the text on the board
        teacher.drawView.findViewById(R.id.cb_draw_font).performClick();
        t = SystemClock.uptimeMillis();
        // A tap, down and up at the same point, with the text tool.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 100, 0));
        // Lets the text input popup show before popup() looks for it.
        idle();
        ((EditText) popup(R.id.et_white_input)).setText("Hello");
        popup(R.id.tv_white_input_send).performClick();
        idle();
        assertEquals(ToolsType.text, drawn().nActionMode);
        assertEquals("Hello", drawn().sText);
        assertEquals("Text", sent().getString("className"));
        assertEquals("Hello", sent().getJSONObject("data").getString("text"));
    }
}
