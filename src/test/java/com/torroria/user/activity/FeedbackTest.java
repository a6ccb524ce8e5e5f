/*
 * Drives the feedback screens with Robolectric in a logged-in app. Before each test the feedback
 * list is opened from the profile tab. One test reads the two stored entries and their reply
 * boxes. The other sends a new entry with a type and pictures from the compose screen. The row
 * helper waits for the list adapter to hold the expected number of entries before any view is
 * read, and the sending test hands the compose screen's result back to the list itself so that a
 * third entry appears.
 */
package com.torroria.user.activity;

import static com.torroria.AppTesting.awaitToast;
import static com.torroria.AppTesting.tap;
import static com.torroria.AppTesting.type;
import static com.torroria.ScreensTesting.loggedIn;
import static com.torroria.ScreensTesting.next;
import static com.torroria.ScreensTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torroria.R;
import com.torroria.myapplication.MainActivity;
import com.torroria.util.GridQuestionImageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The user's feedback with its replies, and sending a new one with a type and a picture. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Set anew by openFeedback before each test; the row helper and both tests read their views
     * from it.
     */
    private QuestionActivity feedback;

    @Before
    public void openFeedback() throws Exception {
        // The list needs a signed-in user, so the main screen comes from loggedIn before the
        // profile tab is tapped.
        MainActivity main = loggedIn();
        tap(main, R.id.nav_item_me);
        tap(main, R.id.myquestion);
        // next returns the activity the main screen started after the tap, here the feedback list.
        feedback = next(main, QuestionActivity.class);
    }

    /** Row position of the feedback list (newest first), once the list shows count entries. */
    private View row(int count, int position) {
        // The adapter counts one item beyond the entries, so two entries means an item count of
        // three. The child count check makes sure the row asked for has been laid out, since
        // getChildAt only reaches views that exist.
        waitFor(count + " entries", () -> {
            RecyclerView rows = feedback.findViewById(R.id.recyclerView);
            return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count + 1 && rows.getChildCount() > position;
        });
        // getChildAt indexes the laid-out child views, so position names a row on screen.
        return ((RecyclerView) feedback.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsEachFeedbackWithItsReply() {
        // Newest first: the entry at 0 has no reply yet, so its reply box is gone from the layout.
        View waiting = row(2, 0);
        assertEquals("希望增加周末班。", text(waiting, R.id.fabucontent1));
        assertEquals(View.GONE, waiting.findViewById(R.id.huifukuang).getVisibility());
        // The older entry has a reply, so its box is visible and holds the reply text.
        View answered = row(2, 1);
        assertEquals("回放视频加载慢。", text(answered, R.id.fabucontent1));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.huifukuang).getVisibility());
        assertEquals("已优化线路，请再试。", text(answered, R.id.huifu));
    }

    @Test
    public void aNewFeedbackWithATypeAndPicturesIsSentAndListed() throws Exception {
        // Three files go into the public pictures folder for the picker to find. gone.jpg is
        // deleted once the pick has started, so its upload fails.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Files.write(new File(dir, "screen.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 7, (byte) 0xFF, (byte) 0xD9});
        Files.write(new File(dir, "chart.png").toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        File gone = new File(dir, "gone.jpg");
        Files.write(gone.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 8, (byte) 0xFF, (byte) 0xD9});
        // Waits for the list to be filled before leaving it, so the later reload is what brings
        // the count to three.
        row(2, 0);
        tap(feedback, R.id.nav_right_icon);
        SaveQuestionActivity save = next(feedback, SaveQuestionActivity.class);
        GridView types = save.findViewById(R.id.typeList);
        // The types come from the server, so the test waits until the grid holds all three before
        // clicking one.
        waitFor("the feedback types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 3);

        // With nothing typed, the submit is refused on the screen with a toast.
        tap(save, R.id.bt_login_submit);
        assertEquals("请输入反馈内容", awaitToast());

        // Clicks the second type, at index 1.
        shadowOf(types).performItemClick(1);
        type(save, R.id.liyou, "希望回放可以倍速播放。");
        type(save, R.id.name, "李雷家长");
        type(save, R.id.contact, "13800000001");
        RecyclerView pictures = save.findViewById(R.id.recycler);
        // The first tile of the picture grid is the add tile; clicking it opens the picker on the
        // pictures folder.
        pictures.getChildAt(0).findViewById(R.id.fiv).performClick();
        GridQuestionImageAdapter grid = (GridQuestionImageAdapter) pictures.getAdapter();
        // a PNG is uploaded as the JPEG is; a picture that can't be uploaded is reported and
        // leaves the grid
        assertTrue(gone.delete());
        // The deleted file's upload fails; this is the toast for it.
        assertEquals("上传失败", awaitToast());
        // getList1 ends with the two files that uploaded, and the grid's shown data matches. Three
        // files minus the one deleted gives two.
        waitFor("the pictures uploaded", () -> grid.getList1().size() == 2);
        assertEquals(2, grid.getData().size());
        tap(save, R.id.bt_login_submit);
        // On success the screen finishes itself with result code 100.
        waitFor("the feedback sent", save::isFinishing);
        assertEquals(100, shadowOf(save).getResultCode());

        // Robolectric passes no result between activities built apart, so the compose screen's
        // result is handed to the list here. After this the list shows a third entry.
        shadowOf(feedback).receiveResult(save.getIntent(), 100, shadowOf(save).getResultIntent());
        // Three entries now, with the new one first.
        View sent = row(3, 0);
        assertEquals("希望回放可以倍速播放。", text(sent, R.id.fabucontent1));
        RecyclerView picture = sent.findViewById(R.id.recycler);
        // The sent entry's own picture list shows both uploaded pictures.
        assertEquals(2, picture.getAdapter().getItemCount());
        // The stored path is the upload service's address, not the local file.
        assertTrue(grid.getList1().get(0).getPath().startsWith("https://www.media-service.example/uploads/"));
    }
}
