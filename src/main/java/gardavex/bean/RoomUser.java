/*
 * Holds one room participant's state parsed from server JSON. The JSON constructor takes the id,
 * then passes the whole map to setUserAttribute only when it carries a non-empty properties value.
 * setUserAttribute also serves later partial updates, because each field changes only when its key
 * is present. Mic and CameraInfo parse small JSON strings into audio and video flags. Cameras are
 * kept as two sets, published and unreleased, each an id list in key order plus an id-to-info map.
 * Every key of each update is also stored raw in the properties map.
 */
package gardavex.bean;

import android.text.TextUtils;

import com.quabetra.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomUser {


    public static class Mic {
        public int afail = 0;// 音频采集是否失败
        public int mute = 0;              // 音频是否禁用

        public Mic() {
        }

        /**
         * Empty input leaves both flags 0. Malformed JSON is logged and likewise leaves the
         * defaults.
         */
        public Mic(String mic) {
            if (!TextUtils.isEmpty(mic)) {
                try {
                    JSONObject jsonObject = new JSONObject(mic);
                    afail = jsonObject.optInt("afail");
                    mute = jsonObject.optInt("mute");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String toString() {
            // Writes afail quoted and mute bare: afail 1 and mute 0 give {"afail":"1","mute":0}.
            return "{\"afail\":\"" + afail + "\",\"mute\":" + mute + "}";
        }

    }

    public static class CameraInfo {
        public int vfail = 0; // 视频采集是否失败
        public int mute = 0;              // 视频是否禁用

        public CameraInfo() {
        }

        /**
         * There is no empty check here, so an empty or malformed string throws JSONException,
         * which is caught and leaves both flags 0.
         */
        public CameraInfo(String camera) {
            try {
                JSONObject jsonObject = new JSONObject(camera);
                mute = jsonObject.optInt("mute");
                vfail = jsonObject.optInt("vfail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toString() {
            return "{\"vfail\":\"" + vfail + "\",\"mute\":" + mute + "}";
        }
    }

    public static int PUBLISH_STATE_NONE = 0;
    public static int PUBLISH_STATE = 1;

    /**
     * Takes 0 or 1 as in the PUBLISH_STATE constants and is overwritten by the publishstate key.
     */
    public int publishstate = PUBLISH_STATE_NONE;  // 推流状态
    public static int ROLE_TYPE_TEACHER = 0;
    public static int ROLE_TYPE_ASSISTANT = 1;   // 助教
    public static int ROLE_TYPE_STUDENT = 2;
    public static int ROLE_TYPE_SIDEUSER = 3;   // 旁听
    public static int ROLE_TYPE_HIDDEN = 4;
    public static int ROLE_TYPE_HEADMASTER = 5;   // 校长
    /**
     * Stays -1 until a role key arrives. The ROLE_TYPE constants give values 0 to 5.
     */
    public int role = -1;
    public String nickName = "";
    public String peerId = "";
    public String primaryColor = "";
    public boolean canDraw = false;
    public boolean disablechat = false;
    public boolean isVideoMirror = false;  // 摄像头是否镜像
    public Mic mic = new Mic();

    public String mCameras = "";//视频Info 这里是json串
    public String unreleasedCameras = "";
    public HashMap<String, CameraInfo> mCameraInfos = new HashMap<>();
    public ArrayList<String> mCameraIds = new ArrayList<>();  // 实际的摄像头信息 cameras
    public HashMap<String, CameraInfo> mUnreleasedCameraInfos = new HashMap<>();
    public ArrayList<String> mUnreleasedCameraIds = new ArrayList<>(); // 未推流的摄像头信息 unreleasedCameras
    /**
     * Holds the raw value of every key from every update, with the last write winning. It is never
     * cleared, so keys from earlier updates remain.
     */
    public ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();

    public RoomUser() {
    }

    /**
     * peerId is set before the check, so a user without properties still has an id. The whole map,
     * not the properties value, is then applied.
     */
    public RoomUser(JSONObject map) {
        peerId = Tools.optString(map, "id");
        String strproperties = Tools.optString(map, "properties");
        if (strproperties == null || !(strproperties instanceof String)
                || strproperties.isEmpty()) {
            return;
        }
        setUserAttribute(map);
    }

    /**
     * For example, {"candraw":true} sets canDraw and adds candraw to properties, while role,
     * cameras and the other fields keep their earlier values.
     */
    public void setUserAttribute(JSONObject map) {
        if (map.has("role")) {
            role = map.optInt("role", -1);
        }
        if (map.has("nickname")) {
            nickName = map.optString("nickname", "");
        }
        if (map.has("candraw")) {
            canDraw = map.optBoolean("candraw", false);
        }
        if (map.has("publishstate")) {
            publishstate = map.optInt("publishstate", 0);
        }
        if (map.has("mic")) {
            mic = new Mic(map.optString("mic"));
        }
        if (map.has("isVideoMirror")) {
            isVideoMirror = map.optBoolean("isVideoMirror", false);
        }
        // A present key replaces the whole camera set. A non-empty object value is read as a map from
        // device id to camera info, and the id list keeps the key order of that object.
        if (map.has("cameras")) {
            mCameraInfos.clear();
            mCameraIds.clear();
            mCameras = map.optString("cameras", "");
            // optString turns an object value into its text, so the text check passes for objects.
            // A non-object or empty value leaves both collections cleared.
            if (!TextUtils.isEmpty(mCameras) && map.optJSONObject("cameras") != null) {
                JSONObject cameras = map.optJSONObject("cameras");
                Iterator<String> camersIter = cameras.keys();
                while (camersIter.hasNext()) {
                    String key = camersIter.next();
                    if (cameras.has(key)) {
                        String deviceInfo = cameras.optString(key);
                        CameraInfo info = new CameraInfo(deviceInfo);
                        mCameraInfos.put(key, info);
                        mCameraIds.add(key);
                    }
                }
            }
        }
        // Follows the same replace-when-present rule as cameras, applied to the unreleased set.
        if (map.has("unreleasedCameras")) {
            mUnreleasedCameraInfos.clear();
            mUnreleasedCameraIds.clear();
            unreleasedCameras = map.optString("unreleasedCameras", "");
            if (!TextUtils.isEmpty(unreleasedCameras) && map.optJSONObject("unreleasedCameras") != null) {
                JSONObject cameras = map.optJSONObject("unreleasedCameras");
                Iterator<String> camersIter = cameras.keys();
                while (camersIter.hasNext()) {
                    String key = camersIter.next();
                    if (cameras.has(key)) {
                        String deviceInfo = cameras.optString(key);
                        CameraInfo info = new CameraInfo(deviceInfo);
                        mUnreleasedCameraInfos.put(key, info);
                        mUnreleasedCameraIds.add(key);
                    }
                }
            }
        }
        // An empty id is ignored so that an update cannot blank peerId. primaryColor below follows
        // the same rule.
        if (map.has("id") && !TextUtils.isEmpty(map.optString("id", ""))) {
            peerId = map.optString("id");
        }
        if (map.has("primaryColor") && !TextUtils.isEmpty(map.optString("primaryColor", ""))) {
            primaryColor = Tools.optString(map, "primaryColor");
        }
        if (map.has("disablechat")) {
            disablechat = map.optBoolean("disablechat");
        }
        // Runs after the typed fields and includes keys already parsed above, such as role and
        // cameras, in their raw JSON form.
        Iterator<String> iterator = map.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            properties.put(key, map.opt(key));
        }
    }

    /**
     * An unknown id returns a fresh CameraInfo with both flags 0 rather than null. A stored
     * instance is returned by reference, so changing it changes this user's map.
     */
    public CameraInfo getCameraInfo(String deviceKey) {
        CameraInfo cameraInfo = new CameraInfo();
        if (mCameraInfos != null && mCameraInfos.containsKey(deviceKey)) {
            cameraInfo = mCameraInfos.get(deviceKey);
        }
        return cameraInfo;
    }

    /**
     * Device fault codes run from 0, meaning the device works, to 8.
     */
    public static int DeviceFaultNone = 0;// 设备正常
    public static int DeviceFaultUnknown = 1; // 未知错误
    public static int DeviceFaultNotFind = 2; // 找不到设备
    public static int DeviceFaultNotAuth = 3; // 没有权限
    public static int DeviceFaultOccupied = 4; //已被占用
    public static int DeviceFaultConError = 5;  // 断开后重连失败
    public static int DeviceFaultConFalse = 6; //断开后不会重连
    public static int DeviceFaultStreamOverTime = 7;  // 流检测超时
    public static int DeviceFaultStreamEmpty = 8; // 流检测为空
}
