/*
 * Uploads a local image file to the room's document server as a multipart form, then turns a
 * successful reply into a shared-document record and announces it. uploadImage builds the upload
 * URL from the room manager's protocol, server and port and posts the form asynchronously. Its
 * response callback runs off the main thread, parses the JSON reply and passes it to
 * onUploadPhotos only when "result" is 0. onUploadPhotos fills a ShareDoc from the reply and
 * switches to the activity's UI thread to publish a DocumentChange message to the other users and
 * to notify the local whiteboard kit. Nothing is announced if the file does not exist, the request
 * fails, the reply is not valid JSON or the activity is null.
 */
package com.gardavex.whiteboardsdk.manage;

import android.app.Activity;
import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.MsgType;
import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.FileUtils;
import com.gardavex.whiteboardsdk.utils.OkhttpUtils;
import com.gardavex.whiteboardsdk.utils.Tools;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FileManage {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public static void uploadImage(File file, Activity activity) {
        // A missing file ends the call silently, with no request and no callback.
        if (FileUtils.isFileExists(file)) {
            String url = GardaVexRoomManage.getInstance().getProtocol() + GardaVexRoomManage.getInstance().getServer() + ":" + GardaVexRoomManage.getInstance().getPort()
                    + "/ClientAPI/uploaddocument";
            String path = file.getAbsolutePath();
            // Both values come from the last separator in the absolute path: "/sdcard/a/photo.jpg"
            // gives "photo.jpg" and "jpg". A path with no dot makes lastIndexOf return -1, so
            // fileType becomes the whole path.
            String fileOldName = path.substring(path.lastIndexOf("/") + 1); //原名称
            String fileType = path.substring(path.lastIndexOf(".") + 1); //文件后缀
            // The file part is always typed image/png and named "Image.png"; the real name and
            // extension are sent separately in the fileoldname and filetype fields.
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("filedata","Image.png", fileBody)
                    .addFormDataPart("serial", GardaVexRoomManage.getInstance().getSerial())
                    .addFormDataPart("userid", GardaVexWhiteManage.getInstance().getUsersID())
                    .addFormDataPart("sender", "default")
                    .addFormDataPart("conversion", "1")
                    .addFormDataPart("isconversiondone", "0")
                    .addFormDataPart("fileoldname", fileOldName)
                    .addFormDataPart("filename", path)
                    .addFormDataPart("filetype", fileType)
                    .addFormDataPart("alluser", String.valueOf(1))
                    .addFormDataPart("writedb", String.valueOf(1))
                    .addFormDataPart("filenewname", "default_mobile_"+fileOldName)
                    .build();
            Request mRequest =new Request.Builder().url(url).post(requestBody).build();
            // enqueue returns at once and OkHttp calls back on its own worker thread, which is why
            // the UI work later goes through runOnUiThread.
            OkhttpUtils.getClient().newCall(mRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String content = response.body().string();
                        JSONObject jsonObject = new JSONObject(content);
                        int nRet = jsonObject.getInt("result");
                        // Any other result code is ignored without notice.
                        if (nRet == 0) {
                            onUploadPhotos(activity, jsonObject);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private static void onUploadPhotos(Activity activity, JSONObject response) {
        try {
            ShareDoc docPhoto = new ShareDoc();
            docPhoto.setSwfpath(Tools.optString(response,"swfpath"));
            // getInt and getLong throw JSONException when a key is missing or not numeric, which
            // abandons the whole announcement in the catch below.
            docPhoto.setPagenum(response.getInt("pagenum"));
            docPhoto.setFileid(Tools.optString(response, "fileid"));
            docPhoto.setDownloadpath(Tools.optString(response, "downloadpath"));
            docPhoto.setSize(response.getLong("size"));
            docPhoto.setStatus(response.getInt("status"));
            docPhoto.setFilename(Tools.optString(response,"filename"));
            docPhoto.setFileprop(response.getInt("fileprop"));
            docPhoto.setDynamicPPT(false);
            docPhoto.setGeneralFile(true);
            docPhoto.setH5Document(false);
            // The extension is taken after the last dot of the returned filename: "scan.png" gives
            // "png", while "photo." gives an empty string and falls back to "jpg". getString
            // throws if "filename" is missing.
            String fileType = response.getString("filename").substring(response.getString("filename").lastIndexOf(".")+1);
            if (!TextUtils.isEmpty(fileType)) {
                docPhoto.setFiletype(fileType);
            } else {
                docPhoto.setFiletype("jpg");
            }
            JSONObject data = Packager.pageSendData(docPhoto);
            // Receivers read isDel in SharePadMgr.acceptDocumentChange to tell a removal from an
            // addition; false marks this upload as an added document.
            data.put("isDel", false);
            // With a null activity the record is built but neither published nor reported locally.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GardaVexRoomManage.getInstance().pubMsg("DocumentChange", "DocumentChange", MsgType.__allExceptSender.name(), data.toString(), false, null, null);
                        // Same kit call SharePadMgr makes for incoming DocumentChange messages,
                        // but with the last flag true here where that path passes false.
                        GardaVexWhiteBoardKit.getInstance().onRoomFileChange(docPhoto,false,true);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
