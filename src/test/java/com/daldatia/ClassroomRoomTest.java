/*
 * Plays teacher and student scenarios in one class room: this device joins through RoomClient, and
 * the other user is a RoomParty engine whose received callbacks the tests read with await and all.
 * join registers a RoomNotify that records notices and a listener that records result codes, then
 * opens the screen that the join started and waits for RoomSession.isInRoom. Tests act through
 * taps, popups, dialogs and touch events on the screen, or through the other engine's pubMsg,
 * delMsg, setProperty and sendChatMsg calls, then assert on RoomSession flags and messages or on
 * what the other user received. tearDown makes the other party leave first, then leaves and
 * destroys this device's screen if it is still alive.
 */
package com.daldatia;

import static com.daldatia.ClassroomTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldatia.bean.MessageBean;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;
import com.daldatia.manage.RoomSession;
import com.daldatia.ui.OneToManyActivity;
import com.daldatia.ui.OneToOneActivity;
import com.daldatia.view.video.CHVideoView;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;
import com.daldatia.view.widget.CHIconWidget;
import com.daldatia.view.widget.CHWidget;
import com.gardavex.whiteboardsdk.BoardTestSupport;
import com.gardavex.whiteboardsdk.widget.PaintPad;

import gardavex.room.CHRoomInterface;
import gardavex.rtcjni.RoomServer;
import gardavex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.RoomApi;

