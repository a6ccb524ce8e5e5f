/*
 * Builds and sends one analytics event record per call through the room manager's event report.
 * Room and user details are set first through chained setters on the shared singleton, and they
 * stay in its fields across events. eventUploading stores the event type, description and extra
 * data, then at once serializes them with device, room and user values into one JSON string.
 * resetInstance clears the stored details and drops the singleton, so the next getInstance starts
 * fresh.
 */
package com.gardavex.whiteboardsdk.room;

import android.os.Build;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.EventType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPoint {
    /**
     * Created lazily by getInstance and set back to null by resetInstance.
     */
    private static LogPoint instance;//单例

    /**
     * Shared formatter; uploadLog sets it to GMT on every call before it formats the timestamp.
     */
    SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String SDKDate = null;

    private String companyid = null;//公司ID

    /**
     * Sent as user_role; stays "-1" until setUserInfo runs.
     */
    private String role = "-1";//日志打印节点用户的角色

    private String cdn = null;

    private String line = null;

    private String nickName;//日志用户昵称

    private String description;

    private String extra_data;

    private EventType eventType;



    /**
     * Creation is guarded by the class lock, so concurrent first calls build one object.
     */
    public static LogPoint getInstance() {
        synchronized (LogPoint.class) {
            if (instance == null) {
                instance = new LogPoint();
            }
        }
        return instance;
    }

    /**
     * 进入房间前设置进入房间的信息
     *
     * @param companyid 公司ID
     * @param version   SDKDate
     */
    public LogPoint setRoomInfo(String companyid, String version) {
        this.companyid = companyid;
        this.SDKDate = version;
        return this;
    }

    /**
     * The role is stored as its decimal text, so a role of 2 is reported as "2". Returns this so
     * it can be chained after setRoomInfo.
     */
    public LogPoint setUserInfo(int role, String nickName) {
        this.role = String.valueOf(role);
        this.nickName = nickName;
        return this;
    }

    /**
     * 日志打点
     */
    public void uploadLog() {
        // eventType must already be set, because its name is read below; eventUploading sets it
        // right before calling this.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", "android-sdk-" + Build.VERSION.RELEASE);
            jsonObject.put("platform", "android");
            jsonObject.put("company_id", companyid == null ? "" : companyid);
            jsonObject.put("company_mode", "");
            jsonObject.put("serial", GardaVexRoomManage.getInstance().getSerial());
            jsonObject.put("roomtype", "");
            jsonObject.put("user_id", GardaVexRoomManage.getInstance().getMySelfId());
            // An empty or missing nickname from setUserInfo falls back to the room manager's
            // nickname.
            jsonObject.put("nickname", TextUtils.isEmpty(nickName) ? GardaVexRoomManage.getInstance().getNickname() : nickName);
            jsonObject.put("user_role", role);
            jsonObject.put("target_user_id", "");
            jsonObject.put("state", "");
            jsonObject.put("event", eventType.name());
            jsonObject.put("description", description);
            jsonObject.put("extra_data", extra_data);
            jsonObject.put("client_ip", "");
            jsonObject.put("cpu", Build.CPU_ABI);
            jsonObject.put("device", Build.DEVICE);
            jsonObject.put("os_version", "");
            jsonObject.put("sdk_date", SDKDate == null ? "" : SDKDate);
            jsonObject.put("sdk_version", "");
            // Formatting to whole seconds and parsing back gives milliseconds cut to the second: a
            // time of 12:34:56.789 GMT yields a value ending in 000.
            dff.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = dff.format(new Date());
            try {
                jsonObject.put("ts", String.valueOf(dff.parse(date).getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even when a put above failed; the report then holds only the fields added before
        // the failure.
        GardaVexRoomManage.getInstance().eventReport(jsonObject.toString());
    }


    /**
     * Drops the static reference, so the next getInstance call returns a new object with role back
     * at "-1", and room and user info must be set again.
     */
    public void resetInstance() {
        companyid = null;
        role = null;
        eventType = null;
        SDKDate = null;
        line = null;
        cdn = null;
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 事件上报
     */
    public void eventUploading(EventType eventType, String description, String extra_data) {
        // These three values replace the previous event's and are kept until the next call.
        this.eventType = eventType;
        this.description = description;
        this.extra_data = extra_data;
        uploadLog();
    }
}
