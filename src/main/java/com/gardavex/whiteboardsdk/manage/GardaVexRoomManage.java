/*
 * Singleton front end for a whiteboard room, forwarding calls to the static RtcEnginePlus engine
 * and the GardaVexWhiteManage instance. init must run first: it stores the context, builds a
 * main-thread Handler and registers the engine, and joinRoom returns early until then. Most
 * message calls go through RunOnUIThread, which posts to the main thread when called from another
 * thread. The file list comes from an HTTP form post, and its result reaches the registered
 * listener on OkHttp's callback thread. destroy detaches the manager and clears the handler and
 * singleton.
 */
package com.gardavex.whiteboardsdk.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import gardavex.rtc.RtcEnginePlus;

import com.gardavex.whiteboardsdk.listener.OnWhiteBoardListener;
import com.gardavex.whiteboardsdk.room.GardaVexUrl;
import com.gardavex.whiteboardsdk.utils.OkhttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GardaVexRoomManage {
	private final GardaVexWhiteManage mWhiteManage = GardaVexWhiteManage.getInstance();
	protected GardaVexUrl mGardaVexUrl = GardaVexUrl.getInstance();

	private static GardaVexRoomManage Instance;
    /**
     * Kept here so the file-list callbacks can reach the listener; the same listener is also given
     * to the white manager.
     */
    private OnWhiteBoardListener mWhiteObardCBK = null;

	private static volatile Handler mApplicationHandler = null;
    private static final Object mLock = new Object();
    private Context mContext;
    private String  mAppId;
    private String mNickname = "";

    public static GardaVexRoomManage getInstance() {
        if (Instance == null) {
            synchronized (GardaVexRoomManage.class) {
                if (Instance == null) {
                    Instance = new GardaVexRoomManage();
                }
            }
        }
        return Instance;
    }

    /**
     * Runs the task inline when no handler exists (before init or after destroy) or when already
     * on the main thread. Otherwise it rechecks the handler inside the lock before posting it.
     */
    static void RunOnUIThread(Runnable runnable) {
        if (mApplicationHandler != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            synchronized (mLock) {
                if (mApplicationHandler != null)
                    mApplicationHandler.post(runnable);
            }
        } else {
            runnable.run();
        }
    }

    public int logMessage(String srcFileName, String logText) {
        // Takes the line number from frame index 2 of the current stack trace and passes it to the
        // engine log with the text and file name.
        int mLineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
        return RtcEnginePlus.logMessage(2, logText, srcFileName, mLineNumber);
    }

    public void registerWhiteBoardObserver(OnWhiteBoardListener callBack) {
        mWhiteObardCBK = callBack;
        if (mWhiteManage != null) {
            mWhiteManage.setWhiteBoardObserver(callBack);
        }
    }

    /**
     * 初始化
     * @param context Context
     * @param appId appID
     * @param isConfig 是否设置服务器地址
     */
  	public void init(Context context, String appId, boolean isConfig) {
        // The handler is bound to the main looper, so tasks posted by RunOnUIThread run there.
        mApplicationHandler = new Handler(context.getMainLooper());
        mAppId = appId;
        mContext = context;
        registerEngine2(isConfig);
    }

    private void registerEngine2(boolean isSet) {
        //Config
        JSONObject jsonConfig = new JSONObject();
        // The engine call sits inside the try, so a failed put skips engine setup entirely.
        try {
            jsonConfig.put("server", mGardaVexUrl._host);
            jsonConfig.put("port", mGardaVexUrl._port);
            jsonConfig.put("secure", false);
            // The host and port config is passed only when isSet is true; otherwise the engine
            // gets null.
            RtcEnginePlus.initEngine2(mContext, mWhiteManage, isSet? jsonConfig.toString():null,mAppId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

 	public void setHost(String host) {
		// Changes the host that getServer returns; the engine reads it again only on a later init.
		mGardaVexUrl._host = host;
	}

	public String getProtocol() {
		return (mGardaVexUrl._port == 80 ?"http://":"https://");
	}

	public String getServer() {
		return mGardaVexUrl._host;
	}

  public int getPort() {
		return mGardaVexUrl._port;
	}
  
  public String getNickname() {
	  return mNickname;
  }
  
  public void setNickname(String nickname) {
	  this.mNickname = nickname;
  }

  /**
   * 加入房间
   * @param roomid
   * @param nickname
   * @param uid
   */
    public void joinRoom(String roomid, String nickname,String uid){
        // Does nothing until init has stored a context.
        if(this.mContext == null) return;
        this.mNickname = nickname;

        String userId = uid;
        //Room Properties
        JSONObject jsonRoomProperties = new JSONObject();
        try {
            // The room properties hold only the nickname, such as {"nickname":"Ann"}; the call
            // runs on the caller's thread, not through RunOnUIThread.
            jsonRoomProperties.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RtcEnginePlus.joinChannel(roomid,userId,"",jsonRoomProperties.toString());
    }

    /**
	 * 获取文档列表
     * @param _roomId serial号
     */
	protected void step2GetFileList(final String _roomId) {
        // Sends the room id as the form field "serial" in a POST request to the room file path.
        String _getUrl = mGardaVexUrl.getUrl("/ClientAPI/getroomfile");
        FormBody body = new FormBody.Builder()
                .add("serial", _roomId)
                .build();
        Request mRequest = new Request.Builder().url(_getUrl).post(body).build();
        OkhttpUtils.getClient().newCall(mRequest).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                String str;
                try {
                    // The listener is called on OkHttp's background thread, not the main thread.
                    str = response.body().string();
                    // 把返回的数据变成Json
                    JSONObject json = new JSONObject(str);
                    // A missing "result" reads as -1, so it is treated like an error and the
                    // listener gets null.
                    int nRet = json.optInt("result", -1);
                    if (nRet == 0){
                        // With result 0 but no "roomfile" key, the listener is not called.
                        if(!json.has("roomfile")) return;	
                        // The value is passed through raw, as a JSON object or array, without
                        // being parsed further.
                        Object obj = json.get("roomfile");
                        if (mWhiteObardCBK != null) {
                        	mWhiteObardCBK.onFileList(obj);
                        }
                    }else if (nRet == -1) {

						if (mWhiteObardCBK != null) {
							mWhiteObardCBK.onFileList(null);
						}
					}
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            // Network failures send null to the listener.
            @Override
            public void onFailure(Call call, IOException e) {
                if (mWhiteObardCBK != null) {
                    mWhiteObardCBK.onFileList(null);
                }
            }
        });
    }

    public void leaveRoom(){
         // Leaving is posted to the main thread when called from another thread.
         RunOnUIThread(new Runnable() {
             public void run() {
                 RtcEnginePlus.leaveChannel();
             }
         });
     }

    /**
     * 获取本地usersID
     * @return String
     */
    public final String getMySelfId() {
        if (mWhiteManage != null) {
            // Returns null only when no white manager instance exists.
            return mWhiteManage.getUsersID();
        }
        return null;
    }

    /**
     * 获取本地serial
     * @return String
     */
    public String getSerial() {
        if (mWhiteManage != null) {
            return mWhiteManage.getSerial();
        }
        return null;
    }

    /**
     * 获取文档域名
     * @return String
     */
    public ArrayList<String> getDocAddress() {
        if (mWhiteManage != null) {
            return  mWhiteManage.getDocAddress();
        }
        return null;
    }

    /**
     * 设置文档域名
     * @param docAddress 地址
     */
    public void setDocAddress(ArrayList<String> docAddress) {
        if (mWhiteManage != null) {
            mWhiteManage.setDocAddress(docAddress);
        }
    }

    /**
     * 事件上报
     * @param eventMsg 事件名
     */
    public void eventReport(final String eventMsg) {
        RunOnUIThread(new Runnable() {
            public void run() {
                //事件上报
                RtcEnginePlus.eventReport(eventMsg);
            }
        });
    }

    /**发送消息
     * @param toId 用户usersID
     * @param data  消息数据
     * @param atts  附加属性
     */
    public void sendMessage(final String data, final String toId, final Map<String, Object> atts) {
        // Note the order change: data comes first here, but toId comes first in the engine call;
        // the attribute map is turned into a JSON string.
        RunOnUIThread(new Runnable() {
            public void run() {
                JSONObject json = new JSONObject(atts);
                RtcEnginePlus.sendChatMsg(toId,data,json.toString());

            }
        });
    }

    /**修改用户的属性
     * @param ID 用户id
     * @param tellWhom 发送给谁
     * @param atts  属性
     */
    public void changeUserProperty(final String ID, final String tellWhom, final HashMap<String, Object> atts) {
        RunOnUIThread(new Runnable() {
            public void run() {
                JSONObject json = new JSONObject(atts);
                RtcEnginePlus.setProperty(ID,tellWhom,json.toString());
            }
        });
    }

    public void pubMsg(final String name, final String id, final String toID,
                       final String data, final boolean save, final String assCiated,
                       final String userId,final String extendInfo) {
        RunOnUIThread(new Runnable() {
            public void run() {
                // The arguments are reordered for the engine, with id before name and userId
                // before assCiated.
                RtcEnginePlus.pubMsg(id,name,toID,data,userId,assCiated,save,extendInfo);
            }
        });
    }
    public void pubMsg(final String name, final String id, final String toID,
                       final String data, final boolean save, final String assCiated, final String userId) {
        RunOnUIThread(new Runnable() {
            public void run() {
                // This overload sends an empty extendInfo.
                RtcEnginePlus.pubMsg(id,name,toID,data,userId,assCiated,save,"");

            }
        });
    }
    public void delMsg(final String name, final String id, final String toID,
                       final String jsonObject) {
        RunOnUIThread(new Runnable() {
            public void run() {
                RtcEnginePlus.delMsg(id, name, toID, jsonObject);
            }
        });
    }


	public void evictUser(String peerID, int toWhere) {
		// Runs directly on the caller's thread, unlike the posted message calls.
		RtcEnginePlus.evictUser(peerID,toWhere);
	}

	/**
	 * 销毁
	 */
	public void destroy() {

		if(mWhiteManage != null){
			// The listener is removed from the engine before the manager is destroyed, so the
			// engine does not call into a destroyed manager.
			RtcEnginePlus.removeListener2(mWhiteManage);
			mWhiteManage.destroy();
		}
		// With the handler gone, later RunOnUIThread calls run inline on the calling thread.
		mApplicationHandler = null;
		// The next getInstance builds a new object, which fetches the white manager instance
		// again.
		Instance = null;
	}

}
