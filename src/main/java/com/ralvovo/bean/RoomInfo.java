/*
 * Holds one process-wide room configuration, filled from the server's room JSON by
 * setRoomInformation and read back through getters. getInstance lazily creates the shared object,
 * and resetInstance drops it so the next getInstance builds a fresh one. Parsing snaps the video
 * aspect to 16:9 or 4:3, stores per-tier sizes in a RoomVideo, and pushes a non-empty
 * chairman-control string into RoomControler's static field. The member queries do not use this
 * object's state; they walk the current user map from CHRoomInterface. cancellRoomInformation
 * clears only part of the parsed state, so some values outlive it.
 */
package com.ralvovo.bean;

import android.text.TextUtils;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.utils.Tools;
import com.ralvovo.manage.RoomControler;

import java.util.ArrayList;

import org.json.JSONObject;

public class RoomInfo {
    /**
     * After setRoomInformation these hold only 16/9 or 4/3, never the raw server numbers; both
     * default to 4/3.
     */
    private int    wid_ratio = 4; //room视频宽度
    private int    hid_ratio = 3; // 房间视频高度
    private String companyid;
    /**
     * Stays -1 until setRoomInformation sets it to optInt("maxvideo"), which is 0 when the key is
     * absent.
     */
    private int maxVideo = -1;  //最大视频数
    private int roomType = -1;
    private int     mRoomLayout;
    private int    currentRoomLayout;
    private int    warmupfrequency;
    private int    videoframerate; //视频帧率
    private String _MP3Url; //mp3地址
    private String serial; // 班级号 , 可以在roominfo node中获取： roomInfo -> serial
    private int videoSize = 7;
    private String roomName;    //房间名称
    private String whiteboardcolor; //白板背景颜色
    private String mDocServerAddr; //文档服务器的地址
    private String mDocServerAddrBackup;
    /**
     * Created eagerly and never replaced; its tiers are filled only when roomType is 3 and all
     * three tier objects are present, so they may stay null.
     */
    private RoomVideo mRoomVideo = new RoomVideo(); //高、中、低三档清晰度的视频尺寸

    private String grouproom; //为"2"时是分组教室
    /**
     * Boxed and null until setRoomInformation runs; afterwards optLong gives 0 when the key is
     * missing.
     */
    private Long starttime;
    private Long endtime;
    private int mySelfRole;
    private int live_type = 0;
    public Long getStarttime() {
        return starttime;
    }
    public Long getEndtime() {
        return endtime;
    }
    private static RoomInfo mInstance = null;

    public String getWhiteboardcolor() {
        return whiteboardcolor;
    }
    public void setWhiteboardcolor(String whiteboardcolor) {
        this.whiteboardcolor = whiteboardcolor;
    }

    /**
     * Locking on the class makes concurrent first calls create a single instance.
     */
    public static RoomInfo getInstance() {
        synchronized (RoomInfo.class) {
            if (mInstance == null) {
                mInstance = new RoomInfo();
            }
            return mInstance;
        }
    }

    /**
     * Only clears the static reference; callers still holding the old object keep reading its
     * values, and the next getInstance call creates a new default-initialised one.
     */
    public void resetInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public int getWid_ratio() {
        return wid_ratio;
    }

    public int getHid_ratio() {
        return hid_ratio;
    }

    public RoomInfo() {

    }

    public String getCompanyid() {
        return companyid;
    }

    public int getMaxVideo() {
        return maxVideo;
    }

    public int getRoomType() {
        return roomType;
    }

    public int getWarmupfrequency() {
        return warmupfrequency;
    }

    public int getmRoomLayout() {
        return mRoomLayout;
    }

    public RoomVideo getRoomVideo() {
        return mRoomVideo;
    }

    public int getCurrentRoomLayout() {
        return currentRoomLayout;
    }

    public void setCurrentRoomLayout(int currentRoomLayout) {
        this.currentRoomLayout = currentRoomLayout;
    }

    public int getVideoFrameRate(){
        return videoframerate;}

