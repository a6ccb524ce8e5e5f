/*
 * Singleton for room-level operations that talk to the web server over HTTP. For big rooms it
 * polls the user list every two seconds, turns each returned user into a RoomUser and hands the
 * list to RoomSession. Gift sending posts the receivers and, on success, raises each receiver's
 * giftnumber property through the room SDK. A flag and a timer block a new send for about two
 * seconds after each one. getGiftNum sums a user's received gifts and writes the total into the
 * local user's property.
 */
package com.daldatia.manage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.daldatia.common.BuildVars;
import com.daldatia.common.RoomVariable;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间操作
 */
public class RoomOperation {

    private static RoomOperation mInstance = null;
    /**
     * Polling timer for the big-room user list; it is null when polling is off, which lets
     * getBigRoomUnmberAndUsers start it only once.
     */
    public static Timer numberTimer;
    /**
     * Paging window sent on each poll: offset 0 and at most 6 users.
     */
    public static int start = 0;
    public static int max = 6;
    public static int sizeForPage = 6;
    public static long classStartTime;
    public static long localTime;
    /**
     * Offset in seconds between the local clock and server time, subtracted in getServerTime.
     */
    public static long diffTime;
    public static long serviceTime;
    /**
     * Set while a gift send is in its cooldown and cleared by the tSendGift task.
     */
    private boolean isSending = false;
    public static Timer tSendGift;

    public static RoomOperation getInstance() {
        synchronized (RoomOperation.class) {
            if (mInstance == null) {
                mInstance = new RoomOperation();
            }
            return mInstance;
        }
    }

    public void resetInstance() {
        if (mInstance != null) {
            mInstance = null;
        }
    }