/**
 * A teacher and a student in one class room (OneToManyActivity); the other user is a
 * second engine of the room stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ClassroomRoomTest {
    /**
     * The same host goes into every join map and every RoomParty, so both users reach one server.
     */
    private static final String HOST = "api.roadofcloud.net";

    /**
     * Result codes that RoomClient passes to the listener registered in host; join checks that the
     * last one is 0, and the kick test clears the list so the rejoin's code comes first.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Strings that the RoomNotify in host appends: "kick " plus the reason, "begin" or "dismiss",
     * in the order the callbacks arrive.
     */
    private final List<String> notices = new ArrayList<>();
    /**
     * The controller of the current room screen, set by join; the kick test destroys its screen
     * itself and nulls this so tearDown does not drive it again.
     */
    private ActivityController<? extends Activity> room;
    /**
     * The second user in the room; it is null only in joinErrorsAreReported, where nobody else
     * joins.
     */
    private RoomParty other;

    @Before
    public void setUp() {
        RoomApi.install();
        RoomApi.reset();
        // this device's camera and microphone are allowed and its speaker was checked before
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // With the permissions granted and the speaker already marked as checked, join expects the
        // room screen as the very next started activity, with no device check in between.
        SPUtils.put(app(), "PermissionCheck", "isSpeakerChecked", true);
    }

    @After
    public void tearDown() {
        if (other != null) {
            // The other party leaves before this device does, and the final idle runs whatever is
            // still queued after both have left.
            other.leave();
        }
        // A screen that is already destroyed is skipped so it is not paused, stopped and destroyed
        // a second time.
        if (room != null && !room.get().isDestroyed()) {
            CHRoomInterface.getInstance().leaveRoom();
            idle();
            room.pause().stop().destroy();
        }
        idle();
    }

    private Activity host() {
        // getNextStartedActivity removes one intent per call, so this empty loop drains earlier
        // starts and join's nextStarted then sees the room screen first.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // screens started before this join
        }
        // A plain Activity serves as the screen that asks to join.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The second argument, codes::add, collects every join result code, while the RoomNotify
        // methods turn class events into the strings stored in notices.
        RoomClient.getInstance().regiestInterface(new RoomNotify() {
            @Override
            public void onKickOut(int res) {
                notices.add("kick " + res);
            }

            @Override
            public void onClassBegin(int roomType) {
                notices.add("begin");
            }

            @Override
            public void onClassDismiss(int roomType) {
                notices.add("dismiss");
            }
        }, codes::add);
        return host;
    }

    /**
     * Builds the join map RoomClient reads; the port is always 443, and an empty password stands
     * for a caller who gives none.
     */
    private static Map<String, Object> params(String serial, int role, String password, String userid, String nickname) {
        Map<String, Object> p = new HashMap<>();
        p.put("host", HOST);
        p.put("port", 443);
        p.put("serial", serial);
        p.put("userrole", role);
        p.put("nickname", nickname);
        p.put("password", password);
        p.put("userid", userid);
        return p;
    }

    /** Joins as the classroom's callers do (RoomClient) and opens the room screen it starts. */
    private <T extends Activity> T join(Class<T> screen, String serial, int role, String password, String userid, String nickname) {
        // host() is called first inside this argument list, so earlier intents are drained before
        // the join can start the room screen.
        RoomClient.getInstance().joinRoom(host(), params(serial, role, password, userid, nickname));
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = open(next);
        room = controller;
        waitUntil("the join", () -> RoomSession.isInRoom);
        // A successful join is expected to have reported 0 as its latest code.
        assertEquals(Integer.valueOf(0), codes.get(codes.size() - 1));
        return controller.get();
    }

    @Test
    public void theTeacherStartsAndEndsTheClass() {
        // The teacher joins first with role 0 and a password, and the student party joins
        // afterwards with role 2.
        OneToManyActivity teacher = join(OneToManyActivity.class, "1726354804", 0, "t504", "teacher-201", "陈老师");
        other = new RoomParty(HOST, "1726354804", "student-101", "李雷", 2);
        // v_class_begin is a ViewGroup whose first child holds the label, so the same TextView can
        // be read again after each tap.
        TextView begin = (TextView) ((android.view.ViewGroup) teacher.findViewById(R.id.v_class_begin)).getChildAt(0);
        assertEquals(teacher.getString(R.string.class_begin), begin.getText().toString());

        // The first tap publishes ClassBegin, which the other user must receive, and the label
        // then switches to class_end.
        tap(teacher, R.id.v_class_begin);
        other.await("onPubMsg", null, "ClassBegin");
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        assertEquals(teacher.getString(R.string.class_end), begin.getText().toString());

        // The second tap only opens a confirmation dialog; pressing its ensure button is what
        // deletes ClassBegin and makes the teacher's screen leave.
        tap(teacher, R.id.v_class_begin);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(teacher.getString(R.string.notice_classofover),
                ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
        confirm.findViewById(R.id.bt_dialog_ensure).performClick();
        other.await("onDelMsg", "ClassBegin");
        // the class is over: the teacher's screen leaves the room
        waitUntil("the teacher to leave", () -> teacher.isFinishing());
    }

    @Test
    public void theStudentSeesTheClassBeginAndTheTeachersChat() {
        // Here the teacher party is already in the room before the student joins; for this serial,
        // join expects OneToOneActivity.
        other = new RoomParty(HOST, "1726354805", "teacher-201", "陈老师", 0);
        OneToOneActivity student = join(OneToOneActivity.class, "1726354805", 2, "s505", "student-101", "李雷");
        // A student's screen hides the class begin control.
        assertEquals(android.view.View.GONE, student.findViewById(R.id.v_class_begin).getVisibility());

        // The other user publishes ClassBegin to everyone, and the wait needs both the session
        // flag and the "begin" notice.
        other.engine.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        waitUntil("class begun", () -> RoomSession.isClassBegin && notices.contains("begin"));

        // The extra JSON carries the sender's id, role and nickname; the message has to show up in
        // RoomSession.messages as someone else's item.
        other.engine.sendChatMsg("__all", "Good morning", "{\"type\":0,\"msgtype\":\"text\",\"time\":\"19:01\",\"sender\":{\"id\":\"teacher-201\",\"role\":0,\"nickname\":\"陈老师\"}}");
        waitUntil("the teacher's message", () -> {
            for (MessageBean m : RoomSession.messages) {
                if (m instanceof MessageBean.MessageItemForOthers
                        && "Good morning".equals(((MessageBean.MessageItemForOthers) m).getMessage())) {
                    return true;
                }
            }
            return false;
        });

        // the teacher ends the class: the student hears it and its screen leaves the room
        other.engine.delMsg("ClassBegin", "ClassBegin", "__all", "");
        waitUntil("class over", () -> notices.contains("dismiss"));
        waitUntil("the student to leave", student::isFinishing);
    }

    @Test
    public void aKickedStudentLeavesAndCannotComeBackForAWhile() {
        other = new RoomParty(HOST, "1726354802", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354802", 2, "s502", "student-101", "李雷");

        // the teacher removes the student (reason 1): the app hears it through RoomNotify, the
        // server closes its connection and its room screen closes
        other.engine.evictUser("student-101", 1);
        waitUntil("the kick", () -> notices.contains("kick " + com.daldatia.common.RoomVariable.Kickout_Repeat));
        other.await("onUserLeft", "student-101");
        waitUntil("the screen to close", student::isFinishing);
        // The screen is destroyed here and room set to null, so tearDown does not leave or destroy
        // it again.
        room.pause().stop().destroy();
        room = null;

        // coming back to the same room at once is refused
        codes.clear();
        RoomClient.getInstance().joinRoom(host(), params("1726354802", 2, "s502", "student-101", "李雷"));
        idle();
        assertEquals(Integer.valueOf(100), codes.get(0));
        assertEquals(app().getString(R.string.kick_out_time), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAsksFirstThenLeavesTheRoom() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");

        // The back key does not leave at once: it opens an exit dialog, and only its ensure button
        // makes the other user see this device leave.
        student.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.ys_dialog_exit_ensure));
        confirm.findViewById(R.id.ys_dialog_exit_ensure).performClick();
        other.await("onUserLeft", "student-101");
        waitUntil("the screen to close", student::isFinishing);
    }

    @Test
    public void theTeacherChatsWithEmojiAndBansAllChat() throws Exception {
        OneToManyActivity teacher = join(OneToManyActivity.class, "1726354804", 0, "t504", "teacher-201", "陈老师");
        other = new RoomParty(HOST, "1726354804", "student-101", "李雷", 2);

        // Tapping the input opens a popup with its own edit field and send button; the emoji token
        // is sent as plain text inside the message.
        tap(teacher, R.id.et_chat_input);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.chat_pop_input)).setText("Hello [em_1]");
        pop.findViewById(R.id.chat_pop_send).performClick();
        // In the arguments await returns, index 1 is the message text and index 2 is the extra
        // JSON with msgtype and sender.
        Object[] chat = other.await("onChatMessageArrival", "teacher-201");
        assertEquals("Hello [em_1]", chat[1]);
        JSONObject extra = new JSONObject((String) chat[2]);
        assertEquals("text", extra.getString("msgtype"));
        assertEquals("陈老师", extra.getJSONObject("sender").getString("nickname"));

        // the ban button of the chat panel bans every student from chatting
        tap(teacher, R.id.iv_chat_not);
        Object[] ban = other.await("onPubMsg", null, "LiveAllNoChatSpeaking");
        assertTrue(new JSONObject((String) ban[4]).getBoolean("isAllBanSpeak"));
        // the screen is stopped and started again (the app went to the background): the same
        // button lifts the ban
        room.pause().stop().restart().resume();
        tap(teacher, R.id.iv_chat_not);
        other.await("onDelMsg", "LiveAllNoChatSpeaking");
    }

    @Test
    public void aStudentTranslatesTheTeachersMessage() {
        other = new RoomParty(HOST, "1726354805", "teacher-201", "陈老师", 0);
        OneToOneActivity student = join(OneToOneActivity.class, "1726354805", 2, "s505", "student-101", "李雷");
        // Sent by the teacher party; the student's list has to show it before its row can be
        // built.
        other.engine.sendChatMsg("__all", "早上好", "{\"type\":0,\"msgtype\":\"text\",\"time\":\"19:01\",\"sender\":{\"id\":\"teacher-201\",\"role\":0,\"nickname\":\"陈老师\"}}");
        ListView list = student.findViewById(R.id.lv_chat);
        waitUntil("the message in the chat list", () -> othersMessage("早上好") != null);
        // The row index is the message's position in RoomSession.messages, which assumes the chat
        // adapter lists those messages in the same order.
        int row = RoomSession.messages.indexOf(othersMessage("早上好"));
        View item = list.getAdapter().getView(row, null, list);
        item.findViewById(R.id.iv_translater).performClick();
        waitUntil("the translation", () -> othersMessage("早上好").getTranslateContent() != null);
        // The expected translation is the source text prefixed with "[en] ".
        assertEquals("[en] 早上好", othersMessage("早上好").getTranslateContent());
    }

    /**
     * Returns the first message from another user whose text equals text, or null when there is
     * none, which is why the waits above poll until it is non-null.
     */
    private static MessageBean.MessageItemForOthers othersMessage(String text) {
        for (MessageBean m : RoomSession.messages) {
            if (m instanceof MessageBean.MessageItemForOthers
                    && text.equals(((MessageBean.MessageItemForOthers) m).getMessage())) {
                return (MessageBean.MessageItemForOthers) m;
            }
        }
        return null;
    }

    @Test
    public void theRoomEndNoticeSendsEveryoneOut() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        // The published notice carries a reason, and the screen is expected to show the
        // room_end_30 text in a tip dialog.
        other.engine.pubMsg("Notice_EvictAllRoomUser", "Notice_EvictAllRoomUser", "__all",
                "{\"reason\":\"30 minutes past the end of the reservation\"}", "", "", false, "");
        // The poll looks for a dialog that has the tip view, because the latest dialog may at
        // first be missing or be a different dialog.
        waitUntil("the notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ys_dialog_tip_msg) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(student.getString(R.string.room_end_30),
                ((TextView) notice.findViewById(R.id.ys_dialog_tip_msg)).getText().toString());
        notice.findViewById(R.id.ys_dialog_exit_ensure).performClick();
        other.await("onUserLeft", "student-101");
        waitUntil("the screen to close", student::isFinishing);
    }

    @Test
    public void aLostConnectionCoversTheRoomUntilTheStudentIsBack() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        other.engine.pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", "", "", true, "");
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        String reconnecting = student.getString(R.string.ch_reconnecting);
        View content = student.findViewById(android.R.id.content);

        // Dropping the student's connection makes the other user see it leave while the student's
        // screen shows the reconnecting text.
        RoomServer.dropConnection("1726354801", "student-101");
        other.await("onUserLeft", "student-101");
        waitUntil("the reconnect overlay", () -> shows(content, reconnecting));

        // The joins are counted before reconnecting, so the wait below needs a new onUserJoined
        // and not an earlier one.
        int joins = other.all("onUserJoined").size();
        RoomServer.reconnectDropped();
        waitUntil("the student back", () -> other.all("onUserJoined").size() > joins);
        waitUntil("the overlay gone", () -> !shows(content, reconnecting));
        waitUntil("the class going on", () -> RoomSession.isClassBegin && RoomSession.isInRoom);
        // After reconnecting, the class state survives and the screen stays open.
        assertFalse(student.isFinishing());
    }

    /**
     * Looks for a TextView under root with exactly this text; isShown also requires every ancestor
     * to be visible, so a hidden overlay counts as not shown.
     */
    private static boolean shows(View root, String text) {
        TextView found = find(root, TextView.class, label -> text.contentEquals(label.getText()));
        return found != null && found.isShown();
    }

    @Test
    public void aStudentOnStageGoingToTheBackgroundIsShownAway() {
        other = new RoomParty(HOST, "1726354805", "teacher-201", "陈老师", 0);
        join(OneToOneActivity.class, "1726354805", 2, "s505", "student-101", "李雷");
        // the teacher puts the student on stage
        other.engine.setProperty("student-101", "__all", "{\"publishstate\":1}");
        waitUntil("on stage", () -> CHRoomInterface.getInstance().getMySelf().publishstate == 1);

        // Stopping the screen makes the app report isInBackGround as true to the others; in each
        // onSetProperty entry, index 1 is the property map.
        room.pause().stop();
        other.await("onSetProperty", "student-101");
        waitUntil("away", () -> {
            for (Object[] set : other.all("onSetProperty")) {
                if (Boolean.TRUE.equals(((Map<?, ?>) set[1]).get("isInBackGround"))) {
                    return true;
                }
            }
            return false;
        });
        // After resuming, only the latest onSetProperty is read, and it must report isInBackGround
        // as false.
        room.start().resume();
        waitUntil("back", () -> {
            List<Object[]> sets = other.all("onSetProperty");
            Object last = ((Map<?, ?>) sets.get(sets.size() - 1)[1]).get("isInBackGround");
            return Boolean.FALSE.equals(last);
        });
    }

    @Test
    public void theTeacherPutsAStudentOnStageBansItsChatAndKicksItFromTheRoster() {
        // The teacher begins the class before opening the roster, whose popup list is expected to
        // hold exactly one row, the student.
        OneToManyActivity teacher = join(OneToManyActivity.class, "1726354803", 0, "t503", "teacher-201", "陈老师");
        other = new RoomParty(HOST, "1726354803", "student-101", "李雷", 2);
        waitUntil("the student in the room", () -> CHRoomInterface.getInstance().getUser("student-101") != null);
        tap(teacher, R.id.v_class_begin);
        waitUntil("class begun", () -> RoomSession.isClassBegin);

        widget(teacher.findViewById(R.id.rc_room_controller), teacher.getString(R.string.name_list)).performClick();
        idle();
        RecyclerView list = find(shadowOf(app()).getLatestPopupWindow().getContentView(), RecyclerView.class);
        waitUntil("the student in the roster", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // row rebinds row 0 before each click, so every button is clicked on a freshly bound view;
        // each wait reads the student's own property through lastProperty.
        row(list).findViewById(R.id.fl_publish).performClick();
        waitUntil("on stage", () -> Integer.valueOf(1).equals(lastProperty("publishstate")));
        row(list).findViewById(R.id.fl_chat).performClick();
        waitUntil("chat banned", () -> Boolean.TRUE.equals(lastProperty("disablechat")));

        row(list).findViewById(R.id.fl_kick).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(teacher.getString(R.string.notice_kick),
                ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
        // Confirming the kick dialog evicts the student, whose onLocalUserEvicted is expected to
        // carry 1 as its first argument.
        confirm.findViewById(R.id.bt_dialog_ensure).performClick();
        assertEquals(1, other.await("onLocalUserEvicted")[0]);
        waitUntil("the student gone", () -> CHRoomInterface.getInstance().getUser("student-101") == null);
    }

    /** The last value of key that the other user was told of for itself. */
    private Object lastProperty(String key) {
        // Walks every onSetProperty the other user received and keeps the last value of key for
        // events aimed at itself; for example, publishstate set to 0 and then to 1 gives 1, and
        // null means no event ever had the key.
        Object value = null;
        for (Object[] set : other.all("onSetProperty")) {
            Map<?, ?> props = (Map<?, ?>) set[1];
            // Index 0 of each event is the RoomUser the change is for, so changes to other users
            // are skipped.
            if (other.peerId.equals(((gardavex.bean.RoomUser) set[0]).peerId) && props.containsKey(key)) {
                value = props.get(key);
            }
        }
        return value;
    }

    /** The first row of a list, bound as the list shows it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list) {
        // The holder is created and bound outside the RecyclerView's own layout pass, so its views
        // have click handlers attached even though the list never laid itself out.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /** The icon widget of a bar whose label is text. */
    static View widget(View bar, String text) {
        // Returns the first CHIconWidget under bar whose ys_widget_tv label equals text, or null
        // if there is none.
        return find(bar, CHIconWidget.class, widget -> {
            TextView label = widget.findViewById(R.id.ys_widget_tv);
            return label != null && text.contentEquals(label.getText());
        });
    }

    @Test
    public void theTeacherMutesEveryoneAndTilesTheVideos() throws Exception {
        OneToManyActivity teacher = join(OneToManyActivity.class, "1726354802", 0, "t502", "teacher-201", "陈老师");
        other = new RoomParty(HOST, "1726354802", "student-101", "李雷", 2);
        View bar = teacher.findViewById(R.id.rc_room_controller);

        // The all_mute widget publishes LiveAllNoAudio, and the session flag has to follow.
        widget(bar, teacher.getString(R.string.all_mute)).performClick();
        other.await("onPubMsg", null, "LiveAllNoAudio");
        waitUntil("everyone muted", () -> RoomSession.isAllNoAudio);

        // The layout widget opens a popup; its tile choice publishes SetRoomLayout with roomLayout
        // set to videoLayout in the data at index 4.
        widget(bar, teacher.getString(R.string.layout)).performClick();
        idle();
        View layouts = shadowOf(app()).getLatestPopupWindow().getContentView();
        widget(layouts, teacher.getString(R.string.layout_tile)).performClick();
        Object[] layout = other.await("onPubMsg", null, "SetRoomLayout");
        assertEquals("videoLayout", new JSONObject((String) layout[4]).getString("roomLayout"));
    }

    @Test
    public void theStudentsScreenFollowsTheTeachersLayout() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        View board = student.findViewById(R.id.whiteboard);
        assertEquals(View.VISIBLE, board.getVisibility());
        // class begun and allowed to draw, the student's stroke on the board reaches the board
        other.engine.pubMsg("ClassBegin", "ClassBegin", "__all", "{}", "", "", true, "");
        other.engine.setProperty("student-101", "__all", "{\"candraw\":true}");
        waitUntil("class begun", () -> RoomSession.isClassBegin && CHRoomInterface.getInstance().getMySelf().canDraw);
        PaintPad pad = BoardTestSupport.pad(board);
        int[] at = new int[2];
        pad.getLocationInWindow(at);
        View window = student.getWindow().getDecorView();
        // The touches use window coordinates, with the pad's window offset plus a quarter of its
        // size; for a pad at (100, 50) of 400 by 200, the stroke runs from (200, 100) to (400,
        // 100).
        float x = at[0] + pad.getWidth() / 4f, y = at[1] + pad.getHeight() / 4f;
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_MOVE, x * 2, y);
        touch(window, MotionEvent.ACTION_UP, x * 2, y);
        // Exactly one stroke must be shown after the down, move and up events.
        assertEquals(1, BoardTestSupport.shown(pad).size());

        other.engine.pubMsg("SetRoomLayout", "SetRoomLayout", "__all", "{\"roomLayout\":\"videoLayout\"}", "", "", true, "");
        // The video layout hides the board, and deleting SetRoomLayout brings back the default
        // layout with the board visible.
        waitUntil("the video layout", () -> board.getVisibility() == View.GONE);
        other.engine.delMsg("SetRoomLayout", "SetRoomLayout", "__all", "");
        waitUntil("the default layout", () -> board.getVisibility() == View.VISIBLE);
    }

    /** The teacher begins class in the room, puts the student on stage and opens the tools of its tile. */
    private View studentOnStageTools(String serial, String password) {
        // Makes the teacher join, lets the student party join, begins the class, puts the student
        // on stage and clicks its tile; the returned view is the tools popup, which the callers
        // search with tool.
        OneToManyActivity teacher = join(OneToManyActivity.class, serial, 0, password, "teacher-201", "陈老师");
        other = new RoomParty(HOST, serial, "student-101", "李雷", 2);
        waitUntil("the student in the room", () -> CHRoomInterface.getInstance().getUser("student-101") != null);
        tap(teacher, R.id.v_class_begin);
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        CHRoomInterface.getInstance().changeUserProperty("student-101", "__all", "publishstate", 1);
        ViewGroup tiles = teacher.findViewById(R.id.rel_students);
        // A one-element array lets the polling lambda hand back the tile it found, since a lambda
        // cannot assign a local variable.
        CHVideoView[] tile = new CHVideoView[1];
        waitUntil("the student's tile", () -> (tile[0] = tileOf(tiles, "student-101")) != null);

        tile[0].performClick();
        View tools = shadowOf(app()).getLatestPopupWindow().getContentView();
        return tools;
    }

    @Test
    public void theTeacherGivesAStudentOnStageATrophyAndMutesItsMic() {
        View tools = studentOnStageTools("1726354804", "t504");
        // The gift tool sets the student's giftnumber to 1.
        tool(tools, CHWidget.TYPE_WIDGET_SINGLE_GIFT).performClick();
        waitUntil("the trophy", () -> Integer.valueOf(1).equals(lastProperty("giftnumber")));

        tool(tools, CHWidget.TYPE_WIDGET_SWITCH_AUDIO).performClick();
        // mic is a JSON string, so spaces are removed before looking for a mute of 1.
        waitUntil("the mic muted", () -> String.valueOf(lastProperty("mic")).replace(" ", "").contains("\"mute\":1"));
    }

    @Test
    public void theTeacherTurnsOffAStudentsCameraAndLetsItDraw() {
        View tools = studentOnStageTools("1726354803", "t503");
        tool(tools, CHWidget.TYPE_WIDGET_SWITCH_VIDEO).performClick();
        // The camera tool mutes default_source_id inside the cameras property, checked on the JSON
        // text with spaces removed.
        waitUntil("the camera off", () -> String.valueOf(lastProperty("cameras")).replace(" ", "")
                .contains("\"default_source_id\":{\"mute\":1"));

        // The draw tool toggles: the first click sets candraw to true and the second sets it back
        // to false.
        tool(tools, CHWidget.TYPE_WIDGET_SWITCH_DRAW).performClick();
        waitUntil("allowed to draw", () -> Boolean.TRUE.equals(lastProperty("candraw")));
        tool(tools, CHWidget.TYPE_WIDGET_SWITCH_DRAW).performClick();
        waitUntil("not allowed to draw", () -> Boolean.FALSE.equals(lastProperty("candraw")));
    }

    static CHVideoView tileOf(ViewGroup tiles, String peerId) {
        // Only the direct children of tiles are searched; null means the student's tile has not
        // been added yet.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View child = tiles.getChildAt(i);
            if (child instanceof CHVideoView && peerId.equals(((CHVideoView) child).getPeerId())) {
                return (CHVideoView) child;
            }
        }
        return null;
    }

    /** The control of type in the per-video tools. */
    static View tool(View root, int type) {
        // Returns the first CHWidget under root whose type matches, or null if the popup has no
        // such tool.
        return find(root, CHWidget.class, widget -> widget.getType() == type);
    }

    @Test
    public void aPhoneCallSilencesTheRoomUntilItEnds() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        other.engine.setProperty("student-101", "__all", "{\"publishstate\":1}");
        waitUntil("on stage", () -> CHRoomInterface.getInstance().getMySelf().publishstate == 1);
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);

        // Counting the audio events before each call-state change means that only events after it
        // can satisfy the wait.
        int heard = other.all("onRemoteAudioStateChanged").size();
        // A ringing call state plus the PHONE_STATE broadcast must make the other user hear the
        // student's microphone go to 0, and the idle state must bring it back to 1.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        waitUntil("the microphone off", () -> micState(heard) == 0);

        int heardBefore = other.all("onRemoteAudioStateChanged").size();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        waitUntil("the microphone back", () -> micState(heardBefore) == 1);
    }

    /** The student's microphone state that the other user heard last, after the first from events (-1: none). */
    private int micState(int from) {
        // Scans events from index from onward and keeps the last state reported for the student;
        // for example, events [student 1, teacher 0, student 0] read from 0 give 0, and a scan
        // that finds no student event gives -1.
        List<Object[]> states = other.all("onRemoteAudioStateChanged");
        int state = -1;
        for (int i = from; i < states.size(); i++) {
            if ("student-101".equals(states.get(i)[0])) {
                state = (Integer) states.get(i)[1];
            }
        }
        return state;
    }

    @Test
    public void aTileDraggedOntoTheBoardIsPlacedWhereTheSenderPutItThenZoomedAndRestored() {
        OneToManyActivity teacher = join(OneToManyActivity.class, "1726354803", 0, "t503", "teacher-201", "陈老师");
        other = new RoomParty(HOST, "1726354803", "student-101", "李雷", 2);
        waitUntil("the student in the room", () -> CHRoomInterface.getInstance().getUser("student-101") != null);
        tap(teacher, R.id.v_class_begin);
        waitUntil("class begun", () -> RoomSession.isClassBegin);
        CHRoomInterface.getInstance().changeUserProperty("student-101", "__all", "publishstate", 1);
        ViewGroup tiles = teacher.findViewById(R.id.rel_students);
        CHVideoView[] tile = new CHVideoView[1];
        waitUntil("the student's tile", () -> (tile[0] = tileOf(tiles, "student-101")) != null);

        // another screen dragged the tile to the middle of the board at twice the unit size
        other.engine.pubMsg("VideoAttribute_student-101:video:default_source_id", "VideoAttribute", "__allExceptSender",
                "{\"percentTop\":0.5,\"percentLeft\":0.25,\"isDrag\":true,\"streamId\":\"student-101:video:default_source_id\","
                        + "\"userId\":\"student-101\",\"scale\":2}", "", "", true, "");
        // The expected frame is computed from the sent message: height is scale times one sixth of
        // the board height, and width follows the room's width to height ratio, multiplied before
        // it is divided.
        ClassSizeInfo size = ClassSizeInfo.getInstance();
        int height = 2 * size.getWhiteboardHeight() / 6;
        int width = height * RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio();
        // For a board 1200 by 600 inside 1400 of content with a 4:3 ratio, height is 200 and width
        // 266, left is (int)(0.25 * 934) plus 100, giving 333, and top is 200 plus the height of
        // the v_student row.
        int left = (int) (0.25 * (size.getWhiteboardWidth() - width)) + (size.getContentWidth() - size.getWhiteboardWidth()) / 2;
        int top = (int) (0.5 * (size.getWhiteboardHeight() - height)) + teacher.findViewById(R.id.v_student).getHeight();
        waitUntil("the tile moved", () -> tile[0].isMoved());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tile[0].getLayoutParams();
        assertEquals(height, params.height);
        assertEquals(width, params.width);
        assertEquals(left, params.leftMargin);
        assertEquals(top, params.topMargin);

        // the teacher spreads two fingers on it by its width: it doubles and the others are told
        // where it is now
        int spread = tile[0].getWidth();
        touch(tile[0], MotionEvent.ACTION_DOWN, 10, 10);
        // The pointer index goes into the action's upper bits, so this down event belongs to
        // pointer 1.
        touch(tile[0], MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 110, 10);
        touch(tile[0], MotionEvent.ACTION_MOVE, 10, 10, 110 + spread, 10);
        touch(tile[0], MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 10, 110 + spread, 10);
        touch(tile[0], MotionEvent.ACTION_UP, 10, 10);
        assertEquals(height * 2, ((RelativeLayout.LayoutParams) tile[0].getLayoutParams()).height);
        Object[] moved = other.await("onPubMsg", "VideoAttribute_student-101:video:default_source_id");
        assertEquals("teacher-201", moved[2]);

        // the teacher's restore puts the tile back in the row for everyone
        tile[0].performClick();
        tool(shadowOf(app()).getLatestPopupWindow().getContentView(), CHWidget.TYPE_WIDGET_SINGLE_BACKOUT).performClick();
        other.await("onDelMsg", "VideoAttribute_student-101:video:default_source_id");
        waitUntil("the tile back", () -> !tile[0].isMoved());
    }

    @Test
    public void aStudentSendsAPictureFromTheAlbumToTheChat() throws Exception {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        // Writes a small blue PNG to the cache directory, which the picker result then points at.
        File picture = new File(app().getCacheDir(), "board.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device has an album app
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo album = new ResolveInfo();
        album.activityInfo = new ActivityInfo();
        album.activityInfo.packageName = "com.example.gallery";
        album.activityInfo.name = "Gallery";
        // Without a resolvable handler for ACTION_PICK, the picture button would have no album
        // activity to start.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(pick, album);

        tap(student, R.id.et_chat_input);
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_pop_picture).performClick();
        // The picture button starts the picker for a result, and receiveResult hands the file URI
        // back to the student's screen.
        Intent asked = shadowOf(student).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        shadowOf(student).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        Object[] chat = other.await("onChatMessageArrival", "student-101");
        JSONObject extra = new JSONObject((String) chat[2]);
        // An image message arrives as msgtype onlyimg with a non-empty body.
        assertEquals("onlyimg", extra.getString("msgtype"));
        assertTrue((String) chat[1], ((String) chat[1]).length() > 0);
    }

    @Test
    public void aBanOnAllChatClosesTheStudentsInputUntilItIsLifted() {
        other = new RoomParty(HOST, "1726354801", "teacher-201", "陈老师", 0);
        OneToManyActivity student = join(OneToManyActivity.class, "1726354801", 2, "s501", "student-101", "李雷");
        TextView input = student.findViewById(R.id.et_chat_input);

        other.engine.pubMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", "__all", "{\"isAllBanSpeak\":true}", "", "", true, "");
        // The ban reaches the student as a chat_prompt_yes tip, disables the input and changes its
        // hint; lifting it adds a chat_prompt_no tip and restores the chat_tips hint.
        waitUntil("the ban", () -> hasTip(student.getString(R.string.chat_prompt_yes)));
        assertFalse(input.isEnabled());
        assertEquals(student.getString(R.string.disable_chat_hint), input.getHint().toString());

        other.engine.delMsg("LiveAllNoChatSpeaking", "LiveAllNoChatSpeaking", "__all", "");
        waitUntil("the ban lifted", () -> hasTip(student.getString(R.string.chat_prompt_no)));
        assertTrue(input.isEnabled());
        assertEquals(student.getString(R.string.chat_tips), input.getHint().toString());
    }

    private static boolean hasTip(String text) {
        // Returns true when any tip item in RoomSession.messages has exactly text.
        for (MessageBean m : RoomSession.messages) {
            if (m instanceof MessageBean.MessageItemForTips && text.equals(((MessageBean.MessageItemForTips) m).getMsg())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void joinErrorsAreReported() {
        // a teacher without the room's password is stopped before any request
        RoomClient.getInstance().joinRoom(host(), params("1726354801", 0, "", "teacher-201", "陈老师"));
        idle();
        assertEquals(Integer.valueOf(4110), codes.get(0));
        // a wrong password, and a room that does not exist, are the server's answers
        RoomClient.getInstance().joinRoom(host(), params("1726354801", 2, "nope", "student-101", "李雷"));
        waitUntil("the wrong password", () -> codes.size() == 2);
        assertEquals(Integer.valueOf(4008), codes.get(1));
    }
}
