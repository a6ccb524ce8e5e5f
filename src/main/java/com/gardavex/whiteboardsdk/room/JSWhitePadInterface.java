/*
 * Receives calls from the whiteboard page's JavaScript through @JavascriptInterface methods and
 * turns them into room messages, listener callbacks and log events. Each method parses its
 * argument as JSON. pubMsg and delMsg forward messages to the room manager, sendActionCommand maps
 * page actions onto the OnIWBCallBack and the file-status listener, and the media methods report
 * audio playback and injected streams. The callback, listener, parent view and current ShareDoc
 * come in through the setters. The WebView invokes these methods on its own background thread, not
 * the UI thread.
 */
package com.gardavex.whiteboardsdk.room;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.gardavex.whiteboardsdk.listener.OnFileStatusListener;
import com.gardavex.whiteboardsdk.listener.OnIWBCallBack;
import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.manage.Packager;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.Tools;
import com.gardavex.whiteboardsdk.widget.WhiteBoardView;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWhitePadInterface {

    private OnIWBCallBack callBack;
    private ShareDoc mShareDoc;
    private OnFileStatusListener mOnFileStatusListener;
    private WhiteBoardView mParentView;

    public void setWBCallBack(OnIWBCallBack callBack){
        this.callBack = callBack;
    }

    public void setOnFileStatusListener(OnFileStatusListener onFileStatusListener) {
        this.mOnFileStatusListener = onFileStatusListener;
    }

    public void setWhiteBoardView(WhiteBoardView wbView) {
        this.mParentView = wbView;
    }

    @JavascriptInterface
    public void pubMsg(final String js){
        try {
            JSONObject jsobj = new JSONObject(js);
            String msgName = Tools.optString(jsobj,"name");
            String msgId = Tools.optString(jsobj,"id");
            String toId = Tools.optString(jsobj,"toID");
            String data = Tools.optString(jsobj,"data");
            String associatedMsgID = Tools.optString(jsobj,"associatedMsgID");
            String associatedUserID = Tools.optString(jsobj,"associatedUserID");
            boolean save;
            // save is false whenever the do_not_save key is present, whatever its value.
            if(!jsobj.has("do_not_save")){
                save = true;
            }else{
                save = false;
            }
            // data must itself be JSON object text; if it is not, the JSONException is caught and
            // the message is not published.
            JSONObject jsdata = new JSONObject(data);
            if(msgName.equals("ShowPage")) {
                ShareDoc currentFile = Packager.pageDoc(jsdata);
                if(!TextUtils.isEmpty(currentFile.getBaseurl())) {
                    currentFile.setBaseurl(null);
                }
            } else if(msgName.equals("ExtendShowPage")) {
                ShareDoc currentFile = Packager.pageDoc(jsdata);
                if(!TextUtils.isEmpty(currentFile.getBaseurl())) {
                    currentFile.setBaseurl(null);
                }
            }
            GardaVexRoomManage.getInstance().pubMsg(msgName,msgId,toId,data,save,associatedMsgID,associatedUserID, Tools.optString(jsobj,"expandParams"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void delMsg(final String js) {
        try {
            JSONObject jsobj = new JSONObject(js);
            String msgName = Tools.optString(jsobj,"name");
            String msgId = Tools.optString(jsobj,"id");
            String toId = Tools.optString(jsobj,"toID");
            String data = Tools.optString(jsobj,"data");
            // Unlike pubMsg, data is not parsed here, so any text is forwarded.
            GardaVexRoomManage.getInstance().delMsg(msgName,msgId,toId,data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onPageFinished(final String temp){
        // The temp argument is ignored; any call from the page counts as page finished.
        if(callBack != null) {
            callBack.onPageFinished();
        }
    }
    @JavascriptInterface
    public void unpublishNetworkMedia(String jsonObject) {

    }
    @JavascriptInterface
    public void isPlayAudio(String jsonObject) {
        try {
            JSONObject object = new JSONObject(jsonObject);
            boolean audio = object.optBoolean("audio");
            // Only audio events are handled. A false or missing audio flag and an empty url both
            // end here silently.
            if(!audio) {
                return;
            }
            boolean isPlay = object.optBoolean("isPlay");
            String url = object.optString("url");
            if(TextUtils.isEmpty(url)) {
                return;
            }
            if(url.startsWith("https://")) {
                url = url.replace("https://", "http://");
            }

            if(isPlay) {
                if(mOnFileStatusListener != null) {
                    // The file id comes from the ShareDoc set by setShareDoc, so that must be
                    // called before the page plays audio.
                    mOnFileStatusListener.onStartPlayAudio(mShareDoc.getFileid(), url);
                }
            } else {
                if(mOnFileStatusListener != null) {
                    mOnFileStatusListener.onStopPlayAudio(mShareDoc.getFileid(), url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void publishNetworkMedia(String videoData) {
        try {
            JSONObject jsdata = new JSONObject(videoData);
            String url = jsdata.optString("url");
            JSONObject attributes = jsdata.optJSONObject("attributes");
            // The attributes object is required. source, fileid and instanceId default to empty
            // text when absent.
            String source = attributes.optString("source");
            String fileid = attributes.optString("fileid");
            String instanceId = attributes.optString("instanceId");
            boolean isVideo = Tools.isTrue(attributes.opt("isVideo"));
            JSONObject attrMap = new JSONObject();
            attrMap.put("filename","");
            attrMap.put("fileid", fileid);
            attrMap.put("source", source);
            attrMap.put("whiteboardId", instanceId);
            attrMap.put("isVideo", isVideo);
            attrMap.put("url",url);
            // toWho is __all when the parent view disallows PPT video. Otherwise, including when
            // no parent view is set, it is the local user's id.
            if(mParentView != null && !mParentView.isAllowPptPubVideo()){
                attrMap.put("toWho", MsgType.__all.name());
            }else{
                attrMap.put("toWho",GardaVexRoomManage.getInstance().getMySelfId());
            }
            if(mOnFileStatusListener != null) {
                mOnFileStatusListener.onAddInjectStreamUrl(fileid, url, attrMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @JavascriptInterface
    public void sendActionCommand(String jsonObject){
        // Nothing is parsed when no callback is registered, so file-status events are lost as
        // well.
        if(callBack == null)
            return;
        try {
            JSONObject json = new JSONObject(jsonObject);
            String action = json.optString("action");
            String stateJson = json.optString("cmd");

            int status = -1;

            // Action names map to codes 0–3; any other action leaves -1 and falls to default,
            // doing nothing.
            if (action.equals("viewStateUpdate")) {
                status = 0;
            } else if (action.equals("preloadingFished")) {
                status = 1;
            } else if (action.equals("documentLoadSuccessOrFailure")) {
                status = 2;
            } else if (action.equals("slideLoadTimeout")) {
                status = 3;
            }

            switch (status) {
                case 0://viewStateUpdate
                    if(callBack != null){
                        callBack.onDocumentInfo(stateJson);
                    }
                    break;
                case 1://preloadingFished
                    callBack.documentPreloadingEnd();
                    break;
                case 2:
                    try {
                        JSONObject stateObject = new JSONObject(stateJson);
                        JSONObject dataObject = new JSONObject(stateObject.optString("data"));

                        // optInt coerces numeric text, so a fileid of "12" or 12 yields "12", and
                        // a missing one yields "0".
                        String fileid = dataObject.optInt("fileid")+"";
                        String currpage = dataObject.optInt("currpage")+"";
                        // Any notice other than loadSuccess is logged as a failure, and the
                        // listener is told the file finished either way.
                        if(stateObject.optString("notice").equals("loadSuccess")) {
                            LogPoint.getInstance().eventUploading(EventType.courseware_load,"H5课件加载成功","");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"H5课件加载成功"+stateObject.toString());
                        } else {
                            LogPoint.getInstance().eventUploading(EventType.courseware_load,"H5课件加载失败","");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"H5课件加载失败"+stateObject.toString());
                        }
                        if(mOnFileStatusListener != null) {
                            mOnFileStatusListener.onLoadFileFinish(fileid);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3://加载超时
                    try {
                        JSONObject stateObject = new JSONObject(stateJson);
                        // Only a loadTimeout notice is logged. data must parse as a JSON object,
                        // or the exception below skips the log.
                        if(stateObject.optString("notice").equals("loadTimeout")){
                            JSONObject dataObject = new JSONObject(stateObject.optString("data"));
                            LogPoint.getInstance().eventUploading(EventType.courseware_load,"H5课件加载超时","");
                            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"H5课件加载超时"+stateObject.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void sendBuriedPointEvent(String jsonObject) throws JSONException {
        if(jsonObject == null)
            return;

        JSONObject data = new JSONObject(jsonObject);
        String type = data.optString("type");
        String description = data.optString("description");
        String extra_data = data.optString("extra_data");

        // Logged under courseware_line with description and extra_data; missing fields become
        // empty text.
        LogPoint.getInstance().eventUploading(EventType.courseware_line,description,extra_data);
    }
    @JavascriptInterface
    public void printLogMessage(String jsonObject) {
        if(jsonObject == null)
            return;

        // The page's raw text is appended to the log without parsing.
        GardaVexRoomManage.getInstance().logMessage(EventType.courseware_line.name(),"H5返回上层数据"+jsonObject);
    }

    @JavascriptInterface
    public void h5DocHandleVideo(String jsonObject) throws JSONException {
        if(jsonObject == null)
            return;

        JSONObject data = new JSONObject(jsonObject);
        String id = Tools.optString(data, "id");
        String url = Tools.optString(data, "url");
        boolean isPlay = data.optBoolean("isPlay");
        double currentTime = data.optDouble("currentTime");
        int percentWidth = data.optInt("percentWidth");
        int percentHeight = data.optInt("percentHeight");
        int percentX = data.optInt("percentX");
        int percentY = data.optInt("percentY");

    }

    @JavascriptInterface
    public void h5DocHandleAudio(String jsonObject) {

    }

    /**
     * Sets the document whose file id isPlayAudio reports.
     */
    public void setShareDoc(ShareDoc sharedoc){
        this.mShareDoc = sharedoc;
    }

}