    /**
     * Returns seconds, not milliseconds: local seconds minus diffTime, so local 1000 s with
     * diffTime 5 gives 995.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() / 1000 - diffTime;
    }


    /**
     * 获取大房间用户数和用户列表
     */
    public void getBigRoomUnmberAndUsers(final Context context) {

        // Polling applies only to big rooms.
        if (RoomSession.isBigroom == false)
            return;

        if (numberTimer == null) {

            numberTimer = new Timer();

            // Queries roles 1 and 2, ordered by ts and role ascending; the order of these keys in
            // the request follows HashMap iteration, not insertion.
            final int[] role = {1, 2};
            final HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("ts", "asc");
            hashMap.put("role", "asc");

            // One immediate fetch, then the timer repeats it every 2000 ms after a 2000 ms delay.
            getRoomUsers(role, start, max, null, hashMap);

            numberTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getRoomUsers(role, start, max, null, hashMap);
                        }
                    });
                }
            }, 2000, 2000);

        }
    }

    /**
     * Stops polling and nulls the timer so a later call can start it again.
     */
    public void cancelGetBigRoomUnmberAndUsers() {
        if (numberTimer != null) {
            numberTimer.cancel();
            numberTimer = null;
        }
    }


    /**
     * 获取用户列表
     *
     * @param role   查询角色类型
     * @param start  从哪个应该开始
     * @param max    总共多少条
     * @param search 查询条件
     * @param order  排序规则
     */
    public void getRoomUsers(int[] role, int start, int max, String search, HashMap<String, Object> order) {

        // The URL is built from the protocol, the web server, the room port and the user-list
        // path.
        String url = RoomVariable.protocol + BuildVars.getWebServer() + ":" + RoomVariable.port + BuildVars.WEB_GETROOMUSERS;
        RequestParams data = new RequestParams();
        try {
            data.put("companyid", RoomInfo.getInstance().getCompanyid());
            data.put("serial", RoomInfo.getInstance().getSerial());
            data.put("start", start);
            data.put("max", max);

            // A null or empty search is sent as an empty string.
            data.put("search", TextUtils.isEmpty(search) ? "" : search);

            JSONArray rolearr = new JSONArray();
            for (int value : role)
                rolearr.put(value);
            data.put("role", rolearr);

            JSONArray orderArr = new JSONArray();
            // Each order entry becomes its own one-key object, such as {ts: asc} and {role: asc};
            // with no order given, the request sorts by ts ascending.
            if (order != null && order.size() > 0) {
                Object[] keys = order.keySet().toArray();
                for (Object key : keys) {
                    JSONObject jo = new JSONObject();
                    jo.put(key.toString(), order.get(key));
                    orderArr.put(jo);
                }
            } else {
                JSONObject jo = new JSONObject();
                jo.put("ts", "asc");
                orderArr.put(jo);
            }
            data.put("order", orderArr);


            HttpHelp.getInstance().post(url, data, new ResponseCallBack() {
                @Override
                public void success(int statusCode, JSONObject response) {
                    int result = response.optInt("result");
                    // Only result 0 with a userlist array reaches RoomSession; other results are
                    // ignored and failures are only logged.
                    if (result == 0 && response.optJSONArray("userlist") != null) {

                        ArrayList<RoomUser> userList = new ArrayList<>();
                        for (int i = 0; i < response.optJSONArray("userlist").length(); i++) {
                            JSONObject user = response.optJSONArray("userlist").optJSONObject(i);
                            RoomUser roomUser = new RoomUser(user);
                            // The user's properties map is turned into a JSONObject and set as its
                            // attribute.
                            roomUser.setUserAttribute(new JSONObject(roomUser.properties));
                            userList.add(roomUser);
                        }
                        RoomSession.getInstance().onGetRoomUsersBack(result, userList);
                    }
                }

                @Override
                public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                    Log.i("getRoomUsers", "getRoomUsers errormsg = " + errorResponse);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 打赏主播
     */
    public void sendGift(final HashMap<String, RoomUser> userMap) {
        // The lock and the isSending flag let only one send start until the timer clears the flag;
        // calls in between return at once.
        synchronized ("sendgiftlock") {
            if (isSending)
                return;
            isSending = true;

            tSendGift = new Timer();
            tSendGift.schedule(new TimerTask() {
                // Ticks at 0, 1 and 2 seconds: the first two raise count to 2, and the third
                // clears isSending and stops the timer, so the next send is allowed about two
                // seconds later.
                int count = 0;

                @Override
                public void run() {
                    if (count == 2) {
                        isSending = false;
                        tSendGift.cancel();

                    } else {
                        count++;
                    }
                }
            }, 0, 1000);

            String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/sendgift";
            RequestParams params = new RequestParams();
            params.put("serial", RoomInfo.getInstance().getSerial());
            params.put("sendid", CHRoomInterface.getInstance().getMySelf().peerId);
            params.put("sendname", CHRoomInterface.getInstance().getMySelf().nickName);
            HashMap<String, String> js = new HashMap<>();
            // Receivers are sent as a map from peer id to nickname.
            Collection<RoomUser> c = userMap.values();
            for (RoomUser u : c) {
                js.put(u.peerId, u.nickName);
            }
            params.put("receivearr", js);

            HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
                @Override
                public void success(int statusCode, JSONObject response) {
                    try {
                        int nRet = response.getInt("result");
                        if (nRet == 0) {
                            Collection<RoomUser> coll = userMap.values();

                            for (RoomUser roomUser : coll) {
                                int giftnumber = 0;
                                // Each receiver's new value is its current giftnumber property
                                // plus one, starting from 0 when absent; for example, 3 becomes 4.
                                if (roomUser.properties.containsKey("giftnumber")) {
                                    giftnumber = Tools.objectToInt(roomUser.properties.get("giftnumber"));
                                }
                                giftnumber++;
                                HashMap<String, Object> gift_send_data = new HashMap<>();
                                gift_send_data.put("giftnumber", giftnumber);

                                // The raised count is set through the SDK using the __all message
                                // type name.
                                CHRoomInterface.getInstance().changeUserProperty(roomUser.peerId, MsgType.__all.name(), gift_send_data);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {

                }
            });
        }
    }

    /**
     * 获取收到的礼物数量
     */
    public static void getGiftNum(String roomNum, String peerId, final Context context) {
        // Posts the room serial and the receiver id to getgiftinfo.
        String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/getgiftinfo";
        RequestParams params = new RequestParams();
        params.put("serial", roomNum);
        params.put("receiveid", peerId);

        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    int nRet = response.getInt("result");
                    if (nRet == 0) {

                        JSONArray infos = response.optJSONArray("giftinfo");
                        int gifnum = 0;
                        // Sums giftnumber across all gift info entries, counting a missing value
                        // as 0; entries of 2 and 3 give 5.
                        if (infos.length() > 0) {
                            for (int i = 0; i < infos.length(); i++) {
                                JSONObject oj = infos.getJSONObject(i);
                                gifnum += oj.optInt("giftnumber", 0);
                            }
                        }
                        // The total is written to the local user's giftnumber property and is
                        // skipped when there is no local user.
                        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
                        if (mySelf != null) {
                            CHRoomInterface.getInstance().changeUserProperty(mySelf.peerId, MsgType.__all.name(), "giftnumber", Integer.valueOf(gifnum));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }
}
