/*
 * Tests the profile tab's course and homework screens against the stub server, with main logged in
 * and on the profile tab before each test. rows waits for a list screen's RecyclerView to be
 * filled, and detail opens the homework list on a tab and clicks through to a homework by title.
 * picture puts a file where the picker finds it, and grid reads the upload grid. The hand-in and
 * correction tests pass the child screen's result code back to the detail themselves, then wait
 * for the detail to show the new work. Routing a save or edit path to a handler that closes the
 * connection makes that request fail, and the route is removed before the retry.
 */
package com.torroria.user.activity;

import static com.torroria.AppTesting.awaitToast;
import static com.torroria.AppTesting.tap;
import static com.torroria.AppTesting.type;
import static com.torroria.ScreensTesting.loggedIn;
import static com.torroria.ScreensTesting.next;
import static com.torroria.ScreensTesting.text;
import static com.torroria.ScreensTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.manager.Record;
import com.torroria.myapplication.MainActivity;
import com.torroria.util.GridImageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * My courses and their attendance; the homework lists, a homework's detail, handing it in
 * (pictures uploaded first, then the work saved) and correcting it; the hand-in's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * Set before each test; the profile tab's entries open every screen tested here.
     */
    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        main = loggedIn();
        tap(main, R.id.nav_item_me);
    }

    /** The rows of the list screen's RecyclerView, once the server's reply filled it (and its footer row). */
    private static RecyclerView rows(Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // More than count items are needed because the adapter also counts a footer row, so count
        // 1 waits for a row plus the footer. The child count check makes sure a row is laid out.
        waitFor(count + " rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > count
                && rows.getChildCount() > 0);
        return rows;
    }

    /** The text of view id in row position ("" for the list's footer row). */
    private static String rowText(RecyclerView rows, int position, int id) {
        TextView view = rows.getChildAt(position).findViewById(id);
        // The footer row has no such view, so findViewById gives null and the empty text is
        // returned. A loop over all children can then compare titles without failing on the
        // footer.
        return view == null ? "" : view.getText().toString();
    }

    /** The homework list, on the tab of tabId, and the detail of the homework titled title. */
    private TaskDetailActivity detail(int tabId, String title) {
        tap(main, R.id.mytask);
        MyTaskActivity tasks = next(main, MyTaskActivity.class);
        // Each tab asks the server for its own list.
        tap(tasks, tabId);
        RecyclerView rows = rows(tasks, 1);
        // Only laid-out children are searched; a homework off screen ends in the AssertionError
        // below.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(rowText(rows, i, R.id.kechengname))) {
                rows.getChildAt(i).performClick();
                TaskDetailActivity detail = next(tasks, TaskDetailActivity.class);
                // The detail loads from the server, so the test waits until its title matches
                // before returning it.
                waitFor("the homework", () -> text(detail, R.id.tasktitle1).equals(title));
                return detail;
            }
        }
        throw new AssertionError("no homework " + title);
    }

    /** A picture in the device's media folder, for the picker to find. */
    private static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // The bytes only give the file some content to upload.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    private static GridImageAdapter grid(Activity activity) {
        return (GridImageAdapter) ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter();
    }

    @Test
    public void myCoursesOnBothTabsAndACoursesAttendance() {
        tap(main, R.id.mycourse);
        MyCourseActivity courses = next(main, MyCourseActivity.class);
        RecyclerView rows = rows(courses, 1);
        assertEquals("少儿英语 A1", rowText(rows, 0, R.id.mykecheng4));
        // The second value in the course row, read as shown text.
        assertEquals("22", rowText(rows, 0, R.id.yue_num));
        tap(courses, R.id.bt_finish);
        // A tab switch reloads the list, so each poll reads the rows again until the first course
        // name changes.
        waitFor("the finished courses", () -> rowText(rows(courses, 1), 0, R.id.mykecheng4).equals("美术基础"));
        tap(courses, R.id.bt_nofinish);
        waitFor("the courses going on", () -> rowText(rows(courses, 1), 0, R.id.mykecheng4).equals("少儿英语 A1"));
        // Fetched again because the list was refilled after the tab switches.
        rows = rows(courses, 1);
        rows.getChildAt(0).performClick();
        MyCourseDetailActivity detail = next(courses, MyCourseDetailActivity.class);
        // The attendance list must hold more than two items before its first row is read.
        RecyclerView calls = rows(detail, 2);
        assertEquals("英语 A1 第2课", rowText(calls, 0, R.id.kecheng));
        // The amount is shown with two decimal places.
        assertEquals("80.00", rowText(calls, 0, R.id.kxje));
    }

    @Test
    public void theDetailShowsTheTaskTheWorkAndTheComment() {
        // A finished homework offers a correction, so its button carries the correction label.
        TaskDetailActivity detail = detail(R.id.bt_finish, "Unit 1 单词抄写");
        assertEquals("已完成抄写。", text(detail, R.id.xstjnr));
        assertEquals("书写工整，继续加油。", text(detail, R.id.pingyu));
        assertEquals("订正作业", text(detail, R.id.bt_login_submit));
    }

    @Test
    public void picturesAVideoAStoryAndARecordingAreUploadedThenTheWorkIsSavedAndTheDetailShowsThem() throws Exception {
        // The story file goes in the music folder before the screen opens; its uploaded path keeps
        // the file name.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        Files.write(new File(music, "story.mp3").toPath(), new byte[]{'I', 'D', '3', 3, 0});
        // Granted before the submit screen opens, for the recording made below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TaskDetailActivity detail = detail(R.id.bt_nofinish, "Unit 2 朗读");
        tap(detail, R.id.bt_login_submit);
        SaveTaskActivity submit = next(detail, SaveTaskActivity.class);
        // the add tile offers every kind: the story from the device's music
        ((RecyclerView) submit.findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.fiv).performClick();
        // One item once the story has uploaded; its path is then the server's address ending with
        // the file name.
        waitFor("the story's upload", () -> grid(submit).getData().size() == 1);
        String story = grid(submit).getData().get(0).getPath();
        assertTrue(story, story.startsWith("https://api.example/uploads/") && story.endsWith("story.mp3"));
        // a JPEG and a PNG (as the camera saves them), then a video
        picture("reading.jpg");
        picture("board.png");
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        Files.write(new File(movies, "reading.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The image button picks both pictures, so the grid grows from one item to three.
        tap(submit, R.id.image);
        waitFor("the pictures' upload", () -> grid(submit).getData().size() == 3);
        // The video is added as the fourth item.
        tap(submit, R.id.shipin);
        waitFor("the video's upload", () -> grid(submit).getData().size() == 4);
        assertTrue(grid(submit).getData().get(3).getPath().endsWith("reading.mp4"));

        // The audio button shows the hold-to-record button.
        tap(submit, R.id.yinpin);
        View record = submit.findViewById(R.id.em_tv_btn);
        assertEquals(View.VISIBLE, record.getVisibility());
        long now = SystemClock.uptimeMillis();
        // Pressing the button starts a recording into the record folder under the app's files.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // In Robolectric this moves the clock on two seconds instead of blocking.
        SystemClock.sleep(2000);
        // listFiles returns null for a missing folder, so this fails unless the press created the
        // record folder and a file in it.
        File[] recorded = new File(submit.getFilesDir(), "record").listFiles();
        // Content is written into the file the recorder created, so that its upload has data.
        Files.write(recorded[0].toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A'});
        // Released two seconds after the press; the recording ends and is uploaded into the
        // recordings grid.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        ListAdapter recordings = ((GridView) submit.findViewById(R.id.em_lv_recodeList)).getAdapter();
        waitFor("the recording's upload", () -> recordings.getCount() == 1);
        String audio = ((Record) recordings.getItem(0)).getPath();
        assertTrue(audio, audio.startsWith("https://api.example/uploads/") && audio.endsWith(".m4a"));
        // Robolectric's retriever returns only durations registered with it. These give the two
        // uploaded audio paths 2000 and 3000 ms, which the detail shows as 2 and 3 seconds.
        ShadowMediaMetadataRetriever.addMetadata(audio, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(story, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");

        type(submit, R.id.contenttask, "朗读已录好。");
        tap(submit, R.id.bt_login_submit);
        // Only with text typed does the save go through.
        assertEquals("提交成功", awaitToast());
        assertTrue(submit.isFinishing());
        // Result code 102 goes with a hand-in; the correction screen gives 101.
        assertEquals(102, shadowOf(submit).getResultCode());

        // Handed to the detail here so that it reloads the homework.
        shadowOf(detail).receiveResult(new Intent(detail, SaveTaskActivity.class), 102, new Intent());
        waitFor("the work handed in", () -> text(detail, R.id.xstjnr).equals("朗读已录好。"));
        // Three items in the detail's grid: the two pictures and the video. The story is listed
        // with the recordings.
        assertEquals(3, ((RecyclerView) detail.findViewById(R.id.recycler)).getAdapter().getItemCount());
        ListAdapter sent = ((GridView) detail.findViewById(R.id.em_lv_recodeList)).getAdapter();
        assertEquals(2, sent.getCount());
        // The recording, at 2 seconds, comes before the story at 3.
        assertEquals(2, ((Record) sent.getItem(0)).getSecond());
        assertEquals(3, ((Record) sent.getItem(1)).getSecond());
    }

    @Test
    public void handingInIsRefusedWithoutTextWhenAnUploadFailsAndForWorkHandedInAlready() throws Exception {
        TaskDetailActivity pending = detail(R.id.bt_nofinish, "Unit 2 朗读");
        tap(pending, R.id.bt_login_submit);
        SaveTaskActivity submit = next(pending, SaveTaskActivity.class);
        // With no text, submitting is refused and the screen stays open.
        tap(submit, R.id.bt_login_submit);
        assertEquals("发布内容不能为空", awaitToast());
        assertFalse(submit.isFinishing());

        File gone = picture("gone.jpg");
        // The file is deleted right after the click, so its upload fails and nothing joins the
        // grid.
        submit.findViewById(R.id.image).performClick();
        assertTrue(gone.delete());
        assertEquals("上传失败", awaitToast());
        assertEquals(0, grid(submit).getData().size());

        type(submit, R.id.contenttask, "朗读已录好。");
        // the server can't be reached: this is reported and the screen stays for another try
        StubServer.route("/index/work/student/save", HttpExchange::close);
        try {
            tap(submit, R.id.bt_login_submit);
            assertEquals("网络异常", awaitToast());
        } finally {
            // Removed in finally so that the save path works again for the retry below, even if
            // the assertion fails.
            StubServer.unroute("/index/work/student/save");
        }
        // The progress dialog is closed after the failure, so the screen can be used again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The same screen succeeds once the route is back.
        tap(submit, R.id.bt_login_submit);
        assertEquals("提交成功", awaitToast());
        // the detail, not reloaded, still offers to hand the work in: a second hand-in is refused
        tap(pending, R.id.bt_login_submit);
        SaveTaskActivity again = next(pending, SaveTaskActivity.class);
        type(again, R.id.contenttask, "又交一次");
        tap(again, R.id.bt_login_submit);
        // The server refuses a second hand-in, and the screen stays open.
        assertEquals("作业已提交，请订正", awaitToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aCorrectionReplacesTheWork() throws Exception {
        TaskDetailActivity detail = detail(R.id.bt_finish, "Unit 1 单词抄写");
        tap(detail, R.id.bt_login_submit);
        UpdateTaskActivity update = next(detail, UpdateTaskActivity.class);
        // The correction screen starts with the text handed in before.
        assertEquals("已完成抄写。", text(update, R.id.contenttask));
        // a picture that can't be uploaded is reported, as on the hand-in, and so is a server
        // that can't be reached
        File gone = picture("gone.jpg");
        update.findViewById(R.id.image).performClick();
        assertTrue(gone.delete());
        assertEquals("上传失败", awaitToast());
        type(update, R.id.contenttask, "已订正抄写。");
        // Closing the connection on the edit path makes the correction request fail.
        StubServer.route("/index/work/student/edit", HttpExchange::close);
        try {
            tap(update, R.id.bt_login_submit);
            assertEquals("网络异常", awaitToast());
        } finally {
            StubServer.unroute("/index/work/student/edit");
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(update, R.id.bt_login_submit);
        assertEquals("订正成功", awaitToast());
        // Result code 101 marks a correction.
        assertEquals(101, shadowOf(update).getResultCode());

        // Handed to the detail here so that it reloads and shows the corrected text.
        shadowOf(detail).receiveResult(new Intent(detail, UpdateTaskActivity.class), 101, new Intent());
        waitFor("the corrected work", () -> text(detail, R.id.xstjnr).equals("已订正抄写。"));
    }
}
