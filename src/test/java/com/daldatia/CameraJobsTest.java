package com.daldatia;

import static com.daldatia.ClassroomRoomTest.tileOf;
import static com.daldatia.ClassroomRoomTest.tool;
import static com.daldatia.ClassroomRoomTest.widget;
import static com.daldatia.ClassroomTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.RoomHarness;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.view.video.CHVideoView;
import com.daldatia.view.widget.CHIconWidget;
import com.daldatia.view.widget.CHWidget;

import gardavex.bean.RoomUser;
import gardavex.rtc.RtcEnginePlus;
import gardavex.rtc.RtcSurfaceViewRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The jobs that need the device's camera (the stand-in's front and back camera): switch
 * camera, mirror, edit local video.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CameraJobsTest {
    private RoomHarness h;
    private RoomParty other;

    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.leave();
        }
        h.leave();
    }

    /** The teacher joins the class room as the classroom's callers do (RoomClient) and opens its screen. */
    private OneToManyActivity teacherJoins(String serial, String password) {
        return (OneToManyActivity) h.enter(serial, 0, password, "teacher-201", "陈老师");
    }

    /** The colour of the next picture that renderer shows (the camera's frames come as the clock goes on). */
    private static int shown(RtcSurfaceViewRenderer renderer) {
        int[] colour = {0};
        boolean[] got = {false};
        renderer.addFrameListener(bitmap -> {
            colour[0] = bitmap.getPixel(0, 0);
            got[0] = true;
        }, 1f);
        long end = System.currentTimeMillis() + 15000;
        while (!got[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("no picture", got[0]);
        return colour[0];
    }

    /** The colour renderer shows once it is no longer old (frames on their way still show the old one). */
    private static int shownOtherThan(RtcSurfaceViewRenderer renderer, int old) {
        long end = System.currentTimeMillis() + 15000;
        int colour = shown(renderer);
        while (colour == old && System.currentTimeMillis() < end) {
            colour = shown(renderer);
        }
        return colour;
    }

    /** The teacher's own picture in the room, waiting for it. */
    private static CHVideoView ownTile(OneToManyActivity teacher) {
        ViewGroup tiles = teacher.findViewById(R.id.rel_students);
        CHVideoView[] own = new CHVideoView[1];
        waitUntil("the teacher's own picture", () -> (own[0] = tileOf(tiles, "teacher-201")) != null);
        return own[0];
    }

    /** Whether the media engine logged a line holding text (it logs each camera call it takes). */
    private static boolean engineLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gardavex_rtc_jni")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String label(View widget) {
        return ((TextView) widget.findViewById(R.id.ys_widget_tv)).getText().toString();
    }

    /** The last value of key that the other user was told of for user. */
    private Object toldOf(String user, String key) {
        Object value = null;
        for (Object[] set : other.all("onSetProperty")) {
            Map<?, ?> props = (Map<?, ?>) set[1];
            if (user.equals(((RoomUser) set[0]).peerId) && props.containsKey(key)) {
                value = props.get(key);
            }
        }
        return value;
    }

    @Test
    public void theTeacherSwitchesToTheBackCamera() {
        OneToManyActivity teacher = teacherJoins("1726354801", "t501");
        CHVideoView own = ownTile(teacher);
        int front = shown(own.mSurfaceView);
        assertTrue(RtcEnginePlus.getOpenedCameraInfos()[0].isFrontFacing);

        widget(teacher.findViewById(R.id.rc_room_controller), teacher.getString(R.string.switch_camera)).performClick();
        assertFalse(RtcEnginePlus.getOpenedCameraInfos()[0].isFrontFacing);
        assertNotEquals(front, shownOtherThan(own.mSurfaceView, front));
    }

    @Test
    public void theTeacherMirrorsItsPictureAndTheOthersAreTold() {
        // the room makes everyone see a user's picture as that user mirrors it
        OneToManyActivity teacher = teacherJoins("1726354881", "t881");
        other = new RoomParty(RoomHarness.HOST, "1726354881", "student-101", "李雷", 2);
        tap(teacher, R.id.v_class_begin);
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        CHVideoView own = ownTile(teacher);

        own.performClick();
        View mirror = tool(shadowOf(app()).getLatestPopupWindow().getContentView(), CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM);
        assertEquals(teacher.getString(R.string.transform), label(mirror));
        mirror.performClick();
        waitUntil("the student told", () -> Boolean.TRUE.equals(toldOf("teacher-201", "isVideoMirror")));

        // this device keeps the choice: the tools show it the next time, and undo it
        own.performClick();
        mirror = tool(shadowOf(app()).getLatestPopupWindow().getContentView(), CHWidget.TYPE_WIDGET_SWITCH_TRANSFORM);
        assertEquals(teacher.getString(R.string.no_transform), label(mirror));
        mirror.performClick();
        waitUntil("the student told", () -> Boolean.FALSE.equals(toldOf("teacher-201", "isVideoMirror")));
    }

    @Test
    public void inAnArtRoomTheTeacherEditsItsCameraPictureFullScreen() {
        OneToManyActivity teacher = teacherJoins("1726354882", "t882");
        CHVideoView own = ownTile(teacher);
        View bar = teacher.findViewById(R.id.rc_room_controller);
        assertNull(widget(bar, teacher.getString(R.string.switch_camera)));

        widget(bar, teacher.getString(R.string.edit_video)).performClick();
        idle();
        View editor = teacher.findViewById(R.id.edit_video_container);
        assertEquals(View.VISIBLE, editor.getVisibility());
        RtcSurfaceViewRenderer preview = editor.findViewById(R.id.sf_video);
        int front = shown(preview);

        // its tools: switch camera, flip left-right, flip upside down
        ViewGroup bottom = editor.findViewById(R.id.ll_ev_tools);
        List<View> tools = new ArrayList<>();
        for (int i = 0; i < bottom.getChildCount(); i++) {
            if (bottom.getChildAt(i) instanceof CHIconWidget) {
                tools.add(bottom.getChildAt(i));
            }
        }
        tools.get(0).performClick();
        assertNotEquals(front, shownOtherThan(preview, front));
        tools.get(1).performClick();
        assertTrue(engineLogged("setCameraFlipMode(), cameraId=default_source_id, horizontalFlip=true, verticalFlip=false"));
        tools.get(2).performClick();
        assertTrue(engineLogged("setCameraFlipMode(), cameraId=default_source_id, horizontalFlip=true, verticalFlip=true"));

        // a drag on the picture pulls its corner: the engine gets the move in parts of the picture
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1000, 500);
        touch(preview, MotionEvent.ACTION_DOWN, 250, 100);
        touch(preview, MotionEvent.ACTION_MOVE, 500, 200);
        // a finger on or past the picture's edge pulls nothing
        touch(preview, MotionEvent.ACTION_MOVE, 1000, 250);
        touch(preview, MotionEvent.ACTION_UP, 1000, 250);
        assertTrue(engineLogged("correctCameraKeystoning(), cameraId=default_source_id , (0.25, 0.2)->(0.5, 0.4)"));
        assertFalse(engineLogged("->(1.0"));
        editor.findViewById(R.id.tv_ev_reset).performClick();
        assertTrue(engineLogged("resetCameraKeystoning(), cameraId=default_source_id"));

        // done: back to the room, where the teacher's own picture plays again
        editor.findViewById(R.id.tv_ev_over).performClick();
        idle();
        assertEquals(View.GONE, editor.getVisibility());
        shown(own.mSurfaceView);
    }
}