    /**
     * Before parsing, maxVideo is -1, so this is false.
     */
    public boolean isOneToOne() {
        return (maxVideo == 2) && !RoomControler.isMulticameras();
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getSerial() {
        return serial;
    }
    public int getLiveType(){
        return live_type;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getVideoSize() {
        return videoSize;
    }

    public int getMySelfRole(){
        return mySelfRole;
    }


    /**
     * Nothing changes when the argument or its "room" object is null. Keys read from "room" fall
     * back to JSON defaults, so a repeated call overwrites earlier values with 0 or the optString
     * result. The exceptions are voicefile, roomname and whiteboardcolor, which keep their old
     * values unless the key is present. serial, roomrole and the document server addresses come
     * from the outer object, not from "room".
     */
    public void setRoomInformation(JSONObject jsonRoomInfo) {
        if (jsonRoomInfo == null) return;

        JSONObject object = jsonRoomInfo.optJSONObject("room");
        if (object == null) return;
        // An absent "roomtype" yields 0, which takes the else branch.
        this.roomType = object.optInt("roomtype");
        if (this.roomType == 3) {
            JSONObject auto_video = object.optJSONObject("auto_video");
            if (auto_video != null) {
                JSONObject high = auto_video.optJSONObject("high");
                JSONObject middle = auto_video.optJSONObject("middle");
                JSONObject lower = auto_video.optJSONObject("lower");
                // If any tier is missing, none is stored and wid_ratio/hid_ratio keep what they
                // held before: the 4/3 defaults on a first call.
                if (high != null && middle != null && lower != null) {
                    // The high tier's raw size also drives the room aspect below; the High object
                    // keeps the raw numbers, e.g. 1280x720, while wid_ratio ends up 16.
                    wid_ratio = high.optInt("videowidth", 4);
                    hid_ratio = high.optInt("videoheight", 3);
                    RoomVideo.High highV = new RoomVideo.High(wid_ratio, hid_ratio);
                    mRoomVideo.setHigh(highV);

                    int  mid_wid_ratio = middle.optInt("videowidth", 4);
                    int  mid_hid_ratio = middle.optInt("videoheight", 3);
                    RoomVideo.Middle mid = new RoomVideo.Middle(mid_wid_ratio, mid_hid_ratio);
                    mRoomVideo.setMiddle(mid);

                    int lower_wid_ratio = lower.optInt("videowidth", 4);
                    int lower_hid_ratio = lower.optInt("videoheight", 3);
                    RoomVideo.Lower lowerV = new RoomVideo.Lower(lower_wid_ratio, lower_hid_ratio);
                    mRoomVideo.setLower(lowerV);
                }
            }
        } else {
            wid_ratio = object.optInt("videowidth", 4);
            hid_ratio = object.optInt("videoheight", 3);
        }
        grouproom = Tools.optString(object,"grouproom");
        mRoomLayout = object.optInt("roomlayout", 0);

        mDocServerAddr = Tools.optString(jsonRoomInfo, "ClassDocServerAddr");
        mDocServerAddrBackup = Tools.optString(jsonRoomInfo, "DocServerAddrBackup");
        /*
            服务器下发的videowidth和videoheight不固定，
            此处统一取与之最接近的16:9或4:3比例
        */
        double radio169 = 16.0 / 9;
        double radio43 = 4.0 / 3;
        // Example: 1280/720 = 1.778 is 0.444 from 4/3 and 0 from 16/9, giving 16:9, while 640/480
        // = 1.333 gives 4:3. An exact tie falls to 4:3 because the test is strict, and so does a
        // zero videoheight, since infinite or NaN differences never compare greater.
        double ratio = (double)wid_ratio / hid_ratio;
        if (Math.abs(ratio - radio43) > Math.abs(ratio - radio169)) {
            wid_ratio = 16;
            hid_ratio = 9;
        } else {
            wid_ratio = 4;
            hid_ratio = 3;
        }



        String chairmancontrol = Tools.optString(object,"chairmancontrol");
        // RoomControler.chairmanControl is a static shared setting; an empty or missing value
        // leaves its previous content in place.
        if (!TextUtils.isEmpty(chairmancontrol)) {
            RoomControler.chairmanControl = chairmancontrol;
        }

        if (object.has("voicefile")) {
            _MP3Url = object.optString("voicefile", "");
        }

        if(object.has("roomname")){
            roomName = Tools.optString(object,"roomname");
        }
        if(object.has("whiteboardcolor"))
        {
            whiteboardcolor = Tools.optString(object,"whiteboardcolor");
        }
        warmupfrequency = object.optInt("warmupfrequency");
        videoframerate = object.optInt("videoframerate");
        // isOneToOne reads this value, so a room without "maxvideo" (0) is never one-to-one.
        maxVideo = object.optInt("maxvideo");
        serial = Tools.optString(jsonRoomInfo,"serial");
        companyid = Tools.optString(object,"companyid");
        starttime = object.optLong("starttime");
        endtime = object.optLong("endtime");
        mySelfRole = jsonRoomInfo.optInt("roomrole");
        live_type = object.optInt("live_type");
    }

    /**
     * Result order is assistants (only when isContainAssistant), then role-2 users with
     * publishstate above 0, then the remaining role-2 users. Within each group the order follows
     * the user map's iteration. Users with other roles, and the local user matched by peerId, are
     * left out; the list is empty when nobody qualifies.
     */
    public ArrayList<RoomUser> getMemberList(boolean isContainAssistant) {
        ArrayList<RoomUser> memberList = new ArrayList<>();
        ArrayList<RoomUser> assistantList = new ArrayList<>();// 助教队列
        ArrayList<RoomUser> allowPublishs = new ArrayList<>();  //允许推流的学生
        ArrayList<RoomUser> notPublisherList = new ArrayList<>(); // 不允许推流的学生
        for (RoomUser ru : CHRoomInterface.getInstance().getUsers().values()) {
            if (!ru.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {//不能是自己
                if (ru.role == 2 || ru.role == 1) {// 学生或者助教
                    if (ru.role == 1) {//助教
                        if (isContainAssistant) {//包含助教
                            assistantList.add(ru);
                        }
                    } else {//学生
                        if (ru.publishstate > 0) {//允许推流
                            allowPublishs.add(ru);
                        } else {
                            notPublisherList.add(ru);
                        }
                    }
                }
            }
        }
        memberList.addAll(assistantList);
        memberList.addAll(allowPublishs);
        memberList.addAll(notPublisherList);

        return memberList;
    }

    public String getmDocServerAddr() {
        return mDocServerAddr;
    }

    public String getmDocServerAddrBackup() {
        return mDocServerAddrBackup;
    }

    /**
     * Counts the same users getMemberList would return for the same flag; inserting assistants at
     * the front has no effect on the size.
     */
    public  int getMemberSize(boolean isContainAssistant) {
        ArrayList<RoomUser> memberList = new ArrayList<>();
        for (RoomUser ru : CHRoomInterface.getInstance().getUsers().values()) {
            if (!ru.peerId.equals(CHRoomInterface.getInstance().getMySelf().peerId)) {//不能是自己
                if (ru.role == 2 || ru.role == 1) {// 学生或者助教
                    if (ru.role == 1) {//助教
                        if (isContainAssistant) {//包含助教
                            memberList.add(0, ru);
                        }
                    }else{
                        memberList.add(ru);
                    }
                }
            }
        }
        return memberList.size();
    }

    /**
     * Unlike the member queries, it does not skip the local user, so it returns true when the
     * local user has role 0.
     */
    public boolean isContainTeacher() {
        for (RoomUser ru : CHRoomInterface.getInstance().getUsers().values()) {
            if (ru.role == 0) {//老师
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe; true only for the exact string "2".
     */
    public boolean isGroup(){
        return grouproom != null && grouproom.equals("2");
    }

    /**
     * Resets only the ratios, maxVideo, roomType, layout, serial, mp3 URL, name and company id.
     * whiteboardcolor, the document server addresses, grouproom, times, role, live type, frame
     * rate, warmup frequency, currentRoomLayout and the RoomVideo tiers keep their parsed values.
     */
    public void cancellRoomInformation() {
        wid_ratio = 4; //room视频宽度
        hid_ratio = 3; // 房间视频高度
        maxVideo = -1;  //最大视频数
        roomType = -1;
        mRoomLayout = 0;

        serial = null;

        _MP3Url = null;

        roomName = null;
        companyid = null;
    }
}
