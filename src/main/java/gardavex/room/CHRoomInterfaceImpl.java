/*
 * Runs the room join flow. joinRoom tags a fresh RoomUser with device properties and adds server
 * restriction parameters, then checkRoom posts them to the room-check endpoint. When the result is
 * 0, setRoomInfo fills roomInfo and the user from the response, and joinChannel starts the RTC
 * engine and joins on the UI thread. The observer gets the check result for every non-null
 * response. State lives in one lazily built singleton, and joinRoom reads the static context that
 * init stores, so init is expected to run first; destroy clears the user, room info and observer
 * and resets the URL holder.
 */
package gardavex.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import gardavex.bean.CHRoomInfo;
import gardavex.bean.RoomUser;
import gardavex.rtc.RtcEnginePlus;
import gardavex.utils.SPUtils;
import gardavex.utils.Tool;

import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CHRoomInterfaceImpl {

    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the synchronized block.
     */
    private static volatile CHRoomInterfaceImpl mInstance = null;
    /**
     * Static and set only by init, which ignores its params map; joinRoom and joinChannel both
     * read it.
     */
    private static volatile Context mContext = null;
    /**
     * Replaced on each joinRoom and nulled by destroy, which is why the later steps check it for
     * null.
     */
    private RoomUser roomUser = new RoomUser();
    public CHRoomInfo roomInfo = null;

    protected CHUrl mUrl = CHUrl.getmInstance();
    protected CHRoomObserver mRoomObserver = null;
    /**
     * When false, setsetLocalStatus registers only the first local camera id; the same flag is
     * passed to initEngine.
     */
    protected boolean enableMultiCamera = false;

    public static CHRoomInterfaceImpl getInstance() {
        if (mInstance == null) {
            synchronized (CHRoomInterfaceImpl.class) {
                if (null == mInstance) {
                    mInstance = new CHRoomInterfaceImpl();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context, HashMap<String, Object> params) {
        mContext = context;
    }

    public void joinRoom(Map<String, Object> params) {
        roomUser = new RoomUser();
        if (Tool.isPad(mContext)) {
            roomUser.properties.put("devicetype", "AndroidPad");
        } else {
            roomUser.properties.put("devicetype", "AndroidPhone");
        }
        roomUser.properties.put("systemversion", "" + Build.VERSION.SDK_INT);
        roomUser.properties.put("appType", "mobileApp");

        // A server name saved in the "classroom" preferences is sent both as servername and as
        // restrict; without one, restrict is 0. The caller's map is modified, so it must be
        // mutable.
        if (SPUtils.contains(mContext, "classroom", "servername")) {
            params.put("servername", SPUtils.get(mContext, "classroom", "servername", ""));
            params.put("restrict", params.get("servername"));
        } else {
            params.put("restrict", 0);
        }

        checkRoom(params);
    }

    /**
     * Builds the camera and mic status JSON. For example, with ids {"a","b"} and multi-camera off,
     * only "a" is added, giving cameras {"a":{"mute":..,"vfail":..}}. Ids are appended to
     * mCameraIds, so this relies on joinRoom having created a fresh RoomUser.
     */
    private void setsetLocalStatus() {
        JSONObject micJ = new JSONObject();
        JSONObject camerasJ = new JSONObject();
        String[] cameraIds = RtcEnginePlus.getLocalCameraIds();
        if (roomUser != null && cameraIds != null && cameraIds.length > 0) {
            for (int x = 0; x < cameraIds.length; ++x) {
                RoomUser.CameraInfo cameraI = new RoomUser.CameraInfo();
                roomUser.mCameraIds.add(cameraIds[x]);
                roomUser.mCameraInfos.put(cameraIds[x], cameraI);
                try {
                    JSONObject json = new JSONObject();
                    json.put("mute", cameraI.mute);
                    json.put("vfail", cameraI.vfail);
                    camerasJ.put(cameraIds[x], json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!enableMultiCamera) break;
            }
        }

        if (roomUser != null) {
            try {
                micJ.put("afail", roomUser.mic.afail);
                micJ.put("mute", roomUser.mic.mute);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // mCameras keeps the string form, while properties keeps the JSONObject itself.
            roomUser.mCameras = camerasJ.toString();
            roomUser.properties.put("SDKVersion", RtcEnginePlus.getSdkVersion());
            roomUser.properties.put("cameras", camerasJ);
            roomUser.properties.put("mic", micJ);
        }
    }

    /**
     * The "result" field of 0 means the room check passed; a missing field also reads as 0 through
     * optInt.
     */
    private void checkRoom(Map<String, Object> hashMap) {
        String url = mUrl.getUrl(mUrl.WEBFUNC_CHECHROOM);
        RequestParams params = Tool.getParam(hashMap);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response != null) {
                    int nRet = response.optInt("result");
                    if (nRet == 0) {
                        // setRoomInfo must come first, because joinChannel reads roomInfo.mRoomId,
                        // the role, the nickname and the peerId it sets.
                        setRoomInfo(response);
                        joinChannel();
                    }
                    if (mRoomObserver != null)
                        mRoomObserver.onCheckRoom(nRet, response);
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Copies the user fields into properties and hands the user and room to RoomListener before
     * initEngine, so the listener already holds them when the engine starts.
     */
    private void joinChannel() {
        if (roomUser != null) {
            roomUser.properties.put("role", roomUser.role);
            roomUser.properties.put("nickname", roomUser.nickName);
            roomUser.properties.put("publishstate", 0);
            roomUser.properties.put("candraw", roomUser.canDraw);
            roomUser.properties.put("roomtype", roomInfo.mRoomType);
            roomUser.properties.put("id", roomUser.peerId);
            roomUser.properties.put("mic", roomUser.mic.toString());
            roomUser.properties.put("unreleasedCameras", "");
            RoomListener.getInstance().mRoomUser = roomUser;
            RoomListener.getInstance().mRoomInfo = roomInfo;
            JSONObject json = new JSONObject();
            try {
                // The engine config uses CHUrl's host but a fixed port 80 with secure false,
                // regardless of CHUrl.mPort.
                json.put("server", mUrl.mHost);
                json.put("port", 80);
                json.put("secure", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String configKeyValues = json.toString();

            // setsetLocalStatus runs after the properties above are set, so its "mic" JSONObject
            // replaces the string from mic.toString(). The properties are serialized only after
            // that, just before the join.
            CHRoomInterface.RunOnUIThread(new Runnable() {
                @Override
                public void run() {
                    RtcEnginePlus.initEngine(mContext, RoomListener.getInstance(), configKeyValues, "", enableMultiCamera);
                    RtcEnginePlus.enableAudioVolumeIndication(300);
                    RtcEnginePlus.enableLocalAudio(true);
                    RtcEnginePlus.enableLocalVideo(null, true);
                    setsetLocalStatus();
                    JSONObject propertiesJson = new JSONObject(roomUser.properties);
                    Log.e("mxl", "joinChannel");
                    RtcEnginePlus.joinChannel(roomInfo.mRoomId, roomUser.peerId, "", propertiesJson.toString());
                }
            });
        }
    }

    /**
     * Only acts when the response has a "room" key; otherwise roomInfo keeps its previous value.
     * canDraw is true for role 0 or 1 and false for 2 and above. An empty or missing thirdid falls
     * back to a random UUID peer id.
     */
    private void setRoomInfo(JSONObject response) {
        try {
            if (response.has("room")) {
                if (roomUser != null) {
                    roomInfo = new CHRoomInfo(response.getJSONObject("room"));
                    roomUser.role = response.optInt("roomrole");
                    roomUser.canDraw = roomUser.role < 2;
                    roomUser.nickName = Tools.optString(response, "nickname");
                    roomUser.peerId = Tools.optString(response, "thirdid");
                    if (TextUtils.isEmpty(roomUser.peerId) || null == roomUser.peerId) {
                        roomUser.peerId = UUID.randomUUID().toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, joinChannel's null check on roomUser skips the join until joinRoom creates a new
     * user.
     */
    public void destroy() {
        roomUser = null;
        roomInfo = null;
        if (null != mUrl)
            mUrl.destroy();
        if (null != mRoomObserver)
            mRoomObserver = null;
    }
}
