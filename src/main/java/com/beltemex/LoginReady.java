/*
 * Asks the web server for a room's type by serial number and turns the reply into either a direct
 * room join or a numeric result passed to the registered JoinRoomCallBack. The object is a lazily
 * created singleton, and callers register a context and callback before calling getRoomType,
 * because the response handler reads both fields. The serial and params are kept in fields so that
 * failed requests can retry themselves, up to three attempts in total. The last grouproom value
 * from a successful reply stays readable through getGrouproom.
 */
package com.beltemex;

import android.content.Context;

import com.daldatia.common.BuildVars;
import com.daldatia.interfaces.JoinRoomCallBack;
import com.daldatia.manage.RoomClient;
import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;
import com.quabetra.utils.ResourcesUtils;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.RoomInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReady {

    private static LoginReady mInstance;

    /**
     * Set by regiestInterface and cleared by unRegiestInterface; every call on it is guarded by a
     * null check.
     */
    private JoinRoomCallBack mCallBack;

    /**
     * Number of failed checkroomtype requests in the current run; it goes back to 0 after giving
     * up or through resetVariables.
     */
    private int  getRoomTypeNumber;

    private HashMap<String, Object> mParams;
    private String mSerial;
    private Context mContext;
    /**
     * Stays "0" until a successful reply supplies a grouproom value.
     */
    private String grouproom = "0";

    public static synchronized LoginReady getmInstance() {
        if (mInstance == null) {
            mInstance = new LoginReady();
        }
        return mInstance;
    }

    /**
     * Only clears the static reference; the next getmInstance builds a fresh object with empty
     * fields, while this object keeps its state.
     */
    public void resetInstance() {
        mInstance = null;
    }

    public void regiestInterface(Context context,JoinRoomCallBack callBack) {
        mCallBack = callBack;
        mContext = context;
    }

    /**
     * get the roomtype to deal the business.
     *
     */
    public void getRoomType(String serial, HashMap<String, Object> params) {
        mSerial = serial;
        mParams = params;
        // The URL joins the header constant, the web server and an explicit port 443 before the
        // API path.
        String getRoomTypeUrl = BuildVars.AUTO_UPDATE_HEADER + BuildVars.getWebServer() + ":443/ClientAPI/checkroomtype";
        RequestParams paramRoomType = new RequestParams();
        paramRoomType.put("serial",serial);
        HttpHelp.getInstance().post(getRoomTypeUrl, paramRoomType, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                try {
                    int nRet = response.getInt("result");
                    if (nRet == 0) {
                        // The "data" field is read as a string and parsed a second time as JSON;
                        // text that is not JSON throws JSONException, which is caught below, and
                        // then no callback fires.
                        String info = Tools.optString(response,"data");
                        JSONObject countObject = new JSONObject(info);
                        grouproom = Tools.optString(countObject,"grouproom");
                        int roomtype = countObject.optInt("roomtype");
                        int needpwd = countObject.optInt("needpwd");
                        RoomInfo.getInstance().setRoomType(countObject.optInt("roomtype"));
                        // Room types 3 and 4 select resource type 0 and type 6 selects 1; any
                        // other type leaves the resource type unchanged.
                        if (roomtype == 4 ||
                                roomtype == 3) {
                            ResourcesUtils.setResourcesType(0);
                        } else {
                            if (roomtype == 6) {
                                ResourcesUtils.setResourcesType(1);
                            }
                        }

                        // Room type 4 joins at once with userrole 2 written into the caller's own
                        // map and never calls the callback; it does nothing if params or context
                        // is null. Other types report 2003 when needpwd is 1 and 2004 otherwise.
                        if(roomtype == 4){
                            if (mParams != null && mContext != null) {
                                mParams.put("userrole", 2);
                                RoomClient.getInstance().joinRoom(mContext, mParams);

                            }
                        }else {
                            if (mCallBack != null) {
                                mCallBack.callBack(needpwd == 1 ? 2003 : 2004);
                            }
                        }

                    } else {
                        // Of the non-zero results, only 4007 reaches the callback (as 2002); every
                        // other result ends silently.
                        if (nRet == 4007) {
                            if (mCallBack != null) {
                                mCallBack.callBack(2002);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                // Each failure reissues the request with the stored serial and params. The first
                // and second failures raise the count to 1 and 2 and retry; the third makes it 3,
                // resets it to 0 and reports 2001, so at most three requests are sent.
                getRoomTypeNumber += 1;
                if (getRoomTypeNumber < 3) {
                    getRoomType(mSerial,mParams);
                } else {
                    getRoomTypeNumber = 0;
                    if (mCallBack != null) {
                        mCallBack.callBack(2001);
                    }
                }
            }
        });

    }
    /**
     * Leaves the callback, context and grouproom untouched.
     */
    public void resetVariables (){
        getRoomTypeNumber = 0;
        mSerial = "";
        mParams = null;
    }
    public void unRegiestInterface() {
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    public String getGrouproom() {
        return grouproom;
    }
}
