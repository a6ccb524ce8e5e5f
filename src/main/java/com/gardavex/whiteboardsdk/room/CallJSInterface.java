/*
 * Queues JavaScript calls for the whiteboard web view and runs them in order. Each command method
 * builds a javascript: URL, adds it to a shared buffer, then asks the activity to run LoadRunnable
 * on the UI thread, which loads and removes every buffered URL in turn. Commands issued before
 * init stay buffered, because loadUrlOnUiThread does nothing until both the web view and its
 * activity are known. init then posts the runnable once to flush them. Text and JSON arguments
 * pass through toJsString and toJsValue before being spliced into the script.
 */
package com.gardavex.whiteboardsdk.room;

import android.app.Activity;
import android.os.Handler;

import com.gardavex.whiteboardsdk.manage.GardaVexRoomManage;
import com.gardavex.whiteboardsdk.model.EventType;
import com.gardavex.whiteboardsdk.model.PageType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.widget.X5WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallJSInterface {
    private Activity mActivity;
    private X5WebView mWebView;
    private boolean isPageFinished = false;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs this object; init posts through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Pending javascript: URLs in FIFO order. Every add and drain also locks
     * CallJSInterface.class, so all instances share one lock.
     */
    private List<String> messageBuffer =  Collections.synchronizedList(new ArrayList<String>());
    private Runnable mLoadRunnable;

    public void init(X5WebView webView) {
        mWebView = webView;

        if (mWebView == null) return;
        // mActivity stays null when the view's context is not an Activity. loadUrlOnUiThread then
        // never schedules anything, and buffered commands wait for init's handler post.
        if(mWebView.getContext() instanceof Activity) {
            mActivity = (Activity) mWebView.getContext();
        }
        if(mLoadRunnable == null) {
            mLoadRunnable = new LoadRunnable();
        }
        if(mHandler != null) {
            mHandler.post(mLoadRunnable);
        }
    }

    private void addMessageToBuffer(String url) {
        synchronized (CallJSInterface.class) {
            if (messageBuffer != null) {
                messageBuffer.add(url);
            }
        }
    }

    private void loadUrlOnUiThread() {
        if(mWebView != null && mActivity != null) {
            mActivity.runOnUiThread(mLoadRunnable);
        }
    }

    private class LoadRunnable implements Runnable {
        @Override
        public void run() {
            // Holding the class lock while iterating blocks other threads from adding during the
            // drain. They wait until it ends, and the next scheduled run picks up their URLs.
            synchronized (CallJSInterface.class) {
                for (Iterator<String> iter = messageBuffer.iterator(); iter.hasNext();) {
                    String url = iter.next();
                    if (mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                    GardaVexRoomManage.getInstance().logMessage(EventType.courseware_load.name(),"web url 加载"+url);
                    // Removing each URL after loading means it is sent once even if the runnable
                    // is scheduled several times.
                    iter.remove();
                }
            }
        }
    }

    /**
     * pubMsgOfJS drops messages while this is false; destory resets it to false.
     */
    public void setPageFinished(boolean isPageFinished) {
        this.isPageFinished = isPageFinished;
    }

    /**
     * 更改文档窗口大小
     */
    public void changeDocumentSize(PageType type) {
        JSONObject js = new JSONObject();
        try {
            JSONObject jsmsg = new JSONObject();
            jsmsg.put("type", type);
            // cmd holds the type object serialized to a string rather than as a nested object, so
            // the page must parse cmd again.
            js.put("cmd", jsmsg.toString());

            addMessageToBuffer("javascript:JsSocket.receiveActionCommand('docResize'," + js.toString() + ")");
            loadUrlOnUiThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态设置PPT是否允许发送视频
     * @param pubVideo（"true" 可以发送视频,"false" 不可以发送视频）
     */
    public void setIsAllowPptPubVideo(String pubVideo){
        // pubVideo is inserted unquoted, so it must already be a JavaScript literal such as true
        // or false.
        addMessageToBuffer("javascript:JsSocket.setIsAllowPptPubVideo(" +pubVideo  + ")");
        loadUrlOnUiThread();
    }
    /**
     * 动态设置PPT是否允许发送音频
     * @param pubAideo （"true" 可以发送音频,"false"  不可以发送音频）
     */
    public void setIsAllowPptPubAudio(String pubAideo) {
        addMessageToBuffer("javascript:JsSocket.setIsAllowPptPubAudio(" +pubAideo  + ")");
        loadUrlOnUiThread();
    }

    /**
     * 动态设置PPT窗口可用/不可用
     * @param docParams（{'docMode':'docN' //docMode标识同时操作 docN其中一个doc docAll 全部都操作} //docMode属性内可有除docN外任意属性名称，属性值为true/false，true标识对应文档可用，false标识对应文档不可用,不传docMode属性内所有属性名则默认为false）
     */
    public void setDocParams(Map<String,Object> docParams) {
        if(docParams == null) {
            return;
        }
        JSONObject js = new JSONObject(docParams);
        // The map becomes a JSON object literal, and true is always passed as the second argument.
        addMessageToBuffer("javascript:JsSocket.setDocParams(" + js + ",true)");
        loadUrlOnUiThread();
    }

    public void interactiveJSPaging(boolean b, ShareDoc shareDoc) {
        if(shareDoc == null){
            return;
        }
        try {
            JSONObject jsobj = new JSONObject();
            // Requires shareDoc.toString() to be JSON object text; otherwise the JSONException
            // below is caught and nothing is queued.
            JSONObject jsonObject = new JSONObject(shareDoc.toString());
            // localActionIncr tells the page which way to step: 1 for next, -1 for previous.
            if(b){
                jsonObject.put("localActionIncr", 1);
            }else{
                jsonObject.put("localActionIncr",-1);
            }
            jsobj.put("cmd", jsonObject.toString());
            addMessageToBuffer("javascript:JsSocket.receiveActionCommand('slideOrStep'," + jsobj.toString() + ")");
            LogPoint.getInstance().eventUploading(EventType.courseware_page,"H5课件翻页","");
            GardaVexRoomManage.getInstance().logMessage(EventType.courseware_page.name(),"H5课件翻页"+jsonObject.toString());
            loadUrlOnUiThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知白板预加载文件
     * @param data
     */
    public void interactiveJSPreLoadingFile(String data){
        try {
            JSONObject jsobj = new JSONObject();
            // With null data the command is an empty object {}.
            if(data != null) {
                jsobj.put("cmd", data);
            }
            addMessageToBuffer("javascript:JsSocket.receiveActionCommand('preLoadingFile'," + jsobj.toString() + ")");
            loadUrlOnUiThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新白板的文档及网页地址信息
     */
    public void changeWBUrlAndPort() {
        JSONObject js = new JSONObject();
        try {
            String protocl = "http";
            if(GardaVexRoomManage.getInstance().getProtocol().contains("://")) {
                String[] split = GardaVexRoomManage.getInstance().getProtocol().split("://");
                if(split.length > 0) {
                    protocl = split[0];
                }
            }
            ArrayList<String> addresses = GardaVexRoomManage.getInstance().getDocAddress();
            // A null address list aborts before anything is queued.
            if(addresses == null) return;

            // The backup document host is the second address when there is more than one;
            // otherwise it repeats the first.
            js.put("backup_doc_host",addresses.size() > 1 ? addresses.get(1) : addresses.get(0));
            js.put("backup_doc_protocol", protocl);
            js.put("backup_doc_port", GardaVexRoomManage.getInstance().getPort());

            js.put("doc_protocol", protocl);
            js.put("doc_host", addresses.get(0));
            js.put("doc_port", GardaVexRoomManage.getInstance().getPort());

            js.put("web_protocol", protocl);
            js.put("web_host", GardaVexRoomManage.getInstance().getServer());
            js.put("web_port",GardaVexRoomManage.getInstance().getPort());

            addMessageToBuffer("javascript:JsSocket.updateWebAddressInfo(" + js.toString() +")");
            loadUrlOnUiThread();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reloadDocOfJS() {
        addMessageToBuffer("javascript:JsSocket.reloadCurrentCourse()");
        loadUrlOnUiThread();
    }

    public void pubMsgOfJS(final String data, final String name) {

        // Messages that arrive before the page is marked finished are dropped, not buffered.
        if(isPageFinished) {
            addMessageToBuffer("javascript:JsSocket.pubMsg(" + toJsString(name) + "," + toJsValue(data) + ")");
            loadUrlOnUiThread();
        }
    }

    private static String toJsString(String text) {
        if (text == null) {
            return "null";
        }
        return JSONObject.quote(text).replace("%", "\\u0025");
    }

    /**
     * Emits data as a JavaScript value. Object and array text is reserialized, numbers and
     * booleans go out as-is, and string values are re-quoted. JSON null gives null, and text that
     * fails to parse is quoted whole. E.g. "42" gives 42, unquoted abc gives "abc", and "{"
     * becomes the string "{".
     */
    private static String toJsValue(String data) {
        if (data == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString().replace("%", "\\u0025");
            }
            if (value instanceof String) {
                return toJsString((String) value);
            }
            if (value instanceof Number || value instanceof Boolean) {
                return value.toString();
            }
            return "null";
        } catch (JSONException e) {
            return toJsString(data);
        }
    }

    /**
     * Uses the same JsSocket.pubMsg entry as pubMsgOfJS, but without the page-finished check.
     */
    public void delMsgOfJS(final String data, final String name) {

        addMessageToBuffer("javascript:JsSocket.pubMsg(" + toJsString(name) + "," + toJsValue(data) + ")");
        loadUrlOnUiThread();
    }

    /**
     * Empties the queue and removes any pending handler post, then drops the handler and runnable
     * references.
     */
    public void destory() {
        isPageFinished = false;
        messageBuffer.clear();
        if(mHandler != null) {
            mHandler.removeCallbacks(mLoadRunnable);
            mHandler = null;
        }
        if(mLoadRunnable != null) {
            mLoadRunnable = null;
        }
    }
}
