/*
 * Builds a joined classroom for the UI tests in one fixed order: RoomFiles is started, the room
 * layer and the whiteboard SDK are initialised, the user joins through the room server, and then
 * the tool bar and board area are laid out and handed to MultiWhiteboardManager and WBSession. The
 * room and whiteboard singletons live for one test, and leave() resets them in turn. idle() and
 * waitFor() drive Robolectric's main looper, and waitFor() polls against a wall-clock deadline.
 */
package com.ralvovo;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardavex.whiteboardsdk.RoomFiles;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.quabetra.manage.ClassSizeInfo;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.interfaces.IWBStateCallBack;
import com.ralvovo.manage.MultiWhiteboardManager;
import com.ralvovo.manage.WBSession;
import com.ralvovo.viewUi.paintview.CHDrawView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import gardavex.room.CHRoomInterface;
import gardavex.room.CHRoomObserver;

import static org.robolectric.Shadows.shadowOf;

/**
 * A classroom for the whiteboard UI tests, joined the way the classroom screens join it: the
 * whiteboard SDK starts with WBSession, the room layer checks the room (checkroom on the stub
 * server's room API) and joins, and an activity holds the whiteboard area and the tool bar.
 */
public final class Classroom {

    public Activity activity;
    public FrameLayout whiteboard;
    public CHDrawView drawView;
    /**
     * Counts onRoomDocChange calls under the key "changes"; the key is absent until the first
     * call.
     */
    public final Map<String, Integer> roomDocChanges = new HashMap<>();

    /**
     * Joins room serial (of the room server's data, stubs/server/rooms.json) as role (0 teacher, 2
     * student) with that role's password, and shows the whiteboard.
     */
    public static Classroom join(String serial, int role, String password, String userId) {
        RoomFiles.start();
        Classroom c = new Classroom();
        c.activity = Robolectric.buildActivity(Activity.class).setup().get();
        CHRoomInterface.init(c.activity.getApplicationContext(), null, null);
        // A dynamic proxy answers every CHRoomObserver method with null and acts only on
        // onCheckRoom with code 0, storing the room's JSON in RoomInfo.
        CHRoomInterface.getInstance().registerRoomObserver((CHRoomObserver) Proxy.newProxyInstance(
                CHRoomObserver.class.getClassLoader(), new Class<?>[]{CHRoomObserver.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCheckRoom") && (Integer) args[0] == 0) {
                        RoomInfo.getInstance().setRoomInformation((JSONObject) args[1]);
                    }
                    return null;
                }));
        GardaVexRoomManage.getInstance().setHost("api.service.example");
        // WBSession is the whiteboard SDK's observer, and the screen's notifications come from it.
        GardaVexWhiteBoardKit.getInstance().initWhiteSDK(c.activity, "", WBSession.getInstance());
        Map<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("userrole", role);
        params.put("userid", userId);
        params.put("nickname", userId);
        params.put("password", password);
        CHRoomInterface.getInstance().joinRoom("api.service.example", 443, params);
        // Joined once the room layer has a self user and the whiteboard side reports this same
        // user id.
        waitFor(() -> CHRoomInterface.getInstance().getMySelf() != null
                && userId.equals(GardaVexRoomManage.getInstance().getMySelfId()));

        // the classroom screen's sizes (a 1280x720 screen, video row and board), as it records them
        ClassSizeInfo.getInstance().initRoom(c.activity, false, 1280, 720, 4, 3, 0);
        int boardWidth = ClassSizeInfo.getInstance().getWhiteboardWidth();
        int boardHeight = ClassSizeInfo.getInstance().getWhiteboardHeight();
        LinearLayout root = new LinearLayout(c.activity);
        c.whiteboard = new FrameLayout(c.activity);
        c.drawView = new CHDrawView(c.activity);
        root.addView(c.drawView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The tool bar wraps its content, and the board area takes the computed board size.
        root.addView(c.whiteboard, new LinearLayout.LayoutParams(boardWidth, boardHeight));
        c.activity.setContentView(root, new ViewGroup.LayoutParams(1280, 720));
        // The manager gets the board area, a callback and the tool bar before WBSession is told
        // that the whiteboard is up.
        MultiWhiteboardManager.getInstance().setWhiteBoard(c.activity, c.whiteboard, c.callBack(), c.drawView);
        WBSession.getInstance().setIWBStateCallBack(c.callBack());
        WBSession.getInstance().initWhiteSucess();
        // Ready when the SDK has document info and a board view has been added to the area.
        waitFor(() -> GardaVexWhiteBoardKit.getInstance().getAllDocinfo() != null && c.whiteboard.getChildCount() > 0);
        // the screen has laid itself out: the boards take their sizes
        MultiWhiteboardManager.getInstance().refreshWhiteboardSize();
        idle();
        return c;
    }

    /**
     * Each call makes a new callback; every instance counts into the same roomDocChanges map, and
     * the other callbacks do nothing.
     */
    private IWBStateCallBack callBack() {
        return new IWBStateCallBack() {
            @Override
            public void onWindowlarge() {
            }

            @Override
            public void onRoomDocChange() {
                roomDocChanges.merge("changes", 1, Integer::sum);
            }

            @Override
            public void onWhiteBoardFullScreen(String instanceId, boolean isFullScreen) {
            }

            @Override
            public void setWarmVideo(ShareDoc doc) {
            }

            @Override
            public void onDefaultDoc(ShareDoc doc) {
            }
        };
    }

    /**
     * Leaves the room and runs the queued work before the manager, the kit and the session are
     * reset.
     */
    public void leave() {
        CHRoomInterface.getInstance().leaveRoom();
        idle();
        MultiWhiteboardManager.getInstance().resetInstance();
        GardaVexWhiteBoardKit.getInstance().destroyInstance();
        WBSession.getInstance().resetInstance();
        idle();
    }

    /** Runs the main thread's due work, with its clock moved on so that animations end. */
    public static void idle() {
        // Five steps of 100 ms move the main looper's clock on by 500 ms and run whatever falls
        // due.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /**
     * Checks done for up to 10 seconds of wall time, running idle() and sleeping 20 ms between
     * checks; the timeout's AssertionError is an Error and passes the catch unchanged, while an
     * exception from done is wrapped in one.
     */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
