/*
 * Drives CHRoomInterface from end to end under Robolectric, against the stubserver web API and a
 * real RtcEnginePlusImpl, with one teacher and, in most tests, one student. The teacher's observer
 * and the student's are Proxy-backed Recorders that log each callback name with its arguments. A
 * test acts through the interface or the student engine, then blocks in await or awaitAll, which
 * pump the paused main looper until the wanted callback appears. Tests that add a student join the
 * teacher first and wait for its onJoinChannelSuccess. setUp gives each test a fresh interface and
 * recorders, and tearDown leaves and destroys them.
 */
package gardavex.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import gardavex.bean.RoomUser;
import gardavex.rtc.RtcEnginePlusImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.RoomApi;

/**
 * The room jobs as the classroom runs them through CHRoomInterface: the teacher joins through the
 * room's web API (checkroom) and the engine; a student is a second engine in the same process
 * with its own RoomListener, as a second device would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoomJobsTest {
    private static final String HOST = "api.service.example";
    private static final String SERIAL = "1726354801";

    private Application app;
    /**
     * Hears every callback of the singleton CHRoomInterface, because setUp registers its proxy
     * there.
     */
    private Recorder teacher;
    /**
     * Hears only the student's RoomListener, which studentJoins wires to this recorder's proxy.
     */
    private Recorder student;
    /**
     * Stays null in tests that never call studentJoins, so tearDown leaves its channel only when
     * one was made.
     */
    private RtcEnginePlusImpl studentEngine;
    private RoomListener studentListener;

    /** Records every CHRoomObserver call as "name" with its arguments. */
    static class Recorder implements InvocationHandler {
        /**
         * Parallel to names: index i of each list describes the same callback, in the order the
         * callbacks arrived.
         */
        final List<Object[]> calls = new ArrayList<>();
        final List<String> names = new ArrayList<>();

        CHRoomObserver observer() {
            // One proxy for the whole CHRoomObserver interface, so every callback, present or
            // added later, is logged without this class listing them.
            return (CHRoomObserver) Proxy.newProxyInstance(CHRoomObserver.class.getClassLoader(),
                    new Class[]{CHRoomObserver.class}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Object methods are answered here and not logged, so the proxy can be hashed,
            // compared by identity and printed by whatever holds the observer.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : "Recorder";
            }
            // Callbacks can arrive on the web API's own threads while the test thread reads, so
            // both lists change under the same lock that last and all take.
            synchronized (this) {
                names.add(method.getName());
                // A callback with no parameters gets an empty array instead of null, so last()
                // still returns non-null and await sees that it was called.
                calls.add(args == null ? new Object[0] : args);
            }
            return null;
        }

        synchronized Object[] last(String name) {
            // Scans from the end so the newest call of that name wins; for example, after two
            // onPubMsg calls it returns the second.
            for (int i = names.size() - 1; i >= 0; i--) {
                if (names.get(i).equals(name)) {
                    return calls.get(i);
                }
            }
            return null;
        }

        /**
         * Returns every call of that name in arrival order, including calls heard before the
         * current step of a test.
         */
        synchronized List<Object[]> all(String name) {
            List<Object[]> list = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    list.add(calls.get(i));
                }
            }
            return list;
        }
    }

    @Before
    public void setUp() {
        RoomApi.reset();
        app = RuntimeEnvironment.getApplication();
        teacher = new Recorder();
        student = new Recorder();
        // Initialised with an empty string and an empty map; the web API host and port are passed
        // later, in teacherJoins.
        CHRoomInterface.init(app, "", new HashMap<String, Object>());
        CHRoomInterface.getInstance().registerRoomObserver(teacher.observer());
    }

    @After
    public void tearDown() {
        if (studentEngine != null) {
            // The student leaves first so the teacher's leaveRoom below does not run while the
            // student engine is still in the channel.
            studentEngine.leaveChannel();
        }
        CHRoomInterface.getInstance().leaveRoom();
        // Runs what leaving posted to the main looper before destroy, so those tasks do not run
        // against a destroyed interface.
        idle();
        CHRoomInterface.getInstance().destroy();
    }

    private static void idle() {
        // Robolectric's main looper is paused: posted callbacks run only when a test idles it,
        // which is why every wait goes through here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the recorder has heard name (the web API answers on its own threads). */
    private static Object[] await(Recorder r, String name) {
        // Polls every 10 ms for up to 10 s. Because last() also finds older calls, a callback
        // heard earlier in the test satisfies this at once instead of waiting for a new one.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            Object[] args = r.last(name);
            if (args != null) {
                return args;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure message lists every callback heard, which shows how far the join or message
        // got.
        throw new AssertionError("never heard " + name + ", heard " + r.names);
    }

    private void teacherJoins(String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("serial", SERIAL);
        params.put("password", password);
        // Role 0 is asserted in joinWithTheRightPasswordEntersTheRoom to come out as
        // ROLE_TYPE_TEACHER.
        params.put("userrole", 0);
        params.put("userid", "teacher-201");
        params.put("nickname", "陈老师");
        CHRoomInterface.getInstance().joinRoom(HOST, 443, params);
        // Waits only for the room check, not the channel join, so
        // aWrongPasswordGetsTheServersError can stop here; the other tests wait for
        // onJoinChannelSuccess themselves.
        await(teacher, "onCheckRoom");
    }

    private void studentJoins() {
        studentEngine = new RtcEnginePlusImpl();
        // The student skips CHRoomInterface and the checkroom call: its listener and its own
        // RoomUser are filled in by hand, as the interface would do on a second device.
        studentListener = new RoomListener();
        studentListener.mRoomObserver = student.observer();
        studentListener.mRoomUser = new RoomUser();
        studentListener.mRoomUser.peerId = "student-101";
        studentListener.mRoomUser.nickName = "李雷";
        studentListener.mRoomUser.role = RoomUser.ROLE_TYPE_STUDENT;
        // initEngine and joinChannel return 0 on success; a non-zero value fails the test here,
        // before the 10-second wait.
        assertEquals(0, studentEngine.initEngine(app, studentListener, "{\"server\":\"" + HOST + "\",\"port\":80,\"secure\":false}", "", false));
        assertEquals(0, studentEngine.joinChannel(SERIAL, "student-101", "", "{\"role\":2,\"nickname\":\"李雷\",\"publishstate\":0}"));
        await(student, "onJoinChannelSuccess");
    }

    @Test
    public void joinWithTheRightPasswordEntersTheRoom() {
        teacherJoins("t501");
        // Argument 0 of onCheckRoom is the result code, 0 when the password is accepted.
        assertEquals(0, teacher.last("onCheckRoom")[0]);
        await(teacher, "onJoinChannelSuccess");
        RoomUser me = CHRoomInterface.getInstance().getMySelf();
        assertEquals("teacher-201", me.peerId);
        assertEquals(RoomUser.ROLE_TYPE_TEACHER, me.role);
        assertTrue(CHRoomInterface.getInstance().getUsers().containsKey("teacher-201"));
    }

    @Test
    public void aWrongPasswordGetsTheServersError() {
        teacherJoins("s501");
        // The server's error code comes back through onCheckRoom; idling once more then runs
        // anything still posted, so the asserts below would catch a channel join that followed the
        // failed check.
        assertEquals(4008, teacher.last("onCheckRoom")[0]);
        idle();
        assertNull(teacher.last("onJoinChannelSuccess"));
        assertFalse(CHRoomInterface.getInstance().getUsers().containsKey("teacher-201"));
    }

    @Test
    public void aSecondUserIsReportedToTheFirst() {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        Object[] joined = await(teacher, "onUserJoined");
        RoomUser user = (RoomUser) joined[0];
        assertEquals("student-101", user.peerId);
        assertEquals("李雷", user.nickName);
        assertEquals(false, joined[1]);
        assertNotNull(CHRoomInterface.getInstance().getUser("student-101"));
        // the student is told of the teacher already in the room
        RoomUser present = (RoomUser) await(student, "onUserJoined")[0];
        assertEquals("teacher-201", present.peerId);
        assertEquals(true, student.last("onUserJoined")[1]);
    }

    @Test
    public void propertiesMessagesAndChatReachBoth() throws Exception {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        await(teacher, "onUserJoined");

        // Sets candraw on the student and sends the change to everyone; the student hears (user,
        // changed properties, id of the setter), and the teacher's user list shows canDraw set.
        CHRoomInterface.getInstance().changeUserProperty("student-101", "__all", "candraw", true);
        Object[] set = await(student, "onSetProperty");
        assertEquals("student-101", ((RoomUser) set[0]).peerId);
        assertEquals(true, ((Map<?, ?>) set[1]).get("candraw"));
        assertEquals("teacher-201", set[2]);
        assertTrue(CHRoomInterface.getInstance().getUser("student-101").canDraw);

        // The message is sent to __all with save set to true; both sides must hear it, and
        // argument 8 must be equal on both, so they received the same message.
        CHRoomInterface.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{\"recordchat\":true}", true, "", "");
        Object[] studentPub = await(student, "onPubMsg");
        Object[] teacherPub = await(teacher, "onPubMsg");
        assertEquals("ClassBegin", studentPub[1]);
        assertEquals("teacher-201", studentPub[2]);
        assertEquals("{\"recordchat\":true}", studentPub[4]);
        assertEquals(teacherPub[8], studentPub[8]);

        // Deleting goes by message name and id and is reported to both sides with the name first.
        CHRoomInterface.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", "");
        assertEquals("ClassBegin", await(student, "onDelMsg")[0]);
        assertEquals("ClassBegin", await(teacher, "onDelMsg")[0]);

        Map<String, Object> atts = new HashMap<>();
        atts.put("msgtype", "text");
        CHRoomInterface.getInstance().sendMessage("Good morning", "__all", atts);
        Object[] chat = await(student, "onChatMessageArrival");
        assertEquals("teacher-201", ((RoomUser) chat[0]).peerId);
        assertEquals("Good morning", chat[1]);
        // The attribute map arrives at the student as a JSON string, not as a Map.
        assertEquals("text", new JSONObject((String) chat[2]).getString("msgtype"));
        assertEquals("Good morning", await(teacher, "onChatMessageArrival")[1]);
    }

    @Test
    public void anEvictedUserIsToldAndTheOthersSeeItLeave() {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        await(teacher, "onUserJoined");

        // The 2 passed here reaches the evicted student as argument 0 of onLocalUserEvicted, while
        // the teacher sees an ordinary onUserLeft and drops the user.
        CHRoomInterface.getInstance().evictUser("student-101", 2);
        assertEquals(2, await(student, "onLocalUserEvicted")[0]);
        assertEquals("student-101", ((RoomUser) await(teacher, "onUserLeft")[0]).peerId);
        assertNull(CHRoomInterface.getInstance().getUser("student-101"));
    }

    @Test
    public void leavingTellsTheOther() {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        // Waits for the student to see the teacher, so the teacher's leave below comes after the
        // student knows of it.
        await(student, "onUserJoined");

        CHRoomInterface.getInstance().leaveRoom();
        await(teacher, "onLeaveChannel");
        assertEquals("teacher-201", ((RoomUser) await(student, "onUserLeft")[0]).peerId);
        // The student's listener removes the teacher from its own user list, not only the observer
        // callback.
        assertNull(studentListener.getUserFromID("teacher-201"));
    }

    @Test
    public void leavingGivesTheDeviceItsAudioBackAndJoiningAgainTakesIt() {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starts from the opposite of what a call needs (normal mode, speaker off, mic muted), so
        // each assert below shows what the engine changed and what it put back.
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(false);
        audio.setMicrophoneMute(true);
        studentJoins();
        studentEngine.enableLocalAudio(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        assertFalse(audio.isMicrophoneMute());

        // Leaving restores the three values set above, even though the teacher's engine is still
        // in its room.
        studentEngine.leaveChannel();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(audio.isMicrophoneMute());

        // Initialising again takes the device back (communication mode, speaker on) without
        // joining a channel.
        assertEquals(0, studentEngine.initEngine(app, studentListener, "{\"server\":\"" + HOST + "\",\"port\":80,\"secure\":false}", "", false));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void answersAreTalliedForTheTeacher() throws Exception {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        await(teacher, "onUserJoined");

        // The eighth argument is a JSON of server options; useCount opens a count that later
        // commits of the same associated id add to.
        CHRoomInterface.getInstance().pubMsg("Answer", "answer-1", "__all", "{\"answerId\":\"answer-1\"}", true, "", "",
                "{\"write2DB\":true,\"type\":\"useCount\"}");
        await(student, "onPubMsg");
        // the student answers A, then changes to B
        assertEquals(0, studentEngine.pubMsg("answer-1-s", "AnswerCommit", "__none", "{\"selectOpts\":\"A\"}", "", "answer-1", false,
                "{\"write2DB\":true,\"type\":\"count\",\"modify\":0,\"actions\":{\"A\":1,\"B\":0}}"));
        assertEquals(0, studentEngine.pubMsg("answer-1-s", "AnswerCommit", "__none", "{\"selectOpts\":\"B\"}", "", "answer-1", false,
                "{\"write2DB\":true,\"type\":\"count\",\"modify\":1,\"actions\":{\"A\":-1,\"B\":1}}"));
        // The request goes to teacher-201 only; the tally comes back to the teacher as an onPubMsg
        // whose argument 9 holds the JSON result.
        CHRoomInterface.getInstance().pubMsg("AnswerGetResult", "answer-1", "teacher-201", "", false, "answer-1", "",
                "{\"type\":\"getCount\"}");
        Object[] result = null;
        // The teacher's onPubMsg list holds the echo of the Answer message and the AnswerGetResult
        // reply; the loop keeps the last AnswerGetResult.
        for (Object[] pub : awaitAll(teacher, "onPubMsg", 2)) {
            if ("AnswerGetResult".equals(pub[1])) {
                result = pub;
            }
        }
        JSONObject tally = new JSONObject((String) result[9]);
        assertEquals(1, tally.getInt("answerCount"));
        assertEquals(0, tally.getJSONObject("values").getInt("A"));
        assertEquals(1, tally.getJSONObject("values").getInt("B"));
        // Checked after the teacher already has the reply, so a copy sent to the student would
        // have arrived by now.
        assertNull("the tally goes to the teacher only", studentRecorderHas("AnswerGetResult"));
    }

    @Test
    public void aCameraWithoutPermissionIsShownAsSuch() {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        // the student's device grants no camera permission: its camera state reaches the
        // teacher as vfail 3 (no permission)
        studentJoins();
        Object[] cameras = null;
        // The student sends at least two property updates; only the one whose map has a cameras
        // key carries the camera fault.
        for (Object[] set : awaitAll(teacher, "onSetProperty", 2)) {
            if (((Map<?, ?>) set[1]).containsKey("cameras")) {
                cameras = set;
            }
        }
        assertEquals("student-101", ((RoomUser) cameras[0]).peerId);
        RoomUser seen = CHRoomInterface.getInstance().getUser("student-101");
        // The same fault is seen on both sides: in the teacher's copy of the student and in the
        // student listener's own RoomUser.
        assertEquals(RoomUser.DeviceFaultNotAuth, seen.getCameraInfo("default_source_id").vfail);
        assertEquals(RoomUser.DeviceFaultNotAuth, studentListener.mRoomUser.getCameraInfo("default_source_id").vfail);
    }

    private Object studentRecorderHas(String msgName) {
        // Looks only at messages already recorded; it does not wait.
        for (Object[] pub : student.all("onPubMsg")) {
            if (msgName.equals(pub[1])) {
                return pub;
            }
        }
        return null;
    }

    private static List<Object[]> awaitAll(Recorder r, String name, int count) {
        long end = System.currentTimeMillis() + 10000;
        // Unlike await it does not sleep, and when the 10 s run out it returns what it has, which
        // may be fewer than count; the list includes calls made before this wait.
        while (System.currentTimeMillis() < end && r.all(name).size() < count) {
            idle();
        }
        return r.all(name);
    }

    @Test
    public void raisedHandsAreSortedForTheTeacher() throws Exception {
        teacherJoins("t501");
        await(teacher, "onJoinChannelSuccess");
        studentJoins();
        await(teacher, "onUserJoined");

        // Starts a sort (useSort) with up to 300 places; the result message below subscribes to it
        // with subSort over places 1 to 300.
        CHRoomInterface.getInstance().pubMsg("RaiseHandStart", "hands-1", "__all", "{\"maxSort\":300}", true, null, null,
                "{\"type\":\"useSort\"}");
        CHRoomInterface.getInstance().pubMsg("RaiseHandResult", "hands-1-result", "__none", "{\"min\":1,\"max\":300}", false,
                "hands-1", null, "{\"type\":\"subSort\"}");
        assertEquals(0, studentEngine.pubMsg("hand-s", "RaiseHand", "__none", null, "student-101", "hands-1", false,
                "{\"type\":\"sort\",\"modify\":0,\"actions\":{\"student-101\":\"李雷\"}}"));
        List<Object[]> results = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // teacher.all returns the whole history, so results is rebuilt on each pass rather than
        // appended to.
        while (System.currentTimeMillis() < end && results.size() < 2) {
            idle();
            results.clear();
            for (Object[] pub : teacher.all("onPubMsg")) {
                if ("Server_Sort_Result".equals(pub[1])) {
                    results.add(pub);
                }
            }
        }
        assertEquals(2, results.size());
        assertEquals("Server_hands-1", results.get(1)[0]);
        // The first sort result comes before any hand is raised and has an empty sortResult; the
        // second, with id "Server_" plus the sort id, lists the student with the name from the
        // RaiseHand actions.
        assertEquals(0, new JSONObject((String) results.get(0)[9]).getJSONArray("sortResult").length());
        JSONObject first = new JSONObject((String) results.get(1)[9]).getJSONArray("sortResult").getJSONObject(0);
        assertEquals("李雷", first.getString("student-101"));
    }
}
