/*
 * Checks class-room media playback by driving the room screen through a RoomHarness, with a second
 * engine (h.peer, h.peerEngine()) standing in for the other user in the room. The teacher-side
 * tests click the courseware list and the media controllers, let the clock run with later and
 * idle, and then read the controller's labels and seek bar. What the student heard is read back
 * from the peer's recorded onInjectStreamStatus and onInjectStreamPosition callbacks. The
 * student-side tests work the other way round: the peer engine injects, pauses and removes media
 * URLs, and the tests check which views appear and go. Each test gets a fresh harness and leaves
 * the room afterwards.
 */
package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldatia.R;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.OneToManyActivity;

import gardavex.bean.RoomUser;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Course media in the class rooms: the teacher plays the room's mp3 and mp4 from the
 * courseware list, pauses, seeks and stops them, in a 1-to-many room, a 1-to-1 room and a room in
 * multi-whiteboard mode; a student in the same room on a second engine hears the media's state
 * from the room's media server. A student on the room screen sees the teacher's media and local
 * movie.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {
    /**
     * Serial of the 1-to-many room that most tests enter; it also forms the path part of the
     * expected media URLs, as in /roomfile/SERIAL/50601-1.mp3.
     */
    private static final String SERIAL = "1726354806";
    /**
     * Built anew before each test, so no room state, recorded callback or open view carries over
     * from one test to the next.
     */
    private RoomHarness h;

    /**
     * A new harness per test keeps the peer's recordings empty at the start, which the exact state
     * strings such as "0,9" depend on.
     */
    @Before
    public void setUp() {
        h = new RoomHarness();
    }

    /**
     * Leaves the room even when a test fails part way, so the next test does not start inside an
     * open room.
     */
    @After
    public void tearDown() {
        h.leave();
    }

    /**
     * Enters the 1-to-many room as the teacher with password t506 and begins class; the media
     * tests need class begun for the student to hear anything.
     */
    private void teacherStartsClass() {
        h.teacherStartsClass(SERIAL, "t506", "teacher-206");
    }

    /** Clicks the play/pause action of a file in the courseware list. */
    private void playFromList(String filename) {
        // Opens the courseware list by its localized label, then waits until the file's row shows,
        // because the list is filled only after it opens.
        RoomHarness.click(h.string(R.string.course_lib));
        RoomHarness.waitFor(() -> RoomHarness.findText(filename) != null, filename + " in the list");
        // The name's parent is taken as the whole row, so the action button is found in this
        // file's row and not in whichever row comes first.
        View row = (View) RoomHarness.findText(filename).getParent();
        row.findViewById(R.id.fl_action_type).performClick();
        // Lets the click's posted work run before the caller checks what was sent.
        RoomHarness.idle();
    }

    /** The media states (0 start, 9 paused, 10 resumed, 4 stopped) the student has heard so far. */
    private String studentHeardStates() {
        // Joins argument 4 of each recorded status callback in the order heard, for example
        // "0,9,10". With no callbacks it returns "", which the before-class test relies on.
        StringBuilder states = new StringBuilder();
        for (Object[] a : h.peer.all("onInjectStreamStatus")) {
            states.append(states.length() == 0 ? "" : ",").append(a[4]);
        }
        return states.toString();
    }

    private long studentHeardPosition() {
        // Only the last recorded position counts; -1 stands for no position heard at all, so it
        // can never be mistaken for a seek to 0.
        List<Object[]> all = h.peer.all("onInjectStreamPosition");
        return all.isEmpty() ? -1 : (Long) all.get(all.size() - 1)[4];
    }

    /** A finger put down on the seek bar's thumb, moved to this fraction of its width and lifted there. */
    private static void drag(SeekBar bar, float fraction) {
        // Width of the track without the padding, which is the span the bar maps its progress
        // onto.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // DOWN lands on the thumb's current place, progress/max of the track from the left
        // padding, so the bar takes the touch as a drag; MOVE and UP both sit at the target.
        // Example: on a 200 px track with 10 px padding and target 0.5, MOVE and UP go to x 110.
        float[] xs = {bar.getPaddingLeft() + (float) bar.getProgress() / bar.getMax() * width,
                bar.getPaddingLeft() + fraction * width, bar.getPaddingLeft() + fraction * width};
        // Vertical middle of the bar, so every event falls inside it.
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            int action = actions[i];
            float x = xs[i];
            // All three events share one time t as both down time and event time, so nothing
            // depends on how fast the drag is.
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            bar.dispatchTouchEvent(e);
            // Gives the event back to the system pool once the bar has taken it.
            e.recycle();
        }
        // Runs the seek work that the bar's change posts before the caller waits for its result.
        RoomHarness.idle();
    }

    @Test
    public void mp3PlaysFromTheCoursewareListPausesSeeksAndStops() throws Exception {
        teacherStartsClass();
        playFromList("Listening.mp3");
        h.peer.await("onInjectStreamStatus");
        // Argument 5 of the first status callback holds the media attributes as a JSON string.
        JSONObject attrs = new JSONObject((String) h.peer.all("onInjectStreamStatus").get(0)[5]);
        assertEquals("Listening.mp3", attrs.getString("filename"));
        // Only the end of the URL is checked, so the assertion holds whatever host and port come
        // before it.
        assertTrue(attrs.getString("url").endsWith("/roomfile/" + SERIAL + "/50601-1.mp3"));
        // the server read the mp3's length: 141 frames of 72 ms
        assertEquals(10152, attrs.getInt("duration"));

        // the teacher's mp3 controller shows and plays on with the clock
        View controller = RoomHarness.findId(R.id.ys_mp3_controller);
        // Null here means the controller never opened; failing now gives a clear message instead
        // of a null pointer later on.
        assertNotNull("the teacher's mp3 controller", controller);
        TextView time = controller.findViewById(R.id.ys_mp3_time);
        assertEquals("Listening.mp3", ((TextView) controller.findViewById(R.id.ys_mp3_name)).getText().toString());
        // Three seconds on the clock, so the label reads 00:03. The duration of 10152 ms is cut
        // down to whole seconds, giving 00:10, and the mp3 label ends with a space.
        RoomHarness.later(3);
        RoomHarness.idle();
        assertEquals("00:03 / 00:10 ", time.getText().toString());
        // The student has heard the position move on with the teacher's clock, to 3000 ms.
        assertEquals(3000, studentHeardPosition());

        // pause: both hear it, and the time stands still
        controller.findViewById(R.id.iv_mp3_play).performClick();
        // Only the teacher's click produced the pause state here; the 0 before it is the start.
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9"), "the pause");
        // Two more seconds go by while paused, so the label must still read 00:03.
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("00:03 / 00:10 ", time.getText().toString());

        // seek to the middle
        SeekBar bar = controller.findViewById(R.id.ys_mp3_progress);
        // Half of 10152 ms is 5076 ms, which is both the position the student hears and the new
        // progress, 5076*100/10152 = 50.
        drag(bar, 0.5f);
        RoomHarness.waitFor(() -> studentHeardPosition() == 5076, "the seek");
        // 5076 ms is cut down to 00:05.
        assertEquals("00:05 / 00:10 ", time.getText().toString());
        assertEquals(50, bar.getProgress());

        // the courseware list's action on the playing mp3 plays it on
        playFromList("Listening.mp3");
        // The list's action on a media that is already loaded sends the resume state 10 and not a
        // fresh start 0, and the seek position is kept.
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10"), "the play from the list");
        RoomHarness.later(2);
        RoomHarness.idle();
        // 5.076 s plus 2 s played is 7.076 s, shown as 00:07.
        assertEquals("00:07 / 00:10 ", time.getText().toString());

        // stop: the controller goes
        controller.findViewById(R.id.iv_mp3_close).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10,4"), "the stop");
        // The controller is hidden but its view stays, so the reference taken above can still be
        // checked.
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void mp4PlaysFullScreenPausesSeeksAndCloses() throws Exception {
        // The same class start as the mp3 test; only the list entry differs.
        teacherStartsClass();
        playFromList("Video.mp4");
        h.peer.await("onInjectStreamStatus");
        JSONObject attrs = new JSONObject((String) h.peer.all("onInjectStreamStatus").get(0)[5]);
        // The isVideo attribute is what sets an mp4 apart from the mp3 in the attributes the
        // student receives.
        assertTrue(attrs.getBoolean("isVideo"));
        // the server read the mp4's length from its movie header
        assertEquals(10000, attrs.getInt("duration"));

        // the video covers the room screen, the room's videos pop out over it
        View container = RoomHarness.findId(R.id.video_container);
        // Null would mean the full-screen player was never added to the room screen.
        assertNotNull("the video view", container);
        View screen = h.room.findViewById(android.R.id.content);
        // The player's size equals the content view's size on both sides, which is what covers the
        // room screen.
        assertEquals(screen.getWidth(), container.getWidth());
        assertEquals(screen.getHeight(), container.getHeight());
        assertEquals(View.VISIBLE, h.room.findViewById(R.id.pop_video).getVisibility());
        assertNotNull(container.findViewById(R.id.class_video_mp4));

        View controller = container.findViewById(R.id.class_video_control);
        TextView time = controller.findViewById(R.id.ch_video_time);
        // After two seconds the video label reads 00:02 / 00:10; unlike the mp3 label it has no
        // trailing space.
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("Video.mp4", ((TextView) controller.findViewById(R.id.ch_video_name)).getText().toString());
        assertEquals("00:02 / 00:10", time.getText().toString());

        // pause: the student hears it, and the board over the video is kept for the pause
        controller.findViewById(R.id.ch_iv_play).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9"), "the pause");
        // On pause the teacher also publishes a VideoWhiteboard message, which is the board kept
        // over the paused frame.
        h.peer.awaitPub("VideoWhiteboard");

        // seek to a quarter, then play on from there
        SeekBar vbar = controller.findViewById(R.id.ch_video_progress);
        // A quarter of 10000 ms gives the 2500 ms that the student must hear.
        drag(vbar, 0.25f);
        RoomHarness.waitFor(() -> studentHeardPosition() == 2500, "the seek");
        controller.findViewById(R.id.ch_iv_play).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10"), "the play");
        // Playing on takes the board down again; the student hears that message deleted.
        RoomHarness.waitFor(() -> h.peer.heardDel("VideoWhiteboard"), "the board over the video cleared");
        RoomHarness.later(1);
        RoomHarness.idle();
        // 2.5 s plus 1 s played is 3.5 s, shown as 00:03.
        assertEquals("00:03 / 00:10", time.getText().toString());

        // close: the room screen is back
        controller.findViewById(R.id.class_iv_close).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10,4"), "the stop");
        RoomHarness.idle();
        // Both the full-screen player and the pop-out videos are hidden once the video is closed.
        assertEquals(View.GONE, h.room.findViewById(R.id.video_container).getVisibility());
        assertEquals(View.GONE, h.room.findViewById(R.id.pop_video).getVisibility());
    }

    /** Room 1726354852 has flag 52 (the video player stays open at the end): ▶ on a finished video plays it again from 0. */
    @Test
    public void aFinishedVideoRestartsFromTheStartWhenThePlayerStaysOpen() throws Exception {
        // Enters this room directly rather than through teacherStartsClass, because its flag keeps
        // the player open at the end.
        h.enter("1726354852", RoomUser.ROLE_TYPE_TEACHER, "t552", "teacher-252", "陈老师");
        h.peerJoins("1726354852", "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");
        playFromList("Video.mp4");
        View controller = RoomHarness.findId(R.id.class_video_control);
        // Eleven seconds runs past the 10 s video, so it reaches its end.
        RoomHarness.later(11);
        // The end is heard as a pause (9) at the full 10000 ms, not as a stop, because the player
        // stays open.
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9") && studentHeardPosition() == 10000, "the end");
        RoomHarness.idle();
        // At the end the bar is at its maximum of 100.
        assertEquals(100, ((SeekBar) controller.findViewById(R.id.ch_video_progress)).getProgress());

        controller.findViewById(R.id.ch_iv_play).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,10"), "the play");
        // The resume is heard with position 0, so the video starts over rather than resuming at
        // 10000.
        assertEquals(0, studentHeardPosition());
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("00:02 / 00:10", ((TextView) controller.findViewById(R.id.ch_video_time)).getText().toString());
    }

    @Test
    public void studentSeesTheTeachersMp3Mp4AndLocalMovie() throws Exception {
        // Here the local user is the student and the peer is the teacher, so the teacher's actions
        // are calls on the peer engine.
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "s506", "student-101", "李雷");
        h.peerJoins(SERIAL, "teacher-206", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        // The teacher's engine publishes ClassBegin to everyone, as the teacher's own start button
        // would.
        h.peerEngine().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        RoomHarness.idle();
        // The URL prefix the courseware list plays room files from; the mp3 and mp4 below are
        // built on it.
        String base = "https://" + RoomHarness.HOST + ":443/roomfile/" + SERIAL + "/";

        // the teacher plays the mp3 as the courseware list does: the student sees the music sign
        String mp3 = base + "50601-1.mp3";
        // A return of 0 means the engine accepted the URL; the attributes match what the
        // courseware list sends.
        assertEquals(0, h.peerEngine().addInjectStreamUrl(mp3, "{\"filename\":\"Listening.mp3\",\"fileid\":\"50601\","
                + "\"whiteboardId\":\"default\",\"isVideo\":false,\"toWho\":\"__all\"}"));
        // The sign must be in place and loaded as an animated GIF before it counts as shown.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.iv_home_mp3) != null
                && ((android.widget.ImageView) RoomHarness.findId(R.id.iv_home_mp3)).getDrawable()
                instanceof com.bumptech.glide.load.resource.gif.GifDrawable, "the music sign");
        com.bumptech.glide.load.resource.gif.GifDrawable sign = (com.bumptech.glide.load.resource.gif.GifDrawable)
                ((android.widget.ImageView) RoomHarness.findId(R.id.iv_home_mp3)).getDrawable();
        // paused, the sign stays (its animation stops: this host shows the room's window as hidden, so it never runs)
        h.peerEngine().pauseInjectStreamUrl(mp3, true);
        RoomHarness.waitFor(() -> RoomSession.isPause, "the pause");
        // The very same drawable object stays after the pause, so the sign was kept and not
        // replaced.
        assertTrue(sign == ((android.widget.ImageView) RoomHarness.findId(R.id.iv_home_mp3)).getDrawable());
        h.peerEngine().removeInjectStreamUrl(mp3);
        // Removing the stream takes the sign off the screen.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.iv_home_mp3) == null, "the music sign gone");

        // the mp4: the video plays on the student's screen, without the teacher's controls
        String mp4 = base + "50602-1.mp4";
        h.peerEngine().addInjectStreamUrl(mp4, "{\"filename\":\"Video.mp4\",\"fileid\":\"50602\","
                + "\"whiteboardId\":\"default\",\"isVideo\":true,\"toWho\":\"__all\"}");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.class_video_mp4) != null, "the video");
        // its first frame came: the loading sign goes
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.video_loading) == null, "the video's first frame");
        // No control bar for a student: only the teacher gets to steer the video.
        assertEquals(null, RoomHarness.findId(R.id.class_rl_control));
        h.peerEngine().removeInjectStreamUrl(mp4);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.class_video_mp4) == null, "the video gone");

        // a movie the teacher plays from the teacher's own computer
        String movie = "/home/teacher/Movies/clip.mp4";
        // A return of 0 means the movie started. The movie's path is on the teacher's computer,
        // not among the room's files.
        assertEquals(0, h.peerEngine().startPlayingMovie(movie, true, false, false, null));
        // Argument 1 of the first-frame callback is the movie's stream id, which the message below
        // needs.
        String streamId = (String) h.peer.await("onFirstMovieFrame")[1];
        // The attributes go in as a JSON string inside the message's JSON, and the message goes to
        // everyone except the sender.
        h.peerEngine().pubMsg("LocalMovieStateChanged", "LocalMovieStateChanged", "__allExceptSender",
                new JSONObject().put("streamId", streamId).put("attributes",
                        new JSONObject().put("isVideo", true).put("fileid", "0").toString()).toString(),
                "", "ClassBegin", true, "");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.class_movie_mp4) != null, "the movie");
        // Stopping the movie alone takes the student's movie view away.
        h.peerEngine().stopPlayingMovie(movie);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.class_movie_mp4) == null, "the movie gone");
    }

    @Test
    public void beforeClassTheMediaPlaysForTheTeacherAlone() throws Exception {
        // No class begin here, so the media stays with the teacher.
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t506", "teacher-206", "陈老师");
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        playFromList("Listening.mp3");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_mp3_controller) != null, "the teacher's mp3 controller");
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("00:02 / 00:10 ", ((TextView) RoomHarness.findId(R.id.ys_mp3_time)).getText().toString());
        // Nothing reached the student: no status, so an empty string, and no position, so -1.
        assertEquals("", studentHeardStates());
        assertEquals(-1, studentHeardPosition());
    }

    /** The teacher's video of room serial is paused 4 s in when the student (password) comes in. */
    private void aStudentComesLateToThePausedVideo(String serial, String fileId, String password) {
        // The teacher is already in the room before the student arrives, which is what makes the
        // student late.
        h.peerJoinsFirst(serial, "teacher-206", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        h.peerEngine().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        String mp4 = "https://" + RoomHarness.HOST + ":443/roomfile/" + serial + "/" + fileId + "-1.mp4";
        h.peerEngine().addInjectStreamUrl(mp4, "{\"filename\":\"Video.mp4\",\"fileid\":\"" + fileId + "\","
                + "\"whiteboardId\":\"default\",\"isVideo\":true,\"toWho\":\"__all\"}");
        // Four seconds of play before the pause, so the video is paused mid-way and not at its
        // start.
        RoomHarness.later(4);
        h.peerEngine().pauseInjectStreamUrl(mp4, true);

        // The student enters only after the pause, so the video's state must come from the room
        // and not from a live callback.
        h.enter(serial, RoomUser.ROLE_TYPE_STUDENT, password, "student-101", "李雷");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.class_video_mp4) != null, "the video");
        // the video stands still: the pause sign shows over it
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.video_loading) != null, "the pause sign");
        android.graphics.drawable.Drawable sign = ((android.widget.ImageView) RoomHarness.findId(R.id.video_loading)).getDrawable();
        // The drawable must have been created from the pause icon, not merely be some bitmap.
        assertTrue("the pause sign, not " + sign, sign instanceof android.graphics.drawable.BitmapDrawable
                && org.robolectric.Shadows.shadowOf(sign).getCreatedFromResId() == R.drawable.icon_mp4_pause);
    }

    @Test
    public void aStudentWhoComesLateSeesThePausedVideo() throws Exception {
        aStudentComesLateToThePausedVideo(SERIAL, "50602", "s506");
        // The same scenario in the 1-to-many room; the activity type confirms which room screen
        // was used.
        assertTrue(h.room instanceof OneToManyActivity);
    }

    @Test
    public void aStudentWhoComesLateToAOneToOneRoomSeesThePausedVideo() throws Exception {
        aStudentComesLateToThePausedVideo("1726354807", "50702", "s507");
        // The 1-to-1 room's serial, file and password, and its own activity.
        assertTrue(h.room instanceof com.daldatia.ui.OneToOneActivity);
    }

    @Test
    public void mp3PlaysOnInAOneToOneRoom() throws Exception {
        h.enter("1726354807", RoomUser.ROLE_TYPE_TEACHER, "t507", "teacher-207", "陈老师");
        // This serial opens the 1-to-1 room screen.
        assertTrue(h.room instanceof com.daldatia.ui.OneToOneActivity);
        h.peerJoins("1726354807", "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");
        playFromList("Listening.mp3");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_mp3_controller) != null, "the teacher's mp3 controller");
        View controller = RoomHarness.findId(R.id.ys_mp3_controller);
        RoomHarness.later(3);
        RoomHarness.idle();
        assertEquals("00:03 / 00:10 ", ((TextView) controller.findViewById(R.id.ys_mp3_time)).getText().toString());
        // The progress is cut down to a whole number: 3000*100/10152 = 29.55, which gives 29, not
        // 30.
        assertEquals(29, ((SeekBar) controller.findViewById(R.id.ys_mp3_progress)).getProgress()); // 3 s of 10.152

        controller.findViewById(R.id.iv_mp3_close).performClick();
        // Only the ending stop state is checked, whatever states came before it.
        RoomHarness.waitFor(() -> studentHeardStates().endsWith(",4"), "the stop");
        assertEquals(View.GONE, controller.getVisibility());
    }

    @Test
    public void mediaPlaysInWindowsOfTheirOwnOnAMultiWhiteboard() throws Exception {
        h.enter("1726354808", RoomUser.ROLE_TYPE_TEACHER, "t508", "teacher-208", "陈老师");
        h.peerJoins("1726354808", "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");
        playFromList("Listening.mp3");
        // In multi-whiteboard mode the mp3 gets a window of its own, rel_mp3, instead of the bar
        // controller.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.rel_mp3) != null, "the mp3's window");
        View window = RoomHarness.findId(R.id.rel_mp3);
        RoomHarness.later(3);
        RoomHarness.idle();
        assertEquals("Listening.mp3", ((TextView) window.findViewById(R.id.ys_mp3_name)).getText().toString());
        // Only the elapsed part of the label is checked, so the label's format after it does not
        // matter.
        assertTrue(((TextView) window.findViewById(R.id.ys_mp3_time)).getText().toString().startsWith("00:03"));

        window.findViewById(R.id.iv_mp3_play).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9"), "the pause");
        window.findViewById(R.id.iv_mp3_close).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,4"), "the stop");
        // Unlike the single-board controller, which is only hidden, the window is removed from the
        // screen.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.rel_mp3) == null, "the window closed");

        // the mp4 plays in a video window with its controller
        playFromList("Video.mp4");
        // The video controller's time field showing means the window and its controller are both
        // in place.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.tv_vc_time) != null, "the video's window and controller");
        View video = RoomHarness.findId(R.id.ys_video_control);
        RoomHarness.later(2);
        RoomHarness.idle();
        assertEquals("Video.mp4", ((TextView) video.findViewById(R.id.tv_vc_name)).getText().toString());
        assertTrue(((TextView) video.findViewById(R.id.tv_vc_time)).getText().toString().startsWith("00:02"));
        video.findViewById(R.id.iv_vc_play).performClick();
        // The recordings pile up over the whole test, so the video's start and pause follow the
        // mp3's 0,9,4.
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,4,0,9"), "the video's pause");
        video.findViewById(R.id.iv_vc_close).performClick();
        RoomHarness.waitFor(() -> studentHeardStates().equals("0,9,4,0,9,4"), "the video's stop");
        // Closing removes the video's window as well.
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_video_control) == null, "the video's window closed");
    }
}
