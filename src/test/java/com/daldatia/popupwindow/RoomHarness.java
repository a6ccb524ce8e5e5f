package com.daldatia.popupwindow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.interfaces.RoomNotify;
import com.daldatia.manage.RoomClient;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;
import gardavex.room.CHRoomObserver;
import gardavex.room.RoomListener;
import gardavex.rtc.RtcEnginePlusImpl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.RoomApi;
import stubserver.StubServer;

/**
 * Test helper: one user enters a room through the classroom's own start (RoomClient.joinRoom with
 * the map the app's entry screens build, the web API stand-in's checkroom, the device check passed
 * earlier), and opens the room screen that RoomClient picks; the other user is a second engine of
 * this process, as a second device would be.
 */
public class RoomHarness {
    public static final String HOST = "api.roadofcloud.net";

    public final Application app;
    public Activity room;
    private ActivityController<? extends Activity> controller;
    public final Recorder peer = new Recorder();
    private RtcEnginePlusImpl peerEngine;
    public String peerId;

    public RoomHarness() {
        StubServer.start();
        RoomApi.reset();
        clearRooms();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        gardavex.utils.SPUtils.put(app, "PermissionCheck", "isSpeakerChecked", true);
    }

    /** The room server stand-in keeps rooms for the process: each test starts from empty rooms. */
    private static void clearRooms() {
        try {
            Field f = Class.forName("gardavex.rtcjni.RoomServer").getDeclaredField("rooms");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Joins as the app's user and returns the room screen that RoomClient starts. */
    public Activity enter(String serial, int role, String password, String userid, String nickname) {
        AppCompatActivity entry = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final int[] code = {Integer.MIN_VALUE};
        RoomClient.getInstance().regiestInterface(new RoomNotify() {
            @Override
            public void onKickOut(int res) {
            }

            @Override
            public void onClassBegin(int roomType) {
            }

            @Override
            public void onClassDismiss(int roomType) {
            }
        }, new JoinRoomCallBack() {
            @Override
            public void callBack(int c) {
                code[0] = c;
            }
        });
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", HOST);
        map.put("port", 443);
        map.put("serial", serial);
        map.put("userrole", role);
        map.put("nickname", nickname);
        map.put("password", password);
        map.put("userid", userid);
        map.put("clientType", 2);
        RoomClient.getInstance().joinRoom(entry, map);
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            idle();
            next = shadowOf(entry).getNextStartedActivity();
        }
        assertNotNull("no room screen started, join code " + code[0], next);
        try {
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        room = controller.get();
        waitFor(() -> CHRoomInterface.getInstance().getMySelf() != null
                && CHRoomInterface.getInstance().getUsers().containsKey(CHRoomInterface.getInstance().getMySelf().peerId), "own join");
        return room;
    }

    /** The app's user enters as the teacher, a student joins, and the teacher starts the class. */
    public void teacherStartsClass(String serial, String password, String userid) {
        enter(serial, RoomUser.ROLE_TYPE_TEACHER, password, userid, "陈老师");
        assertTrue(room instanceof com.daldatia.ui.OneToManyActivity);
        peerJoins(serial, "student-101", "李雷", RoomUser.ROLE_TYPE_STUDENT);
        click(string(com.daldatia.R.string.class_begin));
        peer.awaitPub("ClassBegin");
    }

    /** A second user joins the same room on an engine of its own. */
    public void peerJoins(String serial, String uid, String nickname, int role) {
        peerJoinsFirst(serial, uid, nickname, role);
        waitFor(() -> CHRoomInterface.getInstance().getUser(uid) != null, "the peer in the room");
    }

    /** The second user joins, before the app's user is in the room. */
    public void peerJoinsFirst(String serial, String uid, String nickname, int role) {
        peerId = uid;
        peerEngine = engineJoins(serial, uid, nickname, role, peer);
        peer.await("onJoinChannelSuccess");
    }

    private final List<RtcEnginePlusImpl> others = new ArrayList<>();

    /** One more user in the room, on an engine of its own, heard by nobody in the test. */
    public RtcEnginePlusImpl otherJoins(String serial, String uid, String nickname, int role) {
        return otherJoins(serial, uid, nickname, role, new Recorder());
    }

    /** One more user in the room, on an engine of its own, whose calls heard records. */
    public RtcEnginePlusImpl otherJoins(String serial, String uid, String nickname, int role, Recorder heard) {
        RtcEnginePlusImpl engine = engineJoins(serial, uid, nickname, role, heard);
        others.add(engine);
        waitFor(() -> CHRoomInterface.getInstance().getUser(uid) != null, uid + " in the room");
        return engine;
    }

    /** An engine of its own joins the room as that user; heard records its calls. */
    private RtcEnginePlusImpl engineJoins(String serial, String uid, String nickname, int role, Recorder heard) {
        RtcEnginePlusImpl engine = new RtcEnginePlusImpl();
        RoomListener listener = new RoomListener();
        listener.mRoomObserver = heard.observer();
        listener.mRoomUser = new RoomUser();
        listener.mRoomUser.peerId = uid;
        listener.mRoomUser.nickName = nickname;
        listener.mRoomUser.role = role;
        engine.initEngine(app, listener, "{\"server\":\"" + HOST + "\",\"port\":80,\"secure\":false}", "", false);
        engine.joinChannel(serial, uid, "", "{\"role\":" + role + ",\"nickname\":\"" + nickname + "\",\"publishstate\":0}");
        return engine;
    }

    public RtcEnginePlusImpl peerEngine() {
        return peerEngine;
    }

    /** Both users leave; the app's user through the room's own leave. */
    public void leave() {
        if (peerEngine != null) {
            peerEngine.leaveChannel();
        }
        for (RtcEnginePlusImpl e : others) {
            e.leaveChannel();
        }
        CHRoomInterface.getInstance().leaveRoom();
        idle();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    /** The device turns ("land" or "port"), as the system reports it to the room screen. */
    public void turn(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets seconds pass on the clock that timed work (polls, countdowns) runs by. */
    public static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    public interface Check {
        boolean ok();
    }

    /**
     * Runs the main looper, a frame at a time so that views are laid out, until the check holds
     * (the web API answers on threads of its own).
     */
    public static void waitFor(Check check, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (check.ok()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never saw " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every window of the process (activities, dialogs, popups), newest last. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(instance));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view (in any window, newest first) whose text is text, or null. */
    public static View findText(String text) {
        List<View> all = windows();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = findText(all.get(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The shown view with this id in the newest window that has one, or null. */
    public static View findId(int id) {
        List<View> all = windows();
        for (int i = all.size() - 1; i >= 0; i--) {
            View v = all.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    public static void click(String text) {
        View v = findText(text);
        assertNotNull("nothing shows \"" + text + "\"", v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    public String string(int id) {
        return app.getString(id);
    }

    /** Records every CHRoomObserver call of the second user, with its arguments. */
    public static class Recorder implements InvocationHandler {
        final List<Object[]> calls = new ArrayList<>();
        final List<String> names = new ArrayList<>();

        CHRoomObserver observer() {
            return (CHRoomObserver) Proxy.newProxyInstance(CHRoomObserver.class.getClassLoader(),
                    new Class[]{CHRoomObserver.class}, this);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                        : method.getName().equals("equals") ? proxy == args[0] : "Recorder";
            }
            synchronized (this) {
                names.add(method.getName());
                calls.add(args == null ? new Object[0] : args);
            }
            return null;
        }

        /** The arguments of each call of name so far. */
        public synchronized List<Object[]> all(String name) {
            List<Object[]> list = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    list.add(calls.get(i));
                }
            }
            return list;
        }

        /** Waits for a call of name and returns its arguments. */
        public Object[] await(String name) {
            final Object[][] found = new Object[1][];
            waitFor(() -> {
                List<Object[]> l = all(name);
                found[0] = l.isEmpty() ? null : l.get(l.size() - 1);
                return found[0] != null;
            }, name);
            return found[0];
        }

        /** Waits for a published message of this name and returns its data. */
        public String awaitPub(String msgName) {
            final String[] data = new String[1];
            waitFor(() -> {
                for (Object[] a : all("onPubMsg")) {
                    if (msgName.equals(a[1])) {
                        data[0] = a[4] == null ? "" : (String) a[4];
                    }
                }
                return data[0] != null;
            }, "pubMsg " + msgName);
            return data[0];
        }

        public boolean heardDel(String msgName) {
            for (Object[] a : all("onDelMsg")) {
                if (msgName.equals(a[1])) {
                    return true;
                }
            }
            return false;
        }
    }
}
