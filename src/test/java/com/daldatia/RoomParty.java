/*
 * Plays a second user of the same room inside the test process, with its own engine and
 * RoomListener. Every callback the engine makes on its room observer is logged by name and
 * arguments, through a dynamic proxy that routes calls to invoke. The constructor joins the room
 * and returns only once the join is confirmed. Tests then read the log: heard looks once, await
 * polls until a match appears, and all returns every call of one name.
 */
package com.daldatia;

import static com.daldatia.ClassroomTesting.idle;
import static org.junit.Assert.assertEquals;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomObserver;
import gardavex.room.RoomListener;
import gardavex.rtc.RtcEnginePlusImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The other user of a room: a second engine in this process with its own RoomListener, as a
 * second device would be, and what it hears.
 */
final class RoomParty implements InvocationHandler {
    final String peerId;
    final RtcEnginePlusImpl engine = new RtcEnginePlusImpl();
    private final RoomListener listener = new RoomListener();
    /**
     * Kept in step with calls: entry i of each list describes the same callback, so both are
     * written under one lock.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> calls = new ArrayList<>();

    /** Joins room serial of host as peerId with role (0 teacher, 2 student). */
    RoomParty(String host, String serial, String peerId, String nickname, int role) {
        this.peerId = peerId;
        // Installed before initEngine, so no callback made during the join is missed.
        listener.mRoomObserver = (CHRoomObserver) Proxy.newProxyInstance(CHRoomObserver.class.getClassLoader(),
                new Class[]{CHRoomObserver.class}, this);
        listener.mRoomUser = new RoomUser();
        listener.mRoomUser.peerId = peerId;
        listener.mRoomUser.nickName = nickname;
        listener.mRoomUser.role = role;
        assertEquals(0, engine.initEngine(ClassroomTesting.app(), listener,
                "{\"server\":\"" + host + "\",\"port\":80,\"secure\":false}", "", false));
        // candraw is true for any role below 2, so teachers get it and students do not.
        assertEquals(0, engine.joinChannel(serial, peerId, "",
                "{\"role\":" + role + ",\"nickname\":\"" + nickname + "\",\"publishstate\":0,\"candraw\":" + (role < 2) + ","
                        + "\"cameras\":{\"default_source_id\":{\"mute\":0,\"vfail\":0}},\"mic\":{\"mute\":0,\"afail\":0}}"));
        await("onJoinChannelSuccess");
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Object's own methods are answered here and are not logged: hashCode and equals by
        // identity, and anything else, such as toString, with a fixed name.
        if (method.getDeclaringClass() == Object.class) {
            return method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                    : method.getName().equals("equals") ? proxy == args[0] : "RoomParty";
        }
        synchronized (this) {
            names.add(method.getName());
            // A callback with no arguments is stored as an empty array, so heard can read
            // args.length without a null check.
            calls.add(args == null ? new Object[0] : args);
        }
        return null;
    }

    /** The arguments of the first call of name whose first or second argument is value, waiting for it. */
    Object[] await(String name, Object... match) {
        // A one-slot array lets the polling lambda hand back the arguments it found.
        final Object[][] found = new Object[1][];
        ClassroomTesting.waitUntil(name + " at " + peerId, () -> (found[0] = heard(name, match)) != null);
        return found[0];
    }

    synchronized Object[] heard(String name, Object... match) {
        for (int i = 0; i < names.size(); i++) {
            if (!names.get(i).equals(name)) {
                continue;
            }
            Object[] args = calls.get(i);
            boolean ok = true;
            // Arguments are matched by position, and a null in match accepts anything there. A
            // RoomUser argument is compared by its peerId, so heard("onUserJoined", "student-101")
            // matches a join whose first argument is that user. The first matching call in log
            // order wins.
            for (int m = 0; m < match.length; m++) {
                ok &= match[m] == null || (args.length > m && match[m].equals(
                        args[m] instanceof RoomUser ? ((RoomUser) args[m]).peerId : args[m]));
            }
            if (ok) {
                return args;
            }
        }
        return null;
    }

    /** Every call of name heard so far. */
    synchronized List<Object[]> all(String name) {
        List<Object[]> found = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                found.add(calls.get(i));
            }
        }
        return found;
    }

    void leave() {
        engine.leaveChannel();
        idle();
    }
}
