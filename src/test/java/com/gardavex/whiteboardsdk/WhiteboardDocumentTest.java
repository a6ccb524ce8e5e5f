/*
 * Robolectric tests of the room's documents on a board. Before each test, a plain Activity gets an
 * 800x600 WhiteBoardView, the board kit is initialised and joins as the teacher, a BoardPeer joins
 * as the student, and the board is created. Setup then blocks until the kit reports its file list.
 * RoomFiles is started once per class so the PDF is served. Each test checks the teacher's views
 * and the ShowPage messages the student hears, and the kit instance is destroyed afterwards so the
 * next test starts fresh.
 */
package com.gardavex.whiteboardsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardavex.whiteboardsdk.listener.GardaVexWhiteBoardObserver;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.manage.WhiteBoard;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.pdfview.PDFView;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.gardavex.whiteboardsdk.BoardTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The room's documents on the whiteboard: the list the board gets when it joins, and a document
 * opened and paged by the teacher while the student's board follows the page messages.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardDocumentTest {
    private Activity activity;
    private WhiteBoardView boardView;
    private WhiteBoard board;
    private BoardPeer student;
    /**
     * Set by the kit's observer callback and polled by waitFor at the end of setup.
     */
    private boolean filesListed;

    /** Room 1726354801 of the room server's data: one image document, 50101, of two pages. */
    private static final String ROOM = "1726354801";
    private static final String IMAGE_ID = "50101";

    /**
     * Runs once for the class; RoomFiles.start also guards against starting its routes twice.
     */
    @BeforeClass
    public static void server() {
        RoomFiles.start();
    }

    @Before
    public void joinRoom() {
        // setup drives the activity through create, start and resume before the board views are
        // attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        boardView = new WhiteBoardView(activity);
        root.addView(boardView, new FrameLayout.LayoutParams(800, 600));
        activity.setContentView(root, new ViewGroup.LayoutParams(800, 600));
        // Only the file-list callback is overridden; the rest comes from the drawing test's
        // Observer.
        GardaVexWhiteBoardKit.getInstance().initWhiteSDK(activity, "", new WhiteboardDrawingTest.Observer() {
            @Override
            public void onInitFileFilish() {
                filesListed = true;
            }
        });
        // The kit joins before the peer and the board are created; setup finishes only after the
        // file-list callback, or fails after 10 seconds.
        GardaVexWhiteBoardKit.getInstance().joinRoom(ROOM, "Teacher", "teacher-1");
        student = new BoardPeer(ROOM, "student-1");
        board = GardaVexWhiteBoardKit.getInstance().createWhiteBoard(activity, boardView, "default");
        waitFor(() -> filesListed);
    }

    @After
    public void leave() {
        // The kit leaves first, then the peer; destroyInstance comes last so the singleton carries
        // no room state into the next test.
        GardaVexWhiteBoardKit.getInstance().leaveRoom();
        student.engine.leaveChannel();
        idle();
        GardaVexWhiteBoardKit.getInstance().destroyInstance();
    }

    /**
     * Polls the condition, running the main looper and sleeping 20 ms between polls so that
     * answers from other threads can arrive. Any exception, the timeout included, is rethrown
     * wrapped in an AssertionError.
     */
    private static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out ");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theBoardListsTheRoomsFilesWhenItJoins() {
        ShareDoc image = GardaVexWhiteBoardKit.getInstance().getDocinfoByid(IMAGE_ID);
        assertNotNull(image);
        assertEquals("Lesson.png", image.getFilename());
        assertEquals(2, image.getPagenum());
        // Exactly one document is listed: the PDF from RoomFiles is opened as a custom document
        // and is not part of the room's list.
        assertEquals(1, GardaVexWhiteBoardKit.getInstance().getAllDocinfo().size());
    }

    @Test
    public void documentsAreOpenedAndPagedOnBothBoards() {
        // the room's image document, page 1 then page 2
        ImageView image = boardView.findViewById(R.id.wb_imgpad);
        board.openDocument(IMAGE_ID, true);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The Bitmap is kept so that the page change can be seen as a new Bitmap object.
        Bitmap page1 = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The student's newest ShowPage message is unpacked into a ShareDoc to check which file
        // and page it names.
        ShareDoc shown = Packager.pageDoc(student.lastPub("ShowPage").json());
        assertEquals(IMAGE_ID, shown.getFileid());
        assertEquals(1, shown.getCurrentPage());
        board.nextPage();
        // Compares Bitmap identity, not pixels: any new decoded bitmap counts as the next page.
        waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != page1);
        assertEquals(2, Packager.pageDoc(student.lastPub("ShowPage").json()).getCurrentPage());

        // a PDF document: each page is shown in the PDF view at that page's shape
        PDFView pdfView = boardView.findViewById(R.id.wb_pdf);
        board.openCustomDocument(RoomFiles.pdf(), true);
        // Each PDF page is served as a one-page file, so the view holds one page at a time.
        waitFor(() -> pdfView.getVisibility() == View.VISIBLE && pdfView.getPageCount() == 1);
        // Page 1 is 400x300 points, wider than tall; page 2 is 300x400, so after nextPage the
        // view's proportions flip.
        waitFor(() -> pdfView.getLayoutParams().width > pdfView.getLayoutParams().height);
        assertEquals(RoomFiles.PDF_ID, Packager.pageDoc(student.lastPub("ShowPage").json()).getFileid());
        board.nextPage();
        waitFor(() -> pdfView.getLayoutParams().width < pdfView.getLayoutParams().height);
        assertEquals(2, Packager.pageDoc(student.lastPub("ShowPage").json()).getCurrentPage());
        // While a PDF is shown, the image view is no longer visible.
        assertTrue(image.getVisibility() != View.VISIBLE);
    }
}
