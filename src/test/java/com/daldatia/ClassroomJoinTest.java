/*
 * Drives the app's path into a class under Robolectric. A logged-in main screen's class row starts
 * EnterCourseActivity, which starts PermissionCheckActivity, whose last step starts
 * OneToManyActivity; the test takes each started intent with nextStarted and opens it with open
 * before the next one can appear. The second test checks what a screen that asked to join shows
 * for an unknown room and for join errors reported through RoomClient. setUp installs and resets
 * RoomApi before every test, and tearDown only has a room to leave when the first test reached the
 * room screen.
 */
package com.daldatia;

import static com.daldatia.ClassroomTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.daldatia.manage.RoomClient;
import com.daldatia.ui.OneToManyActivity;
import com.torroria.AppTesting;
import com.torroria.ScreensTesting;
import com.ralvovo.bean.RoomInfo;

import gardavex.room.CHRoomInterface;
import com.daldatia.ui.PermissionCheckActivity;
import com.torroria.myapplication.EnterCourseActivity;
import com.torroria.myapplication.MainActivity;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import stubserver.RoomApi;

/**
 * Joining a class from the app (EnterCourseActivity → RoomClient), the device check,
 * the room screen.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ClassroomJoinTest {

    /**
     * Set only once the room screen has been opened, so tearDown knows whether a joined room must
     * be left; it stays null in the error test because JUnit 4 builds a new instance for each test
     * method.
     */
    private ActivityController<OneToManyActivity> roomScreen;

    @Before
    public void setUp() {
        RoomApi.install();
        RoomApi.reset();
    }

    @After
    public void tearDown() {
        // The room is left before the screen is destroyed, and idle runs the work that leaving
        // posted, so the screen is not torn down while the leave is still pending.
        if (roomScreen != null) {
            CHRoomInterface.getInstance().leaveRoom();
            idle();
            roomScreen.pause().stop().destroy();
        }
    }

    @Test
    public void enteringTodaysClassRunsTheDeviceCheckThenOpensTheRoom() throws Exception {
        MainActivity main = ScreensTesting.loggedIn();
        ListView today = main.findViewById(com.torroria.R.id.curlist);
        // The list is filled asynchronously after login, so the test polls until both of today's
        // classes are listed; the row index 1 used next depends on that count of 2.
        waitUntil("today's classes", () -> today.getAdapter() != null && today.getAdapter().getCount() == 2);
        // today's second class (19:00) is on: its row enters the class
        today.getAdapter().getView(1, null, today).findViewById(com.torroria.R.id.list).performClick();
        // nextStarted hands back the next intent the app asked to start, and the class name check
        // proves the row's click led to the class screen.
        Intent enterIntent = nextStarted();
        assertEquals(EnterCourseActivity.class.getName(), enterIntent.getComponent().getClassName());
        // Opening the class screen starts its room lookup, and that lookup is what starts the
        // device check read next.
        open(enterIntent);

        Intent check = nextStarted();
        assertEquals(PermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        ActivityController<PermissionCheckActivity> wizard = open(check);
        PermissionCheckActivity a = wizard.get();
        TextView title = a.findViewById(R.id.tv_pc_title);
        TextView text = a.findViewById(R.id.tv_pc_text);
        Button next = a.findViewById(R.id.bt_pc_btn1);
        // The wizard uses one button for every step, and each click below moves it one step on;
        // the title shows which step is current.
        assertEquals(a.getString(R.string.pc_start), next.getText().toString());

        next.performClick(); // start: the speaker
        assertEquals(a.getString(R.string.pc_speaker_check), title.getText().toString());
        // CAMERA is never granted in this test, unlike in the room tests, so this step and the
        // microphone step both end up in the report as failures.
        next.performClick(); // "I can hear it": the camera, not granted on this device
        assertEquals(a.getString(R.string.pc_camera_check), title.getText().toString());
        next.performClick(); // continue: the microphone, not granted either
        assertEquals(a.getString(R.string.pc_mic_check), title.getText().toString());
        next.performClick(); // continue: the report
        assertEquals(a.getString(R.string.pc_device_report), title.getText().toString());
        String report = text.getText().toString();
        // Because camera and microphone were refused, the report opens with the error text while
        // still listing the speaker as normal and the other devices as abnormal.
        assertTrue(report, report.startsWith(a.getString(R.string.pc_error)));
        assertTrue(report, report.contains(a.getString(R.string.pc_speaker_normal)));
        assertTrue(report, report.contains(a.getString(R.string.pc_abnormal)));

        next.performClick(); // continue: into the room
        // The wizard is paused and stopped as a real switch to the next screen would do it, and
        // only then is the room intent taken.
        wizard.pause().stop();
        Intent room = nextStarted();
        assertEquals(OneToManyActivity.class.getName(), room.getComponent().getClassName());
        roomScreen = open(room);
        // Joining finishes asynchronously, so the test polls RoomSession.isInRoom rather than
        // asserting right away.
        waitUntil("the join", () -> com.daldatia.manage.RoomSession.isInRoom);
        assertEquals("1726354803", RoomInfo.getInstance().getSerial());
        // Role 2 is the role this app's room tests join students with, as the class row's user
        // here.
        assertEquals(2, CHRoomInterface.getInstance().getMySelf().role);
    }

    @Test
    public void theClassScreenShowsWhyARoomCannotBeEntered() throws Exception {
        // The login result is not needed, only its side effect of a logged-in app.
        ScreensTesting.loggedIn();
        // a room that the app's server does not know
        EnterCourseActivity enter = Robolectric.buildActivity(EnterCourseActivity.class,
                new Intent(app(), EnterCourseActivity.class).putExtra("roomId", "999")).setup().get();
        // For roomId "999" the server knows no room, so the class screen shows this toast and
        // finishes itself.
        assertEquals("课堂不存在", AppTesting.awaitToast());
        assertTrue(enter.isFinishing());

        // the classroom's answers, through the screen that asked to join (it stays registered)
        Map<String, Object> params = new HashMap<>();
        // These are the same join parameters the room tests send, and passing the finishing class
        // screen as host lets its registered callbacks show the answers as toasts.
        params.put("host", "api.roadofcloud.net");
        params.put("port", 443);
        params.put("serial", "1726354803");
        params.put("userrole", 2);
        params.put("nickname", "李雷");
        params.put("userid", "101");
        // A student with a wrong password gets the server's refusal, which is shown as the
        // error_4008 text.
        params.put("password", "wrong");
        RoomClient.getInstance().joinRoom(enter, params);
        assertEquals(app().getString(com.torroria.R.string.error_4008), AppTesting.awaitToast());

        // Role 0 with an empty password is the teacher case without a password, which is shown as
        // the error_4110 text.
        params.put("userrole", 0);
        params.put("password", "");
        RoomClient.getInstance().joinRoom(enter, params);
        assertEquals(app().getString(com.torroria.R.string.error_4110), AppTesting.awaitToast());
    }
}
