/*
 * Robolectric tests that enter a room as a student through RoomHarness, while teacher and
 * classmates are RoomParty engines in the same room. Parties act by publishing or deleting room
 * messages and setting user properties. Each test then uses waitUntil to poll the student's views,
 * the RoomSession flags and RoomServer's record of who hears whom. Every party is made through
 * party(), so tearDown makes them all leave before the harness does.
 */
package com.daldatia;

import static com.daldatia.ClassroomTesting.find;
import static com.daldatia.ClassroomTesting.idle;
import static com.daldatia.ClassroomTesting.touch;
import static com.daldatia.ClassroomTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldatia.manage.RoomSession;
import com.daldatia.popupwindow.RoomHarness;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.view.ChPopVideoView;
import com.daldatia.view.video.CHVideoView;
import com.ralvovo.viewUi.BlackboardView;

import gardavex.bean.RoomUser;
import gardavex.rtc.RtcSurfaceViewRenderer;
import gardavex.rtcjni.RoomServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowCanvas;

/**
 * Private voice and group rooms, screen share and the pop-out videos, in the class rooms
 * (one-to-many; the share also one-to-one). The app's user is a student; the teacher (whose
 * desktop client starts these) and the classmates are engines of their own on the room stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RoomExtrasTest {
    /**
     * The harness's own host, so parties join the same server as the student.
     */
    private static final String HOST = RoomHarness.HOST;
    private RoomHarness h;
    /**
     * Kept in join order; the first test reads the classmate as element 1.
     */
    private final List<RoomParty> parties = new ArrayList<>();

    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    @After
    public void tearDown() {
        // Parties leave first, then the student.
        for (RoomParty p : parties) {
            p.leave();
        }
        h.leave();
    }

    /**
     * Registers the party so tearDown makes it leave.
     */
    private RoomParty party(String serial, String peerId, String nickname, int role) {
        RoomParty p = new RoomParty(HOST, serial, peerId, nickname, role);
        parties.add(p);
        return p;
    }

    /**
     * The student enters; the teacher and a classmate join, the teacher begins the class and puts
     * itself and the classmate on stage. Returns the teacher.
     */
    private RoomParty classWithTeacherAndClassmate(String serial, String password) {
        // The student must be in first; the type check shows this serial opens the one-to-many
        // room.
        h.enter(serial, RoomUser.ROLE_TYPE_STUDENT, password, "student-101", "李雷");
        assertTrue(h.room instanceof OneToManyActivity);
        RoomParty teacher = party(serial, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        party(serial, "student-102", "韩梅梅", RoomUser.ROLE_TYPE_STUDENT);
        // The class has to begin before the publishstate settings below put users on stage.
        teacher.engine.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        // publishstate 1 puts a user on stage, which gives it a tile under rel_students.
        teacher.engine.setProperty("teacher-201", "__all", "{\"publishstate\":1}");
        teacher.engine.setProperty("student-102", "__all", "{\"publishstate\":1}");
        waitUntil("the two tiles", () -> tile("teacher-201") != null && tile("student-102") != null);
        return teacher;
    }

    /**
     * Searches the room anew on each call, so inside a wait it stays null until that peer's tile
     * exists.
     */
    private CHVideoView tile(String peerId) {
        return tileIn(h.room.findViewById(R.id.rel_students), peerId);
    }

    private static CHVideoView tileIn(View root, String peerId) {
        return find(root, CHVideoView.class, tile -> peerId.equals(tile.getPeerId()));
    }

    /**
     * True only while the tile's private-voice icon is visible.
     */
    private static boolean voiceIcon(CHVideoView tile) {
        return tile.findViewById(R.id.iv_private_voice_state).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aPrivateTalkShowsWhoIsInItAndSilencesTheOthers() {
        RoomParty teacher = classWithTeacherAndClassmate("1726354801", "s501");
        String serial = "1726354801";
        // Before any private talk the student hears the teacher.
        assertTrue(RoomServer.hears(serial, "student-101", "teacher-201"));

        // the teacher talks privately with the classmate: the student sees who, and hears neither
        teacher.engine.pubMsg("RoomPrivate", "RoomPrivate", "__all",
                "{\"roomPrivateId\":[\"teacher-201\",\"student-102\"]}", "", "", true, "");
        waitUntil("the private talk", () -> voiceIcon(tile("teacher-201")) && voiceIcon(tile("student-102")));
        assertFalse(RoomServer.hears(serial, "student-101", "teacher-201"));
        assertFalse(RoomServer.hears(serial, "student-101", "student-102"));
        teacher.engine.delMsg("RoomPrivate", "RoomPrivate", "__all", "");
        waitUntil("the talk over", () -> !voiceIcon(tile("teacher-201")) && !voiceIcon(tile("student-102")));
        assertTrue(RoomServer.hears(serial, "student-101", "teacher-201"));
        assertTrue(RoomServer.hears(serial, "student-101", "student-102"));

        // on the small blackboard the teacher calls the student (on stage): its board says so, it
        // hears the teacher only, and its camera goes to the teacher only
        RoomParty classmate = parties.get(1);
        // Puts the student on stage, so its camera is published; both parties must report it shown
        // before the call.
        teacher.engine.setProperty("student-101", "__all", "{\"publishstate\":1}");
        waitUntil("the student's camera", () -> cameraShown(teacher, "student-101") && cameraShown(classmate, "student-101"));
        teacher.engine.pubMsg("smallBlackBoardState", "smallBlackBoardState", "__all",
                "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1,\"imageUrl\":\"\"}", "", "", true, "");
        BlackboardView[] board = new BlackboardView[1];
        // The assignment inside the condition keeps the found board for the later steps.
        waitUntil("the small blackboard", () -> (board[0] = find(h.room.findViewById(R.id.whiteboard), BlackboardView.class)) != null);
        TextView state = board[0].findViewById(com.ralvovo.R.id.tv_bb_state);
        // This time the student is in the talk. Its board shows ys_private_chat, and it hears the
        // teacher but not the classmate. The teacher's tile shows no voice icon, and its camera
        // leaves the classmate.
        teacher.engine.pubMsg("RoomPrivate", "RoomPrivate", "__all",
                "{\"roomPrivateId\":[\"teacher-201\",\"student-101\"]}", "", "", true, "");
        String privateChat = h.app.getString(com.ralvovo.R.string.ys_private_chat);
        waitUntil("the call on the board", () -> privateChat.contentEquals(state.getText()));
        assertTrue(RoomServer.hears(serial, "student-101", "teacher-201"));
        assertFalse(RoomServer.hears(serial, "student-101", "student-102"));
        assertFalse(voiceIcon(tile("teacher-201")));
        waitUntil("the camera to the teacher only", () -> !cameraShown(classmate, "student-101"));
        assertTrue(cameraShown(teacher, "student-101"));

        teacher.engine.delMsg("RoomPrivate", "RoomPrivate", "__all", "");
        // Deleting the message clears the board's state text.
        waitUntil("the call over", () -> state.getText().length() == 0);
        assertTrue(RoomServer.hears(serial, "student-101", "student-102"));
        waitUntil("the camera to everyone", () -> cameraShown(classmate, "student-101") && cameraShown(teacher, "student-101"));
    }

    /** Whether the last the party heard of the user's camera stream (media type 3) is that it is published. */
    private static boolean cameraShown(RoomParty party, String peerId) {
        // Starts at 0, so a party with no event for this peer's camera reports false. The loop
        // keeps the last matching event: a[0] is the peer, a[1] the media type, a[4] the state.
        // Events with states 1 and then 0 give false.
        Object state = 0;
        for (Object[] a : party.all("onRemoteVideoStateChanged")) {
            if (peerId.equals(a[0]) && Integer.valueOf(3).equals(a[1])) {
                state = a[4];
            }
        }
        return Integer.valueOf(1).equals(state);
    }

    @Test
    public void aPrivateTalkKeepsNewVoicesOutAndEndsWhenTheTeacherLeaves() {
        RoomParty teacher = classWithTeacherAndClassmate("1726354803", "s503");
        String serial = "1726354803";
        RoomParty late = party(serial, "student-103", "王明", RoomUser.ROLE_TYPE_STUDENT);
        // Muted before going on stage, so unmuting later is the first time its voice could reach
        // the student.
        late.engine.muteLocalAudioStream(true);
        teacher.engine.pubMsg("RoomPrivate", "RoomPrivate", "__all",
                "{\"roomPrivateId\":[\"teacher-201\",\"student-101\"]}", "", "", true, "");
        // The student no longer hearing the classmate marks the call as started.
        waitUntil("the call", () -> !RoomServer.hears(serial, "student-101", "student-102"));

        // a student put on stage during the call starts to talk: the student does not hear it
        teacher.engine.setProperty("student-103", "__all", "{\"publishstate\":1}");
        waitUntil("its tile", () -> tile("student-103") != null);
        late.engine.muteLocalAudioStream(false);
        // Unmuting during the call must not let this voice through, while the teacher stays heard.
        waitUntil("its voice kept out", () -> !RoomServer.hears(serial, "student-101", "student-103"));
        assertTrue(RoomServer.hears(serial, "student-101", "teacher-201"));

        // the teacher drops out of the room: the call is over for the student
        teacher.leave();
        // Removed so tearDown does not make it leave a second time.
        parties.remove(teacher);
        waitUntil("everyone heard again", () -> RoomServer.hears(serial, "student-101", "student-102")
                && RoomServer.hears(serial, "student-101", "student-103"));
    }

    /**
     * Null when the badge is hidden, so callers tell a hidden badge from a shown one.
     */
    private static ImageView groupBadge(CHVideoView tile) {
        ImageView badge = tile.findViewById(R.id.iv_video_group_status);
        return badge.getVisibility() == View.VISIBLE ? badge : null;
    }

    /**
     * Robolectric's drawable shadow gives the resource the badge image was made from, so it can be
     * compared with R.mipmap ids; a hidden badge gives 0.
     */
    private static int badgeOf(CHVideoView tile) {
        ImageView badge = groupBadge(tile);
        return badge == null ? 0 : shadowOf(badge.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aGroupRoomShowsWhenItsTeacherDiscussesListensToTheLectureOrTalksPrivately() {
        RoomParty teacher = classWithTeacherAndClassmate("1726354871", "s571");
        CHVideoView teachers = tile("teacher-201");
        // the group discusses on its own: the group teacher's tile says so
        assertEquals(R.mipmap.icon_discuss, badgeOf(teachers));
        assertEquals(0, badgeOf(tile("student-102")));

        // the lecture of the parent room begins: everyone listens, the badge goes
        teacher.engine.pubMsg("ClientNotice_ParentRoomLecture", "ClientNotice_ParentRoomLecture", "__all", "{}", "", "", true, "");
        // Needs both the badge gone and the session flag set.
        waitUntil("the lecture", () -> badgeOf(teachers) == 0 && RoomSession.isParentRoomLecture);
        teacher.engine.delMsg("ClientNotice_ParentRoomLecture", "ClientNotice_ParentRoomLecture", "__all", "");
        waitUntil("back to the discussion", () -> badgeOf(teachers) == R.mipmap.icon_discuss);

        // the parent room's teacher talks privately with this group's teacher
        teacher.engine.pubMsg("ParentRoomChating", "ParentRoomChating", "__all",
                "{\"isChating\":true,\"childUserId\":\"teacher-201\"}", "", "", true, "");
        waitUntil("the private talk", () -> badgeOf(teachers) == R.mipmap.icon_priver_chat);
        teacher.engine.delMsg("ParentRoomChating", "ParentRoomChating", "__all", "");
        // Ending the talk is expected to leave no badge, not the discussion one.
        waitUntil("the talk over", () -> badgeOf(teachers) == 0);
    }

    @Test
    public void theStripOverASharedScreenShowsTheGroupBadgeAsTheRoomDoes() {
        RoomParty teacher = classWithTeacherAndClassmate("1726354871", "s571");
        ChPopVideoView strip = h.room.findViewById(R.id.pop_video);
        // The share is started on the server directly, not through the teacher's engine.
        RoomServer.shareScreen("1726354871", "teacher-201", "desktop");
        waitUntil("the teacher in the strip", () -> popped(strip).contains("teacher-201"));
        // The popped tile is a separate view inside the strip, looked up once it has appeared.
        CHVideoView popped = tileIn(strip, "teacher-201");

        teacher.engine.pubMsg("ClientNotice_ParentRoomLecture", "ClientNotice_ParentRoomLecture", "__all", "{}", "", "", true, "");
        waitUntil("the lecture", () -> RoomSession.isParentRoomLecture);
        // Both the room tile and the strip's copy must drop the badge.
        assertEquals(0, badgeOf(tile("teacher-201")));
        assertEquals(0, badgeOf(popped));
        teacher.engine.delMsg("ClientNotice_ParentRoomLecture", "ClientNotice_ParentRoomLecture", "__all", "");
        waitUntil("back to the discussion", () -> badgeOf(tile("teacher-201")) == R.mipmap.icon_discuss);
        assertEquals(R.mipmap.icon_discuss, badgeOf(popped));
    }

    /** The video tiles that the pop-out strip shows, by peer. */
    private static List<String> popped(ChPopVideoView strip) {
        List<String> peers = new ArrayList<>();
        collect(strip, peers);
        return peers;
    }

    /**
     * Recursion stops at a tile, so views nested inside it are not searched. isShown also needs
     * every ancestor visible.
     */
    private static void collect(View root, List<String> peers) {
        if (root instanceof CHVideoView) {
            if (root.isShown()) {
                peers.add(((CHVideoView) root).getPeerId());
            }
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), peers);
            }
        }
    }

    @Test
    public void aSharedScreenFillsTheRoomWithTheVideosPoppedOutOverIt() {
        RoomParty teacher = classWithTeacherAndClassmate("1726354802", "s502");
        ViewGroup screen = h.room.findViewById(R.id.video_container);
        ChPopVideoView strip = h.room.findViewById(R.id.pop_video);
        // The share container stays gone until a share begins.
        assertEquals(View.GONE, screen.getVisibility());

        // the teacher's desktop shares its screen
        RoomServer.shareScreen("1726354802", "teacher-201", "desktop");
        RtcSurfaceViewRenderer[] shown = new RtcSurfaceViewRenderer[1];
        // A width above zero means layout has run; picture() cannot make a bitmap of a zero-sized
        // view.
        waitUntil("the shared screen", () -> screen.isShown()
                && (shown[0] = find(screen, RtcSurfaceViewRenderer.class)) != null && shown[0].getWidth() > 0);
        // Rejects 0, meaning no rect drawn, as well as plain black.
        waitUntil("its picture", () -> picture(shown[0]) != Color.BLACK && picture(shown[0]) != 0);
        // While the share shows, the classmate's tile hides its surface.
        assertEquals(View.GONE, tile("student-102").mSurfaceView.getVisibility());
        // two fingers spread on it zoom it in
        View sharing = (View) shown[0].getParent();
        touch(sharing, MotionEvent.ACTION_DOWN, 20, 100);
        // The second pointer goes down at index 1, shifted into the action; the fingers start 200
        // px apart.
        touch(sharing, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 100, 220, 100);
        for (int step = 1; step <= 8; step++) {
            // The second finger moves out in 50 px steps, to a gap of 250, 300 … 600 px, three
            // times the start; the check below only needs a scale above 1.5.
            touch(sharing, MotionEvent.ACTION_MOVE, 20, 100, 220 + 50 * step, 100);
        }
        // The second finger lifts at its last point before the first finger's ACTION_UP.
        touch(sharing, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 100, 620, 100);
        touch(sharing, MotionEvent.ACTION_UP, 20, 100);
        assertTrue(String.valueOf(shown[0].getScaleX()), shown[0].getScaleX() > 1.5f);
        // the strip of videos is over the share, showing the teacher's video
        ViewGroup parent = (ViewGroup) strip.getParent();
        // A later child index in the same parent means the strip draws on top of the share.
        assertTrue(parent.indexOfChild(strip) > parent.indexOfChild(screen));
        assertTrue(strip.isShown());
        assertEquals(List.of("teacher-201"), popped(strip));

        // the student pops out everyone's video, then hides them
        ViewGroup controller = (ViewGroup) strip.getChildAt(0);
        controller.getChildAt(2).performClick();
        idle();
        assertTrue(popped(strip).containsAll(List.of("teacher-201", "student-102")));
        controller.getChildAt(0).performClick();
        idle();
        assertTrue(popped(strip).isEmpty());

        // the share ends: the room is back as it was
        RoomServer.stopScreenShare("1726354802", "teacher-201", "desktop");
        waitUntil("the share gone", () -> screen.getVisibility() == View.GONE && strip.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, tile("student-102").mSurfaceView.getVisibility());
        // Ending the share clears the session flag as well as the views.
        assertFalse(RoomSession.isShareScreen);
    }

    @Test
    public void aSharedScreenShowsInTheOneToOneRoomToo() {
        // This serial opens the one-to-one room, checked by the type below.
        h.enter("1726354805", RoomUser.ROLE_TYPE_STUDENT, "s505", "student-101", "李雷");
        assertTrue(h.room instanceof OneToOneActivity);
        RoomParty teacher = party("1726354805", "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        teacher.engine.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        teacher.engine.setProperty("teacher-201", "__all", "{\"publishstate\":1}");
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        ViewGroup screen = h.room.findViewById(R.id.video_container);
        ChPopVideoView strip = h.room.findViewById(R.id.pop_video);

        RoomServer.shareScreen("1726354805", "teacher-201", "desktop");
        RtcSurfaceViewRenderer[] shown = new RtcSurfaceViewRenderer[1];
        waitUntil("the shared screen", () -> screen.isShown()
                && (shown[0] = find(screen, RtcSurfaceViewRenderer.class)) != null && shown[0].getWidth() > 0);
        waitUntil("its picture", () -> picture(shown[0]) != Color.BLACK && picture(shown[0]) != 0);
        // With no classmate here, the strip shows only the teacher.
        assertEquals(List.of("teacher-201"), popped(strip));

        RoomServer.stopScreenShare("1726354805", "teacher-201", "desktop");
        waitUntil("the share gone", () -> screen.getVisibility() == View.GONE && strip.getVisibility() == View.GONE);
    }

    /** The colour that the view paints its picture with (0: none). */
    private static int picture(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getRectPaintHistoryCount() == 0 ? 0 : drawn.getLastDrawnRect().paint.getColor();
    }
}
