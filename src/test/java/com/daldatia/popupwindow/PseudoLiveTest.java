/*
 * Checks two room types a student enters: a pseudo-live room, whose main CHVideoView shows the
 * room's video file when the teacher injects it and a placeholder image otherwise, and a live room
 * that plays a warm-up video until class begins. Each test builds its own RoomHarness through
 * enter, or by hand when the teacher must be in the room first, with a second engine acting as the
 * teacher's console. roomVideo finds the room's media file in the whiteboard kit's file list, and
 * mediaUrl turns it into the URL the console plays. Warm-up playback is checked through
 * CHRoomInterface's movie position, which reads -1 once the warm-up no longer plays.
 */
package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.daldatia.R;
import com.daldatia.ui.LiveActivity;
import com.daldatia.ui.PseudoLiveActivity;
import com.daldatia.view.video.CHVideoView;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.room.RoomListener;
import gardavex.rtc.RtcEnginePlusImpl;

import org.chwebrtc.SurfaceViewRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The other two faces of the live room: a pseudo-live room (type 4, live type 2) whose
 * main view is the room's video, and a live room's warm-up video before class. A student enters
 * each through the classroom's start; the teacher's console is a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PseudoLiveTest {
    /**
     * Serial of the pseudo-live room.
     */
    private static final String PSEUDO_LIVE = "1726354891";
    /**
     * Serial of the live room with a warm-up video; it also forms the path of the warm-up file's
     * URL.
     */
    private static final String WARM_UP = "1726354892";
    private RoomHarness h;

    /**
     * The harness is only made inside a test, so a test that fails before making one leaves h
     * null, and the check skips leave.
     */
    @After
    public void tearDown() {
        if (h != null) {
            h.leave();
        }
    }

    /**
     * The student enters with an empty password, and the teacher joins after, so the student is
     * already in the room when the console acts.
     */
    private RoomHarness enter(String serial) {
        h = new RoomHarness();
        h.enter(serial, RoomUser.ROLE_TYPE_STUDENT, "", "student-101", "李雷");
        h.peerJoins(serial, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        return h;
    }

    /** The room's video file, as the room's file list (getroomfile) gave it to the app. */
    private static ShareDoc roomVideo() {
        // A one-element array lets the lambda store what it finds.
        final ShareDoc[] found = new ShareDoc[1];
        // Polls until the file list is loaded and holds a media entry; if several are media, the
        // last one in the list is the one kept.
        RoomHarness.waitFor(() -> {
            if (GardaVexWhiteBoardKit.getInstance().getAllDocinfo() != null) {
                for (ShareDoc d : GardaVexWhiteBoardKit.getInstance().getAllDocinfo()) {
                    if (d.isMedia()) {
                        found[0] = d;
                    }
                }
            }
            return found[0] != null;
        }, "the room's video in its file list");
        return found[0];
    }

    /** The URL the room's file list plays a media file at (host, port, page 1 of the file). */
    private static String mediaUrl(ShareDoc doc) {
        String swf = doc.getSwfpath();
        int dot = swf.lastIndexOf('.');
        return "https://" + RoomHarness.HOST + ":443" + swf.substring(0, dot) + "-1" + swf.substring(dot);
    }

    private static int shownImage(View placeholder) {
        // The resource id that the shown drawable was created from; the placeholder must be an
        // ImageView.
        return Shadows.shadowOf(((ImageView) placeholder).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pseudoLiveRoomPlaysTheRoomVideoAsTheMainView() {
        enter(PSEUDO_LIVE);
        assertTrue(h.room instanceof PseudoLiveActivity);
        CHVideoView main = (CHVideoView) h.room.findViewById(R.id.ys_video);
        View placeholder = main.findViewById(R.id.iv_placeholder);
        // The surface that draws the stream; its frame listener shows when the first frame has
        // arrived.
        SurfaceViewRenderer surface = (SurfaceViewRenderer) main.findViewById(R.id.sf_video);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        final Bitmap[] frame = new Bitmap[1];
        // Keeps the latest frame delivered at full scale; non-null means the video has drawn.
        surface.addFrameListener(bitmap -> frame[0] = bitmap, 1f);

        // the console plays the room's video into the room, as its file list does with a media file
        assertEquals(R.mipmap.ys_pseudo_live_placeholder, shownImage(placeholder));
        ShareDoc video = roomVideo();
        String url = mediaUrl(video);
        h.peerEngine().addInjectStreamUrl(url, "{\"filename\":\"" + video.getFilename() + "\",\"fileid\":\"" + video.getFileid()
                + "\",\"whiteboardId\":\"default\",\"isVideo\":true,\"toWho\":\"__all\",\"url\":\"" + url + "\"}");
        RoomHarness.waitFor(() -> frame[0] != null, "the video's first frame in the main view");
        // The main view's stream id is the teacher's id, then media, then the URL.
        assertEquals("teacher-201:media:" + url, main.getStreamId());
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());

        // the video ends: the main view shows the room's placeholder again
        h.peerEngine().removeInjectStreamUrl(url);
        // Both changes are awaited, since the placeholder showing alone does not mean the surface
        // is hidden.
        RoomHarness.waitFor(() -> placeholder.getVisibility() == View.VISIBLE && surface.getVisibility() == View.GONE, "the placeholder back");
        assertEquals(R.mipmap.ys_pseudo_live_placeholder, shownImage(placeholder));
    }

    @Test
    public void pseudoLiveRoomShowsTheAudioPictureForSoundOnlyMedia() {
        enter(PSEUDO_LIVE);
        CHVideoView main = (CHVideoView) h.room.findViewById(R.id.ys_video);
        View placeholder = main.findViewById(R.id.iv_placeholder);
        ShareDoc video = roomVideo();
        String url = mediaUrl(video);
        // the same file sent as sound only (isVideo false): nothing plays in the main view
        h.peerEngine().addInjectStreamUrl(url, "{\"filename\":\"" + video.getFilename() + "\",\"fileid\":\"" + video.getFileid()
                + "\",\"whiteboardId\":\"default\",\"isVideo\":false,\"toWho\":\"__all\",\"url\":\"" + url + "\"}");
        // With isVideo false the placeholder switches to the audio picture rather than drawing
        // frames.
        RoomHarness.waitFor(() -> shownImage(placeholder) == R.mipmap.ys_pseudo_live_placeholder_mp3, "the audio picture");
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sf_video).getVisibility());
        // Empty means no stream was ever bound to the main view.
        assertTrue("no stream in the main view", android.text.TextUtils.isEmpty(main.getStreamId()));
    }

    @Test
    public void warmUpVideoShowsBeforeClassAndGoesWhenClassBegins() {
        enter(WARM_UP);
        assertTrue(h.room instanceof LiveActivity);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_warm_video_mp4) != null, "the warm-up video");
        // the engine plays the room's warm-up file, once (the room's warmupfrequency is 1)
        String url = "https://" + RoomHarness.HOST + ":443/roomfile/" + WARM_UP + "/59201-1.mp4";
        // A position of 0 or more means the engine is playing the warm-up file at this URL.
        assertTrue(CHRoomInterface.getInstance().getMovieCurrentPosition(url) >= 0);
        assertNotNull(RoomHarness.findId(R.id.video_container));

        h.peerEngine().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_warm_video_mp4) == null, "the warm-up video gone");
        // After class begins the movie position reads -1, so the warm-up stopped and did not just
        // hide.
        assertEquals(-1, CHRoomInterface.getInstance().getMovieCurrentPosition(url));
        // The container is only hidden, not removed.
        assertEquals(View.GONE, h.room.findViewById(R.id.video_container).getVisibility());
    }

    @Test
    public void warmUpVideoPlayedOnceClosesAtItsEndBeforeClass() {
        enter(WARM_UP);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_warm_video_mp4) != null, "the warm-up video");
        // the room's warm-up file plays 10 s, once
        RoomHarness.later(11);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_warm_video_mp4) == null, "the warm-up video gone at its end");
    }

    @Test
    public void aStudentWhoComesAfterClassBeganGetsNoWarmUpVideo() {
        // Built by hand because the teacher must be in the room and begin class before the student
        // enters.
        h = new RoomHarness();
        // the teacher is in the room first and has begun the class
        RtcEnginePlusImpl teacher = new RtcEnginePlusImpl();
        // The listener needs an observer and a user, or the engine has no one to report the room's
        // events to.
        RoomListener listener = new RoomListener();
        listener.mRoomObserver = new RoomHarness.Recorder().observer();
        listener.mRoomUser = new RoomUser();
        listener.mRoomUser.peerId = "teacher-201";
        listener.mRoomUser.nickName = "陈老师";
        listener.mRoomUser.role = RoomUser.ROLE_TYPE_TEACHER;
        // Connects the teacher's engine to the harness host on port 80 without TLS.
        teacher.initEngine(h.app, listener, "{\"server\":\"" + RoomHarness.HOST + "\",\"port\":80,\"secure\":false}", "", false);
        teacher.joinChannel(WARM_UP, "teacher-201", "", "{\"role\":0,\"nickname\":\"陈老师\",\"publishstate\":0}");
        // Class begins before the student's enter below, so the student finds it already begun.
        teacher.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        try {
            // Inside try so that the teacher's engine leaves the channel even when an assertion
            // fails.
            h.enter(WARM_UP, RoomUser.ROLE_TYPE_STUDENT, "", "student-101", "李雷");
            ShareDoc warmUp = roomVideo();
            // The room's media file is the warm-up video, so a warm-up was there to be skipped.
            assertTrue(warmUp.isWarmvideo());
            // One second gives a warm-up that was about to start time to show.
            RoomHarness.later(1);
            assertNull(RoomHarness.findId(R.id.live_warm_video_mp4));
            assertEquals(-1, CHRoomInterface.getInstance().getMovieCurrentPosition(mediaUrl(warmUp)));
        } finally {
            // The hand-built engine is not part of the harness, so leave in tearDown does not take
            // it out of the room.
            teacher.leaveChannel();
        }
    }
}
