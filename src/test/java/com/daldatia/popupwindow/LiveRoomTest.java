/*
 * Robolectric tests that drive the live room from the student's side while a second engine plays
 * the teacher's console in the same room. Each test begins after setUp has entered the room as the
 * student, checked that the screen is a LiveActivity and let the teacher join, and ends with
 * tearDown leaving. Teacher actions go through teacherPubs or the peer engine's chat, vote and
 * delete calls. Effects are checked in two places: the student's views, found through RoomHarness
 * lookups, and the teacher's side, through h.peer, whose recorded callbacks are read with all,
 * await and awaitPub. The helpers chatTo, lastChatRow, raiseHandIs and noticeRow turn those
 * recordings and list adapters into single values a test can wait on.
 */
package com.daldatia.popupwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.daldatia.R;
import com.daldatia.ui.LiveActivity;

import gardavex.bean.RoomUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubserver.RoomApi;

/**
 * The live room: a student enters the live room (type 4) through the classroom's start
 * and lands on LiveActivity; the teacher is in the same room on a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {
    /**
     * The student and the teacher both join with this serial, so both are in the same room.
     */
    private static final String SERIAL = "1726354890";
    /**
     * Each test gets its own harness, built in setUp and released in tearDown.
     */
    private RoomHarness h;

    @Before
    public void setUp() {
        // The student enters first and the teacher joins after, so every test starts with the live
        // screen up and the teacher already a peer in it.
        h = new RoomHarness();
        h.enter(SERIAL, RoomUser.ROLE_TYPE_STUDENT, "", "student-101", "李雷");
        assertTrue(h.room instanceof LiveActivity);
        h.peerJoins(SERIAL, "teacher-201", "陈老师", RoomUser.ROLE_TYPE_TEACHER);
    }

    @After
    public void tearDown() {
        h.leave();
    }

    /** Publishes as the teacher's console would. */
    private void teacherPubs(String name, String data) {
        // The message name is passed as both of the first two arguments and addressed to "__all".
        // The harness is then idled so the student's side has handled the message before the
        // caller checks anything.
        h.peerEngine().pubMsg(name, name, "__all", data, "", "", true, "");
        RoomHarness.idle();
    }

    private String chatTo(String text) {
        // Each recorded onChatMessageArrival call at the teacher holds the message text at index 1
        // and its extra JSON string at index 2. The extra of the first match is returned, or null
        // if the teacher never got that text, which also lets a test prove absence.
        for (Object[] a : h.peer.all("onChatMessageArrival")) {
            if (text.equals(a[1])) {
                return (String) a[2];
            }
        }
        return null;
    }

    /** The newest row of the chat list, as the list draws it, if it shows text. */
    private View lastChatRow(String text) {
        // The row is built straight from the adapter with no recycled view, so it reflects the
        // adapter's current data whether or not the list has laid it out.
        ListView list = (ListView) h.room.findViewById(R.id.msg_listview);
        int n = list.getAdapter().getCount();
        if (n == 0) {
            return null;
        }
        // Only the newest row (index n - 1) is checked, so an older row with the same text does
        // not count.
        View row = list.getAdapter().getView(n - 1, null, list);
        return RoomHarness.findText(row, text);
    }

    @Test
    public void liveScreenHasTheFourTabs() {
        // Each tab label's own text is also the failure message, so a missing tab is named in the
        // failure.
        for (int tab : new int[]{R.string.file, R.string.room, R.string.chat, R.string.inquiry}) {
            assertNotNull(h.string(tab), RoomHarness.findText(h.string(tab)));
        }
        assertNotNull(RoomHarness.findId(R.id.ys_video));
    }

    @Test
    public void publicChatMessageReachesTheTeacherAndTheList() throws Exception {
        // The chat tab is opened first so that its input can be clicked.
        RoomHarness.click(h.string(R.string.chat));
        // Clicking the page's input opens a popup window. The newest entry of windows() is that
        // popup, and its msg_ed_input is a different view from the page's.
        RoomHarness.findId(R.id.msg_ed_input).performClick();
        RoomHarness.idle();
        // the input window opens over the page, with its own field
        EditText field = (EditText) RoomHarness.windows().get(RoomHarness.windows().size() - 1).findViewById(R.id.msg_ed_input);
        assertNotNull("the chat input window", field);
        field.setText("Good evening");
        // The send editor action sends the text with no button press.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RoomHarness.waitFor(() -> chatTo("Good evening") != null, "the message at the teacher's");
        // The extra's sender nickname is the student's, and its empty toUserID marks the message
        // as public.
        JSONObject extra = new JSONObject(chatTo("Good evening"));
        assertEquals("李雷", extra.getJSONObject("sender").getString("nickname"));
        assertEquals("", extra.getString("toUserID"));
        // The list updates asynchronously, so the test waits for the newest row to show the text.
        RoomHarness.waitFor(() -> lastChatRow("Good evening") != null, "the message in the chat list");
    }

    @Test
    public void flowerGoesToTheTeacherThenWaitsTenSeconds() throws Exception {
        View flower = RoomHarness.findId(R.id.msg_flower);
        flower.performClick();
        // awaitPub waits until the teacher has received a pub named "LiveGivigGifts" and returns
        // its data JSON, which carries one flower and the sender's nickname.
        JSONObject gift = new JSONObject(h.peer.awaitPub("LiveGivigGifts"));
        assertEquals(1, gift.getInt("num"));
        assertEquals("李雷", gift.getString("nickname"));
        // The gift is also recorded by the server through RoomApi. The first record's sendername
        // must be the student's.
        RoomHarness.waitFor(() -> !RoomApi.flowers().isEmpty(), "the flower record at the server");
        assertEquals("李雷", RoomApi.flowers().get(0).get("sendername").getAsString());
        // Right after sending, the flower button stays disabled for the cooldown.
        assertFalse("cooling down", flower.isEnabled());
        // the flower shows in the chat list
        RoomHarness.waitFor(() -> lastChatRow("x1") != null, "the flower line");
        // Moving the clock ten seconds on re-enables the button, which bounds the cooldown at ten
        // seconds.
        RoomHarness.later(10);
        assertTrue(flower.isEnabled());
    }

    @Test
    public void questionGoesToTheTeachersAndWaitsForReview() throws Exception {
        // Clicking the question field opens its own input popup, the newest window, which has its
        // own field and commit button.
        RoomHarness.findId(R.id.ed_question_input).performClick();
        RoomHarness.idle();
        View window = RoomHarness.windows().get(RoomHarness.windows().size() - 1);
        EditText field = (EditText) window.findViewById(R.id.ed_question_input);
        assertNotNull("the question input window", field);
        field.setText("What is page 2 about?");
        window.findViewById(R.id.but_send_commit).performClick();
        RoomHarness.waitFor(() -> chatTo("What is page 2 about?") != null, "the question at the teacher's");
        // A question reaches the teacher as a chat message whose extra has type 1, which sets it
        // apart from plain chat.
        assertEquals(1, new JSONObject(chatTo("What is page 2 about?")).getInt("type"));
        RoomHarness.waitFor(() -> RoomHarness.findText("What is page 2 about?") != null, "the question in the list");
        // The question shows in the student's list with the To_audit label until it has been
        // reviewed.
        assertNotNull(RoomHarness.findText(h.string(R.string.To_audit)));
    }

    @Test
    public void callRollIsSignedAndCloses() {
        // A roll call with stateType 0 opens the sign-in window. Signing then closes it, and no
        // other step is needed.
        teacherPubs("LiveCallRoll", "{\"callRollId\":\"roll-1\",\"stateType\":0}");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.tv_sign) != null, "the sign-in window");
        RoomHarness.findId(R.id.tv_sign).performClick();
        RoomHarness.idle();
        assertNull(RoomHarness.findId(R.id.tv_sign));
    }

    @Test
    public void lotteryDrawsThenShowsTheWinners() {
        // mRoomNotice is read on the class itself, so its size is taken before the draw and the
        // check is a difference of one, not an absolute count.
        final int notices = com.daldatia.manage.LiveRoomManage.mRoomNotice.size();
        teacherPubs("LiveLuckDraw", "{\"luckyState\":\"pub\"}");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.frame_lucky_draw) != null, "the drawing window");
        // The winners list sits inside a nested "winners" object. Its first entry carries this
        // student's id, which is what adds a notice to the room tab.
        teacherPubs("LiveLuckDrawResult", "{\"winners\":{\"winners\":[{\"buddyid\":\"student-101\",\"buddyname\":\"李雷\"},"
                + "{\"buddyid\":\"student-102\",\"buddyname\":\"韩梅梅\"}]}}");
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.lv_winning) != null, "the winners");
        assertNotNull(RoomHarness.findText("韩梅梅"));
        // this student won: a notice goes to the room tab
        assertEquals(notices + 1, com.daldatia.manage.LiveRoomManage.mRoomNotice.size());
    }

    @Test
    public void exitAsksThenLeavesTheRoom() {
        // The return control does not leave at once. It opens a confirm dialog, and only the
        // confirm button leaves.
        RoomHarness.findId(R.id.iv_home_return).performClick();
        RoomHarness.idle();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_dialog_exit_ensure) != null, "the exit dialog");
        RoomHarness.findId(R.id.ys_dialog_exit_ensure).performClick();
        // The teacher's onUserLeft callback shows the student really left the room before the
        // screen finishes.
        h.peer.await("onUserLeft");
        RoomHarness.waitFor(() -> h.room.isFinishing(), "the live screen closing");
    }

    @Test
    public void chatFilterShowsAllTheTeachersOrMyMessages() throws Exception {
        // A teacher message with role 0 is sent directly through the peer engine, so the list
        // holds one teacher row and then, after the send below, one row of the student's own.
        h.peerEngine().sendChatMsg("__all", "Welcome", "{\"msgtype\":\"text\",\"time\":\"19:00\",\"nickname\":\"陈老师\","
                + "\"role\":0,\"toUserID\":\"\",\"sender\":{\"id\":\"teacher-201\",\"role\":0,\"nickname\":\"陈老师\"}}");
        RoomHarness.findId(R.id.msg_ed_input).performClick();
        RoomHarness.idle();
        EditText field = (EditText) RoomHarness.windows().get(RoomHarness.windows().size() - 1).findViewById(R.id.msg_ed_input);
        field.setText("Hello");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        ListView list = (ListView) h.room.findViewById(R.id.msg_listview);
        RoomHarness.waitFor(() -> lastChatRow("Hello") != null, "my message");
        assertEquals(2, list.getAdapter().getCount());

        // msg_look opens the filter choices. Each choice refilters the same adapter: teacher only
        // gives 1 row (Welcome), mine only gives 1 (Hello), and all gives 2 again.
        RoomHarness.findId(R.id.msg_look).performClick();
        RoomHarness.idle();
        RoomHarness.click(h.string(R.string.classroom2_chat_filter_teacher));
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(lastChatRow("Welcome"));

        RoomHarness.findId(R.id.msg_look).performClick();
        RoomHarness.idle();
        RoomHarness.click(h.string(R.string.classroom2_chat_filter_mine));
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(lastChatRow("Hello"));

        RoomHarness.findId(R.id.msg_look).performClick();
        RoomHarness.idle();
        RoomHarness.click(h.string(R.string.classroom2_chat_filter_all));
        assertEquals(2, list.getAdapter().getCount());
    }

    private boolean raiseHandIs(boolean up) {
        // Each recorded onSetProperty call at the teacher holds the RoomUser at index 0 and the
        // changed property map at index 1. Any past call counts, so once true has been seen
        // raiseHandIs(true) stays true, and the test checks for true before false.
        for (Object[] a : h.peer.all("onSetProperty")) {
            Object v = ((java.util.Map<?, ?>) a[1]).get("raisehand");
            // Boolean.valueOf(up).equals(v) matches only a Boolean value, not the string "true".
            if ("student-101".equals(((RoomUser) a[0]).peerId) && v != null && Boolean.valueOf(up).equals(v)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void raisedHandIsSeenByTheTeacherThenLoweredAfterTheCountdown() {
        // Class is begun before RaiseHandStart is published with the useSort extra, and the test
        // then waits for the hand button to appear.
        teacherPubs("ClassBegin", "{\"recordchat\":true}");
        h.peerEngine().pubMsg("RaiseHandStart", "RaiseHandStart", "__all", "{\"maxSort\":300,\"subInterval\":2500}", "", "", true,
                "{\"type\":\"useSort\"}");
        RoomHarness.idle();
        RoomHarness.waitFor(() -> RoomHarness.findId(R.id.ys_hand_view) != null, "the hand button");
        View hand = RoomHarness.findId(R.id.ys_hand_view);
        long now = android.os.SystemClock.uptimeMillis();
        // A down/up pair 100 ms apart is dispatched straight to the hand view as a tap.
        hand.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        hand.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        RoomHarness.waitFor(() -> raiseHandIs(true), "the raised hand at the teacher's");
        assertNotNull(RoomHarness.findText(h.string(R.string.classroom2_hand_tip)));
        // The countdown on the hand starts at 3.
        assertEquals("3", ((android.widget.TextView) hand.findViewById(R.id.tv_hand_time)).getText().toString());
        // three seconds later the hand goes down by itself
        RoomHarness.later(4);
        RoomHarness.waitFor(() -> raiseHandIs(false), "the lowered hand at the teacher's");
        assertNull(RoomHarness.findText(h.string(R.string.classroom2_hand_tip)));
    }

    /** Row position of the room tab's notice list, as the list draws it. */
    private View noticeRow(int position) {
        // A fresh holder of the row's view type is created and bound on every call, so each result
        // reflects the adapter's data at that moment. This is why the test rebinds with noticeRow
        // after every state change instead of reusing an old row view.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) h.room.findViewById(R.id.live_page_recycler);
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void noticeShowsOnTheRoomTabAndIsTranslated() {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) h.room.findViewById(R.id.live_page_recycler);
        // The item count before the notice is kept, so the new notice is at position n.
        final int n = list.getAdapter().getItemCount();
        teacherPubs("LiveNoticeBoard", "{\"text\":\"今天讲第三课\"}");
        RoomHarness.waitFor(() -> list.getAdapter().getItemCount() == n + 1, "the notice in the room tab");
        View row = noticeRow(n);
        assertEquals("今天讲第三课", ((android.widget.TextView) row.findViewById(R.id.notice_content)).getText().toString());
        // A new notice shows its text with the translation area hidden.
        assertEquals(View.GONE, row.findViewById(R.id.ys_class_notion_trans).getVisibility());
        // the room tab, not the current one, gets its red point
        View roomTab = (View) RoomHarness.findText(h.string(R.string.room)).getParent();
        assertEquals(View.VISIBLE, roomTab.findViewById(R.id.v_tab_redpoint).getVisibility());

        row.findViewById(R.id.notice_translate).performClick();
        RoomHarness.waitFor(() -> noticeRow(n).findViewById(R.id.ys_class_notion_trans).getVisibility() == View.VISIBLE, "the translation");
        // The translated content shows as the original text with an "[en] " prefix.
        assertEquals("[en] 今天讲第三课", ((android.widget.TextView) noticeRow(n).findViewById(R.id.ys_tv_class_translater_content)).getText().toString());
        // closing the translation hides it again
        View translated = noticeRow(n);
        // The close button of a freshly bound row is clicked, and the visibility is then read from
        // yet another rebinding.
        translated.findViewById(R.id.ys_tv_class_translater_close).performClick();
        assertEquals(View.GONE, noticeRow(n).findViewById(R.id.ys_class_notion_trans).getVisibility());
    }

    @Test
    public void roomEndNoticesWarnThenTakeTheStudentOut() {
        // the room server's notices (sent here from the second engine, with the server's names as ids)
        teacherPubs("Notice_PrepareRoomEnd", "{\"reason\":3}");
        RoomHarness.waitFor(() -> RoomHarness.findText(h.string(R.string.room_end_tips_2)) != null, "the room-end warning");
        RoomHarness.findId(R.id.ys_dialog_exit_ensure).performClick();
        RoomHarness.idle();
        assertNull(RoomHarness.findText(h.string(R.string.room_end_tips_2)));
        assertFalse(h.room.isFinishing());

        // An evict-all notice brings up the room-end notice. Confirming that one leaves the room,
        // which the teacher sees as onUserLeft.
        teacherPubs("Notice_EvictAllRoomUser", "{\"reason\":\"All the teachers left the room for more than 10 minutes\"}");
        RoomHarness.waitFor(() -> RoomHarness.findText(h.string(R.string.room_end_anchor)) != null, "the room-end notice");
        RoomHarness.findId(R.id.ys_dialog_exit_ensure).performClick();
        h.peer.await("onUserLeft");
        RoomHarness.waitFor(() -> h.room.isFinishing(), "the live screen closing");
    }

    @Test
    public void voteIsChosenCommittedAndCounted() throws Exception {
        // This is a radio vote with two options, both at count 0. The student picks "Plants" and
        // commits, and the vote view then closes.
        teacherPubs("VoteStart", "{\"voteId\":\"vote-1\",\"pattern\":\"radio\",\"sendVoteUserName\":\"陈老师\","
                + "\"subject\":\"Next topic?\",\"desc\":\"Pick one\",\"options\":[{\"content\":\"Animals\",\"count\":0},"
                + "{\"content\":\"Plants\",\"count\":0}]}");
        RoomHarness.waitFor(() -> RoomHarness.findText("Plants") != null, "the vote");
        RoomHarness.findText("Plants").performClick();
        RoomHarness.findId(R.id.bt_vote_btn).performClick();
        // the vote view closes and the room counts the choice
        RoomHarness.waitFor(() -> RoomHarness.findText("Plants") == null, "the vote closed");
        // The teacher publishes a VoteResult with the getCount extra, addressed to teacher-201 and
        // tied to "vote-1", to ask for the tally.
        h.peerEngine().pubMsg("vote-count-1", "VoteResult", "teacher-201", "", "", "vote-1", false, "{\"type\":\"getCount\"}");
        Object[] counted = null;
        // The loop polls for up to 100 idle rounds, looking through the teacher's onPubMsg calls
        // for one named VoteResult (index 1). It keeps the last match of each pass.
        for (int i = 0; counted == null && i < 100; i++) {
            RoomHarness.idle();
            for (Object[] a : h.peer.all("onPubMsg")) {
                if ("VoteResult".equals(a[1])) {
                    counted = a;
                }
            }
        }
        assertNotNull(counted);
        // Index 9 of the recorded call is the data JSON. Its "values" map gives one vote for
        // Plants, and Animals is either absent or zero.
        JSONObject values = new JSONObject((String) counted[9]).getJSONObject("values");
        assertEquals(1, values.getInt("Plants"));
        assertFalse(values.has("Animals") && values.getInt("Animals") != 0);
    }

    @Test
    public void danmakuIsTurnedOnByTheTeacherAndSwitchedByTheStudent() {
        View barrage = h.room.findViewById(R.id.barrageView);
        View button = h.room.findViewById(R.id.iv_barrage);
        // Publishing Barrage shows both the danmaku area and the student's switch.
        teacherPubs("Barrage", "{}");
        RoomHarness.waitFor(() -> barrage.getVisibility() == View.VISIBLE && button.getVisibility() == View.VISIBLE, "the danmaku on");
        // The student's switch hides and shows only the danmaku area. The switch itself stays
        // visible.
        button.performClick();
        assertEquals(View.GONE, barrage.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, barrage.getVisibility());
        // the teacher turns it off: the switch goes too
        h.peerEngine().delMsg("Barrage", "Barrage", "__all", "");
        RoomHarness.waitFor(() -> barrage.getVisibility() == View.GONE && button.getVisibility() == View.GONE, "the danmaku off");
    }

    private static String chatExtra(String id, String nickname, int role, String time) {
        // Builds a public chat extra with an empty toUserID and a sender block that repeats id,
        // role and nickname. The values are not escaped, so they must hold no quotes. For example,
        // role 0 and time "19:00" give a teacher line titled with "· 19:00".
        return "{\"msgtype\":\"text\",\"time\":\"" + time + "\",\"nickname\":\"" + nickname + "\",\"role\":" + role
                + ",\"toUserID\":\"\",\"sender\":{\"id\":\"" + id + "\",\"role\":" + role + ",\"nickname\":\"" + nickname + "\"}}";
    }

    @Test
    public void privateMessageGoesOnlyToTheRecipientChosenInThePicker() throws Exception {
        // The classmate's recorder collects the callbacks of the third engine, so the private
        // message can be checked at its recipient.
        RoomHarness.Recorder classmate = new RoomHarness.Recorder();
        gardavex.rtc.RtcEnginePlusImpl other = h.otherJoins(SERIAL, "student-102", "韩梅梅", RoomUser.ROLE_TYPE_STUDENT, classmate);
        h.peerEngine().sendChatMsg("__all", "Welcome", chatExtra("teacher-201", "陈老师", 0, "19:00"));
        other.sendChatMsg("__all", "Hi all", chatExtra("student-102", "韩梅梅", 2, "19:01"));
        RoomHarness.click(h.string(R.string.chat));
        // Sender rows are titled "nickname · time", which is how the tests find and tap a sender.
        RoomHarness.waitFor(() -> RoomHarness.findText("韩梅梅 · 19:01") != null, "the classmate's message");
        // tapping a sender's name makes that user the recipient and puts them in the picker
        RoomHarness.findText("韩梅梅 · 19:01").performClick();
        RoomHarness.findText("陈老师 · 19:00").performClick();
        android.widget.TextView to = (android.widget.TextView) RoomHarness.findId(R.id.msg_tv_selected);
        assertEquals("To 陈老师: ", to.getText().toString());

        // the picker: everyone, then the two senders; the classmate is chosen and confirmed
        to.performClick();
        RoomHarness.waitFor(() -> RoomHarness.findText("韩梅梅") != null && RoomHarness.findText(h.string(R.string.msg_all)) != null, "the picker");
        assertNotNull(RoomHarness.findText(h.string(R.string.chat_private_list)));
        RoomHarness.click("韩梅梅");
        RoomHarness.findId(R.id.ys_chat_confirm).performClick();
        RoomHarness.idle();
        assertNull("the picker closed", RoomHarness.findId(R.id.chat_recyclerview));
        assertEquals("To 韩梅梅: ", to.getText().toString());

        RoomHarness.findId(R.id.msg_ed_input).performClick();
        RoomHarness.idle();
        EditText field = (EditText) RoomHarness.windows().get(RoomHarness.windows().size() - 1).findViewById(R.id.msg_ed_input);
        field.setText("See you after class");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The received extra is kept in an array because the lambda can only write to an
        // effectively final variable.
        final String[] heard = new String[1];
        RoomHarness.waitFor(() -> {
            for (Object[] a : classmate.all("onChatMessageArrival")) {
                if ("See you after class".equals(a[1])) {
                    heard[0] = (String) a[2];
                }
            }
            return heard[0] != null;
        }, "the private message at the classmate's");
        // The extra's toUserID names the classmate, which makes the message private.
        assertEquals("student-102", new JSONObject(heard[0]).getString("toUserID"));
        // the sender's own list shows it as said to her; the teacher never gets it
        RoomHarness.waitFor(() -> lastChatRow("See you after class") != null, "the message in my list");
        ListView list = (ListView) h.room.findViewById(R.id.msg_listview);
        View mine = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The student's own row title ends with msg_I_tell, the quoted recipient name and msg_say.
        assertTrue(((android.widget.TextView) mine.findViewById(R.id.tv_msg_self_title)).getText().toString()
                .endsWith(h.string(R.string.msg_I_tell) + "\"韩梅梅\"" + h.string(R.string.msg_say)));
        // chatTo returning null shows the teacher never received the private message.
        assertNull(chatTo("See you after class"));

        // everyone is chosen again; with the input open, the listed classmate's name is tapped:
        // the input's label names her, as the list's does
        to.performClick();
        RoomHarness.waitFor(() -> RoomHarness.findText(h.string(R.string.msg_all)) != null, "the picker");
        RoomHarness.click(h.string(R.string.msg_all));
        RoomHarness.findId(R.id.ys_chat_confirm).performClick();
        RoomHarness.findId(R.id.msg_ed_input).performClick();
        RoomHarness.idle();
        android.widget.TextView inputTo = (android.widget.TextView) RoomHarness.windows()
                .get(RoomHarness.windows().size() - 1).findViewById(R.id.msg_tv_selected);
        RoomHarness.findText("韩梅梅 · 19:01").performClick();
        assertEquals("To 韩梅梅: ", inputTo.getText().toString());
    }

    @Test
    public void publicMessagesFlyAsDanmakuPrivateOnesAreMarkedToMe() {
        android.view.ViewGroup barrage = (android.view.ViewGroup) h.room.findViewById(R.id.barrageView);
        // each danmaku flies for a few seconds (the looper runs it through at once): they are
        // noted as the barrage takes them
        final java.util.List<String> flown = new java.util.ArrayList<>();
        // Each danmaku runs through at once under the looper, so its view may be gone before a
        // check. The text of each child's first TextView is therefore recorded as the child is
        // added.
        barrage.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                flown.add(((android.widget.TextView) ((android.view.ViewGroup) child).getChildAt(0)).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        teacherPubs("Barrage", "{}");
        // A width above zero means the danmaku area has been laid out and can take danmaku.
        RoomHarness.waitFor(() -> barrage.getVisibility() == View.VISIBLE && barrage.getWidth() > 0, "the danmaku on");
        h.peerEngine().sendChatMsg("__all", "Welcome", chatExtra("teacher-201", "陈老师", 0, "19:00"));
        RoomHarness.waitFor(() -> flown.contains("Welcome"), "the public message as danmaku");

        // The teacher's extra is turned into a private one by replacing the empty toUserID with
        // this student's id and adding a recipient nickname.
        h.peerEngine().sendChatMsg("student-101", "Stay after class", chatExtra("teacher-201", "陈老师", 0, "19:02")
                .replace("\"toUserID\":\"\"", "\"toUserID\":\"student-101\",\"toUserNickname\":\"李雷\""));
        RoomHarness.waitFor(() -> lastChatRow("Stay after class") != null, "the private message in the list");
        // Only the earlier public message was ever added to the danmaku area.
        assertEquals("a private message flies as no danmaku", java.util.Arrays.asList("Welcome"), flown);
        ListView list = (ListView) h.room.findViewById(R.id.msg_listview);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A private message to the student is titled with the quoted sender, msg_tell_me and the
        // time.
        assertEquals("\"陈老师\"" + h.string(R.string.msg_tell_me) + " · 19:02",
                ((android.widget.TextView) row.findViewById(R.id.tv_msg_other_title)).getText().toString());
    }
}
