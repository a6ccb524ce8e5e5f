/*
 * Robolectric tests of the live screen's video and layout: the teacher's main view, stage tiles
 * for students, landscape full screen, an injected video file and the room's default document.
 * Each test calls enter with a room serial. enter creates the harness, enters as the student,
 * checks for LiveActivity and lets the teacher's engine join, and tearDown leaves only when enter
 * has set the harness. Video output is judged through shown, which reads the last frame a
 * SurfaceViewRenderer drew. Stage tiles are found by peer id in the ll_mic_stu row.
 */
package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldatia.R;
import com.daldatia.ui.LiveActivity;
import com.daldatia.view.video.CHVideoView;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.rtc.RtcEnginePlusImpl;
import gardavex.rtcjni.RoomServer;

import org.chwebrtc.SurfaceViewRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live screen: the teacher's video in the main view, students on stage as tiles,
 * landscape full screen, and the room's default document in the file tab. A student enters the
 * live room through the classroom's start; the teacher's console is a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreenTest {
    /**
     * A live room with no default document, used where only the video matters.
     */
    private static final String LIVE = "1726354890";
    /** A live room whose course file is flagged as the default document (type 1). */
    private static final String DEFAULT_DOC = "1726354893";
    /**
     * Set only by enter. It stays null if a test fails before entering, which is why tearDown
     * checks it.
     */
    private RoomHarness h;

    @After
    public void tearDown() {
        if (h != null) {
            h.leave();
        }
    }

    private void enter(String serial) {
        h = new RoomHarness();
        h.enter(serial, RoomUser.ROLE_TYPE_STUDENT, "", "student-101", "李雷");
        assertTrue(h.room instanceof LiveActivity);
        h.peerJoins(serial, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
    }

    private CHVideoView tile(String peerId) {
        // Every child of the stage row is taken to be a CHVideoView. The tile whose peer id
        // matches is returned, or null if none does.
        ViewGroup row = (ViewGroup) h.room.findViewById(R.id.ll_mic_stu);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (peerId.equals(((CHVideoView) row.getChildAt(i)).getPeerId())) {
                return (CHVideoView) row.getChildAt(i);
            }
        }
        return null;
    }

    /** The colour of the frame the surface draws (the camera stand-in's frames are plain), 0 for none. */
    private static int shown(SurfaceViewRenderer surface) {
        try {
            // lastFrame is a private field, so it is read by reflection. Its colour identifies
            // which source was drawn, and 0 means no frame yet, which is why waits test for a
            // non-zero value. A reflection failure is rethrown unchecked so the test fails at
            // once.
            java.lang.reflect.Field last = SurfaceViewRenderer.class.getDeclaredField("lastFrame");
            last.setAccessible(true);
            org.chwebrtc.VideoFrame frame = (org.chwebrtc.VideoFrame) last.get(surface);
            return frame == null ? 0 : frame.getColor();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void teachersVideoPlaysInTheMainViewAndComesBackAfterAScreenShare() {
        enter(LIVE);
        CHVideoView main = (CHVideoView) h.room.findViewById(R.id.ys_video);
        SurfaceViewRenderer surface = (SurfaceViewRenderer) main.findViewById(R.id.sf_video);

        // the console goes on stage and publishes its camera
        h.peerEngine().setProperty("teacher-201", "__all", "{\"publishstate\":1}");
        h.peerEngine().publishStream("default_source_id");
        RoomHarness.waitFor(() -> shown(surface) != 0, "the teacher's camera in the main view");
        // The camera's frame colour is kept so the test can tell it apart from the shared screen
        // and recognise it when it comes back.
        final int camera = shown(surface);
        // Stream ids take the form peerId:video:sourceId.
        assertEquals("teacher-201:video:default_source_id", main.getStreamId());
        assertEquals(View.VISIBLE, surface.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_placeholder).getVisibility());

        // a screen share takes the main view; when it stops the teacher's camera plays again
        RoomServer.shareScreen(LIVE, "teacher-201", "desktop");
        // While sharing, the main view draws a frame of a different colour from the camera's.
        RoomHarness.waitFor(() -> shown(surface) != 0 && shown(surface) != camera, "the shared screen");
        RoomServer.stopScreenShare(LIVE, "teacher-201", "desktop");
        RoomHarness.waitFor(() -> shown(surface) == camera, "the teacher's camera again");
        assertEquals(View.VISIBLE, surface.getVisibility());
    }

    @Test
    public void studentsPutOnStageShowAsTilesAndGoWhenTakenDown() {
        enter(LIVE);
        RtcEnginePlusImpl classmate = h.otherJoins(LIVE, "student-102", "韩梅梅", RoomUser.ROLE_TYPE_STUDENT);
        // the teacher puts the classmate and this student on stage; the classmate's camera plays
        h.peerEngine().setProperty("student-102", "__all", "{\"publishstate\":1}");
        h.peerEngine().setProperty("student-101", "__all", "{\"publishstate\":1}");
        classmate.publishStream("default_source_id");
        // Putting both students on stage and publishing only the classmate's camera still gives
        // both a tile.
        RoomHarness.waitFor(() -> tile("student-102") != null && tile("student-101") != null, "the two tiles");
        CHVideoView other = tile("student-102");
        // The placeholder hides once the classmate's first frame arrives.
        RoomHarness.waitFor(() -> other.findViewById(R.id.iv_placeholder).getVisibility() == View.GONE, "the classmate's first frame");
        assertEquals("student-102:video:default_source_id", other.getStreamId());
        assertNotNull(RoomHarness.findText("韩梅梅"));
        assertTrue(other.isShown() && tile("student-101").isShown());
        // this student's own tile shows its camera
        SurfaceViewRenderer mine = (SurfaceViewRenderer) tile("student-101").findViewById(R.id.sf_video);
        RoomHarness.waitFor(() -> shown(mine) != 0, "my camera in my tile");

        // the row holds four: a fifth student on stage gets no tile
        for (int i = 3; i <= 5; i++) {
            h.otherJoins(LIVE, "student-10" + i, "学生" + i, RoomUser.ROLE_TYPE_STUDENT);
            h.peerEngine().setProperty("student-10" + i, "__all", "{\"publishstate\":1}");
        }
        RoomHarness.waitFor(() -> CHRoomInterface.getInstance().getUser("student-105").publishstate == 1, "the fifth on stage");
        ViewGroup row = (ViewGroup) h.room.findViewById(R.id.ll_mic_stu);
        assertEquals(4, row.getChildCount());
        assertNull(tile("student-105"));

        // taken down: the tile goes, the others stay
        h.peerEngine().setProperty("student-102", "__all", "{\"publishstate\":0}");
        RoomHarness.waitFor(() -> tile("student-102") == null, "the classmate's tile gone");
        assertNotNull(tile("student-101"));
        h.peerEngine().setProperty("student-101", "__all", "{\"publishstate\":0}");
        RoomHarness.waitFor(() -> tile("student-101") == null, "my tile gone");
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturns() {
        enter(LIVE);
        View videoArea = h.room.findViewById(R.id.fl_video_area);
        View docArea = h.room.findViewById(R.id.ll_Doc_area);
        // The portrait height of the video area is kept so the test can check that leaving full
        // screen restores it exactly.
        int portraitHeight = videoArea.getLayoutParams().height;

        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.room.getRequestedOrientation());
        assertTrue("the video enlarged", videoArea.getLayoutParams().height > portraitHeight);
        assertEquals(View.GONE, docArea.getVisibility());

        // back leaves full screen without asking to leave the room
        h.room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.room.getRequestedOrientation());
        assertEquals(portraitHeight, videoArea.getLayoutParams().height);
        assertEquals(View.VISIBLE, docArea.getVisibility());
        assertNull(RoomHarness.findId(R.id.ys_dialog_exit_ensure));

        // the control toggles the same way
        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.room.getRequestedOrientation());
        assertEquals(View.VISIBLE, docArea.getVisibility());

        // a vote in full screen turns the screen back, and shows once it stands upright
        RoomHarness.findId(R.id.iv_quanping).performClick();
        // turn("land") turns the screen to landscape. A vote arriving then makes the screen ask
        // for portrait, and the vote shows only after turn("port").
        h.turn("land");
        h.peerEngine().pubMsg("VoteStart", "VoteStart", "__all", "{\"voteId\":\"vote-1\",\"pattern\":\"radio\","
                + "\"sendVoteUserName\":\"陈老师\",\"subject\":\"Next topic?\",\"desc\":\"Pick one\","
                + "\"options\":[{\"content\":\"Animals\",\"count\":0},{\"content\":\"Plants\",\"count\":0}]}", "", "", true, "");
        RoomHarness.waitFor(() -> h.room.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "back to portrait");
        assertNull(RoomHarness.findText("Plants"));
        h.turn("port");
        RoomHarness.waitFor(() -> RoomHarness.findText("Plants") != null, "the vote after the turn");
    }

    @Test
    public void theTeachersVideoFilePlaysInTheFileTabOutOfFullScreen() {
        enter(DEFAULT_DOC);
        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.room.getRequestedOrientation());

        // the console plays the room's video file, as its file list does
        RoomHarness.waitFor(() -> GardaVexWhiteBoardKit.getInstance().getDocinfoByid("59302") != null, "the room's file list");
        ShareDoc video = GardaVexWhiteBoardKit.getInstance().getDocinfoByid("59302");
        String swf = video.getSwfpath();
        // The URL is the file's swf path with its extension dropped and "-1.mp4" added, on the
        // harness host at port 443. For example, "/a/b.swf" becomes "/a/b-1.mp4".
        String url = "https://" + RoomHarness.HOST + ":443" + swf.substring(0, swf.lastIndexOf('.')) + "-1.mp4";
        h.peerEngine().addInjectStreamUrl(url, "{\"filename\":\"" + video.getFilename() + "\",\"fileid\":\"59302\","
                + "\"whiteboardId\":\"default\",\"isVideo\":true,\"toWho\":\"__all\",\"url\":\"" + url + "\"}");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_video_mp4) != null
                && shown((SurfaceViewRenderer) RoomHarness.findId(R.id.live_video_mp4)) != 0, "the video in the file tab");
        // Playing the injected video in the file tab leaves full screen and shows the document
        // area.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.room.getRequestedOrientation());
        assertEquals(View.VISIBLE, h.room.findViewById(R.id.ll_Doc_area).getVisibility());
        // while it plays the full-screen control does nothing
        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.room.getRequestedOrientation());

        // After the stream is removed, the full-screen control works again.
        h.peerEngine().removeInjectStreamUrl(url);
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.live_video_mp4) == null, "the video gone");
        RoomHarness.findId(R.id.iv_quanping).performClick();
        RoomHarness.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h.room.getRequestedOrientation());
    }

    @Test
    public void theRoomsDefaultDocumentShowsInTheFileTab() {
        enter(DEFAULT_DOC);
        View fileTab = h.room.findViewById(R.id.ll_Doc_area);
        // The page image must be shown and hold a bitmap, meaning the document's first page has
        // loaded, not just that the view exists.
        RoomHarness.waitFor(() -> {
            ImageView page = fileTab.findViewById(R.id.wb_imgpad);
            return page != null && page.isShown() && page.getDrawable() instanceof BitmapDrawable;
        }, "the default document's first page in the file tab");
    }
}
