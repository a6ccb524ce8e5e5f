/*
 * Keeps one shared small-blackboard view for the room and routes signalling messages to it.
 * Callers first hand over a Context and a FrameLayout with setWhiteBoardView. The accept methods
 * parse incoming JSON for state changes, images and user switches, and forward each call to the
 * BlackboardView held in mBlackboard. Calls that arrive before the view exists are stored in a
 * static map keyed by call type, and createBlackboard replays them once it has built the view.
 * release and the delete message tear the view down and set the state back to NONE.
 */
package com.ralvovo.manage;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.ralvovo.bean.BlackboardState;
import com.ralvovo.tools.DocumentUtil;
import com.ralvovo.viewUi.BaseMultiWhiteboard;
import com.ralvovo.viewUi.BlackboardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BlackboardManager {
    private static BlackboardManager                    instance;
    /**
     * Holds pending calls made while no view exists, keyed 1 for dispense, 2 for image upload and
     * 3 for recycle. put overwrites, so only the latest call of each type waits. Because the map
     * is static, it outlives resetInstance.
     */
    private static Map<Integer, Object[]>               cacheBeforeViewCreate;
    private        BaseMultiWhiteboard                  mBlackboard;
    private        Context                              mContext;
    private        FrameLayout                          mFrameLayout;
    /**
     * Holds the last state taken from a state message. It returns to NONE only when release finds
     * a view to remove.
     */
    private        BlackboardState                      mBlackboardState = BlackboardState.NONE;


    static {
        cacheBeforeViewCreate = new HashMap<>();
    }

    /**
     * Builds the single manager on first use and checks again under the class lock, so two threads
     * racing on first use get the same object.
     */
    public static BlackboardManager getInstance() {
        if (instance == null) {
            synchronized (BlackboardManager.class) {
                if (instance == null) {
                    instance = new BlackboardManager();
                }
            }
        }
        return instance;
    }

    /**
     * Releases the view before dropping the singleton, so the next getInstance starts with no
     * view, no Context and state NONE.
     */
    public void resetInstance() {
        release();
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Must run before createBlackboard, which builds nothing while mContext is null and adds the
     * view into this layout.
     */
    public void setWhiteBoardView(Context context, FrameLayout FrameLayout) {
        mContext = context;
        mFrameLayout = FrameLayout;
    }

    public void acceptSmallBlackBoardState(JSONObject jsonObject, String fromId, boolean inList) {
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if (mySelf == null)
            return;
        // optInt yields 0 when state is missing. No case matches 0, so only the teacher step below
        // may run.
        int blackBoardState = jsonObject.optInt("state");
        switch (blackBoardState) {
            case 1: { //准备状态
                mBlackboardState = BlackboardState.PREPARE;
                break;
            }
            case 2: { //发放白板
                // optDouble gives NaN for a missing x or y, while a missing scale falls back to 1.
                // The scale value is passed on as the scale argument even though the local
                // variable is named width.
                double x = jsonObject.optDouble("x");
                double y = jsonObject.optDouble("y");
                double width = jsonObject.optDouble("scale", 1);
                String imgUrl = Tools.optString(jsonObject, "imageUrl");
                mBlackboardState = BlackboardState.DISPENSE;
                // The view is built before dispensing so the call goes straight to it. If no
                // Context has been set yet, dispenseSmallBlackBoard caches the call instead.
                createBlackboard(mySelf.peerId);
                dispenseSmallBlackBoard(fromId, imgUrl, x, y, width);
                break;
            }
            case 3: {  //回收白板
                mBlackboardState = BlackboardState.RECYCLE;
                String imgUrl = Tools.optString(jsonObject, "imageUrl");
                // A recycle builds the view only when inList is true. Otherwise, with no view, the
                // recycle is cached for later.
                if (inList) {
                    createBlackboard(mySelf.peerId);
                }
                recycleSmallBlackBoard(imgUrl);
                break;
            }
        }

        // Runs for teachers after every message, including an unknown state, and does nothing when
        // no view exists.
        if (mySelf.role == RoomUser.ROLE_TYPE_TEACHER) {
            blackboardInList();
        }
    }


    public void acceptSetSmallBlackBoardImage(JSONObject jsonObject) {
        String targetId = Tools.optString(jsonObject, "peerId");
        String imgUrl = Tools.optString(jsonObject, "imageUrl");
        setSmallBlackBoardImage(targetId, imgUrl);
    }


    public void acceptShowUserSmallBlackBoard(JSONObject jsonObject) {
        String targetId = Tools.optString(jsonObject, "peerId");
        switchUser(targetId);
    }

    /**
     * Tears down the local view, tells MultiWhiteboardManager to close its blackboard with the
     * teacher flag, and destroys the whiteboard by the same id the view was created with.
     */
    public void acceptDelCreateSmallBlackBoard() {
        release();
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        boolean isTeacher = mySelf != null && mySelf.role == RoomUser.ROLE_TYPE_TEACHER;
        MultiWhiteboardManager.getInstance().closeBlackboard(isTeacher);
        GardaVexWhiteBoardKit.getInstance().destroyWhiteboard("small-black-board");
    }

    /*
    -------------- api --------------
     */
    public void createBlackboard(String currentUserId) {
        // The view is built only once; later calls skip this block and only set the current user.
        // It is appended as the last child, so it draws above the earlier children. Cached calls
        // are replayed only after the view is registered and its page setup is applied.
        if (mBlackboard == null && mContext != null) {
            mBlackboard = new BlackboardView(mContext, "small-black-board");
            mFrameLayout.addView(mBlackboard, mFrameLayout.getChildCount());
            ((BlackboardView) mBlackboard).setBlackboardParentView(mFrameLayout);
            MultiWhiteboardManager.getInstance().createBlackboard(mBlackboard);
            mBlackboard.setShowPageBean(DocumentUtil.DOCUMENT_TYPE.WHITEBOARD, true);
            dispatchObserverCache();
        }
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).setCurrentUser(currentUserId);
        }
    }


    protected void switchUser(String targetId) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).switchUser(targetId);
        }
    }


    protected void dispenseSmallBlackBoard(String targetId, String imgUrl, double offsetX, double offsetY, double scale) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).dispenseSmallBlackBoard(targetId, imgUrl, offsetX, offsetY, scale);
        } else {
            // Stores the call under code 1, with the five arguments in the order
            // dispatchObserverCache casts them back.
            addObserverCache(1, targetId, imgUrl, offsetX, offsetY, scale);
        }
    }


    public void recycleSmallBlackBoard(String imgUrl) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).recycleSmallBlackBoard(imgUrl);
        } else {
            addObserverCache(3, imgUrl);
        }
    }


    /**
     * This call is dropped, not cached, when no view exists, as are switchUser,
     * setSmallBlackBoardImage and setPrivateVoiceState. Only dispense, upload and recycle are
     * cached.
     */
    protected void blackboardInList() {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).blackboardInList();
        }
    }


    public void uploadBlackboardImg(String userId, String url) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).uploadBlackboardImg(userId, url);
        } else {
            addObserverCache(2, userId, url);
        }
    }


    protected void setSmallBlackBoardImage(String targetId, String imgUrl) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).setSmallBlackBoardImage(targetId, imgUrl);
        }
    }


    public void setPrivateVoiceState(boolean isPrivateVoice) {
        if (mBlackboard != null) {
            ((BlackboardView) mBlackboard).setPrivateVoiceState(isPrivateVoice);
        }
    }


    /**
     * Does nothing when there is no view, so mBlackboardState keeps its last value in that case.
     */
    public void release() {
        if (mBlackboard != null) {
            mFrameLayout.removeView(mBlackboard);
            mBlackboard.release();
            mBlackboardState = BlackboardState.NONE;
            mBlackboard = null;
        }
    }

    public BlackboardState getBlackboardState() {
        return mBlackboardState;
    }


    private void addObserverCache(int type, Object... args) {
        // Shares the class lock with getInstance and dispatchObserverCache, and recreates the map
        // if it is null.
        synchronized (BlackboardManager.class) {
            if (cacheBeforeViewCreate == null) {
                cacheBeforeViewCreate = new HashMap<>();
            }
            cacheBeforeViewCreate.put(type, args);
        }
    }

    /**
     * Runs only from createBlackboard after mBlackboard is set, so each replayed call reaches the
     * view instead of being cached again. Entries are removed through the iterator as they are
     * handled, including empty ones.
     */
    private void dispatchObserverCache() {
        synchronized (BlackboardManager.class) {
            try {
                Iterator<Integer> it = cacheBeforeViewCreate.keySet().iterator();
                while (it.hasNext()) {
                    int key = it.next();
                    Object[] args = cacheBeforeViewCreate.get(key);
                    if (args != null && args.length != 0) {
                        switch (key) {
                            case 1: {
                                dispenseSmallBlackBoard((String) args[0], (String) args[1], (double) args[2], (double) args[3], (double) args[4]);
                                break;
                            }
                            case 2: {
                                uploadBlackboardImg((String) args[0], (String) args[1]);
                                break;
                            }
                            case 3: {
                                recycleSmallBlackBoard((String) args[0]);
                                break;
                            }
                        }
                    }
                    it.remove();
                }
            } catch (Exception e) {
                // A failed cast or an exception from the view ends the loop, and the entries not
                // yet reached stay in the map.
                e.printStackTrace();
                Log.e("leo", "dispatchObserverCache: black error");
            }
        }
    }
}
