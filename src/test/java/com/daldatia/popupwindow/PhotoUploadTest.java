package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.daldatia.R;
import com.daldatia.ui.OneToOneActivity;

import gardavex.bean.RoomUser;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A photo uploaded in the class rooms: from the album to the 1-to-many room's whiteboard
 * by the teacher and to the small blackboard by a student, and from the camera to the 1-to-1 room's
 * board. The album and the camera are other apps: each answers with a real small image file.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {
    private static final String SERIAL = "1726354801";
    private RoomHarness h;
    private File picture;

    @Before
    public void setUp() throws Exception {
        h = new RoomHarness();
        picture = new File(h.app.getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device has an album app
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.example.gallery";
        album.activityInfo.name = "Gallery";
        shadowOf(h.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), album);
    }

    @After
    public void tearDown() {
        h.leave();
    }

    /** The album app answers the room screen's pick with the picture. */
    private void albumPicks() {
        Intent asked = shadowOf(h.room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(h.room).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void theTeachersPhotoBecomesADocumentOnTheBoardForTheStudent() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_TEACHER, "t501", "teacher-201", "陈老师");
        h.peerJoins(SERIAL, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");

        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.select_photo));
        albumPicks();

        studentIsShownTheNewDocument();
        teachersBoardShowsThePicture();
    }

    /** The student hears of the uploaded document, then the teacher's board shows it to the student. */
    private void studentIsShownTheNewDocument() throws Exception {
        JSONObject change = new JSONObject(h.peer.awaitPub("DocumentChange"));
        assertTrue(!change.getBoolean("isDel"));
        String fileId = change.getJSONObject("filedata").getString("fileid");
        RoomHarness.waitFor(() -> {
            for (Object[] a : h.peer.all("onPubMsg")) {
                if ("ShowPage".equals(a[1]) && ((String) a[4]).contains(fileId)) {
                    return true;
                }
            }
            return false;
        }, "the photo shown to the student");
    }

    /** The teacher's board shows the picture as the server keeps it. */
    private void teachersBoardShowsThePicture() {
        RoomHarness.waitFor(() -> {
            ImageView page = (ImageView) RoomHarness.findId(com.gardavex.whiteboardsdk.R.id.wb_imgpad);
            return page != null && page.getDrawable() instanceof BitmapDrawable;
        }, "the photo on the teacher's board");
        Bitmap shown = ((BitmapDrawable) ((ImageView) RoomHarness.findId(com.gardavex.whiteboardsdk.R.id.wb_imgpad)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
        assertTrue(Color.red(shown.getPixel(20, 15)) > 200);
    }

    @Test
    public void aStudentsPhotoShowsOnTheSmallBlackboard() throws Exception {
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "s501", "student-101", "李雷");
        h.peerJoins(SERIAL, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
        h.peerEngine().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        // the teacher hands out the small blackboards, with no picture on them
        h.peerEngine().pubMsg("smallBlackBoardState", "smallBlackBoardState", "__all",
                "{\"state\":2,\"x\":0.5,\"y\":0.5,\"scale\":1,\"imageUrl\":\"\"}", "", "", true, "");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.iv_bb_upload) != null, "the student's blackboard with its upload button");

        RoomHarness.findId(R.id.iv_bb_upload).performClick();
        RoomHarness.idle();
        RoomHarness.findId(R.id.tv_bb_upload_album).performClick();
        RoomHarness.idle();
        albumPicks();

        // the teacher is told where the student's picture is kept
        JSONObject set = new JSONObject(h.peer.awaitPub("setSmallBlackBoardImage"));
        assertEquals("small-black-board", set.getString("instanceId"));
        assertEquals("student-101", set.getString("peerId"));
        assertTrue(set.getString("imageUrl"), set.getString("imageUrl").matches("/roomfile/" + SERIAL + "/u\\d+-1\\.jpg"));
        // the student's blackboard shows the picture as the server keeps it
        RoomHarness.waitFor(() -> {
            ImageView content = (ImageView) RoomHarness.findId(R.id.iv_bb_content);
            return content != null && content.getDrawable() != null;
        }, "the picture on the blackboard");
        Bitmap shown = ((BitmapDrawable) ((ImageView) RoomHarness.findId(R.id.iv_bb_content)).getDrawable()).getBitmap();
        // Glide fits it to the view: the picture's 4:3 shape, its colour
        assertEquals(4.0 / 3, (double) shown.getWidth() / shown.getHeight(), 0.05);
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);

        // the student takes it off again, after confirming: the teacher is told the board has none
        RoomHarness.findId(R.id.iv_bb_del).performClick();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.tv_bb_dialog_sure) != null, "the delete confirmation");
        assertNotNull(RoomHarness.findText(h.string(R.string.ys_del_blackboard_img)));
        RoomHarness.findId(R.id.tv_bb_dialog_sure).performClick();
        RoomHarness.waitFor(() -> "".equals(lastPubData("setSmallBlackBoardImage").optString("imageUrl", "?")), "the empty picture sent");
        assertNull(((BitmapDrawable) ((ImageView) RoomHarness.findId(R.id.iv_bb_content)).getDrawable()).getBitmap());
    }

    /** The data of the last message of this name that the other user heard. */
    private JSONObject lastPubData(String name) {
        JSONObject last = new JSONObject();
        for (Object[] a : h.peer.all("onPubMsg")) {
            if (name.equals(a[1])) {
                try {
                    last = new JSONObject((String) a[4]);
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return last;
    }

    @Test
    public void aPhotoFromTheCameraGoesOnTheOneToOneBoard() throws Exception {
        h.enter("1726354805", RoomUser.ROLE_TYPE_TEACHER, "t505", "teacher-205", "王老师");
        assertTrue(h.room instanceof OneToOneActivity);
        h.peerJoins("1726354805", "student-105", "韩梅梅", RoomUser.ROLE_TYPE_STUDENT);
        RoomHarness.click(h.string(R.string.class_begin));
        h.peer.awaitPub("ClassBegin");

        RoomHarness.click(h.string(R.string.toolbox));
        RoomHarness.click(h.string(R.string.photo_upload));
        // the device has no storage card: the camera app is asked for a picture of its own, and
        // answers with where it put it
        Intent asked = shadowOf(h.room).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        shadowOf(h.room).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        studentIsShownTheNewDocument();
        teachersBoardShowsThePicture();
    }
}
