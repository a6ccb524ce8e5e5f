/*
 * Starts the camera or the gallery for a picture and, when the result comes back, scales the
 * chosen image and uploads it to the chat, the small blackboard or the whiteboard. openCamera
 * keeps the output location in static fields that uploadCaremaImage reads when the camera result
 * carries no Uri, so both must run in the same process in that order. The two request codes tie
 * each started activity to its result. Chat and blackboard images go through uploadImage, which
 * posts the file to the room server and acts on the returned file path.
 */
package com.daldatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import gardavex.bean.RoomUser;
import gardavex.room.CHRoomInterface;

import com.gardavex.whiteboardsdk.manage.GardaVexWhiteBoardKit;
import com.daldatia.common.RoomVariable;
import com.daldatia.manage.RoomSession;
import com.quabetra.utils.Tools;
import com.ralvovo.bean.MsgType;
import com.ralvovo.bean.RoomInfo;
import com.ralvovo.manage.BlackboardManager;
import com.ralvovo.viewUi.CHBlackboardUploadPop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUtils {

    /**
     * Request codes passed to startActivityForResult; uploadCaremaImage only proceeds for
     * PHOTO_REQUEST_CAREMA.
     */
    public static final int PHOTO_REQUEST_CAREMA = 1;
    public static final int ALBUM_IMAGE = 2;

    /**
     * Set by openCamera and read back by uploadCaremaImage; being static, each openCamera call
     * replaces the location stored by the previous one.
     */
    public static File mTempFile;
    public static Uri mImageUri;

    public static void openCamera(Activity activity){
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 判断存储卡是否可以用，可用进行存储
        if (PersonInfo_ImageUtils.hasSdcard()) {
            // The file name is the current time to the second in the root of external storage, so
            // two captures in the same second share one name.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH_mm_ss");
            String filename = timeStampFormat.format(new Date());

            mTempFile = new File(Environment.getExternalStorageDirectory(),
                    filename+ ".jpg");

            if (currentapiVersion < 24) {
                // 从文件中创建uri
                mImageUri = Uri.fromFile(mTempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, mTempFile.getAbsolutePath());
                int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission the method returns here and the camera is never
                // started.
                if(permission != PackageManager.PERMISSION_GRANTED) {
                    return ;
                }
                mImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);

            }
        }
        // If no storage card is found the camera still starts but with no output Uri, leaving
        // uploadCaremaImage to use the Uri in the result data.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }


    public static void openAlbum(Activity activity){

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The picker only starts when some activity resolves ACTION_PICK, and the catch still
        // guards the start itself.
        if (isIntentAvailable(activity, intent)) {
            try {
                activity.startActivityForResult(intent, ALBUM_IMAGE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断意图是否可用
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void uploadCaremaImage(Uri uri, Activity activity, int requestCode, Intent data,int selectImageType) {
        // Only requestCode PHOTO_REQUEST_CAREMA goes on; 0 and any other value do nothing.
        if(requestCode == 0){
            return;
        }

        if (requestCode == PHOTO_REQUEST_CAREMA) {

            // A Uri in the result data is used first; otherwise the one stored by openCamera.
            Uri newUri = null;
            if (data != null && data.getData() != null) {
                //用户自定义照相结束
                newUri = data.getData();
            } else {
                //系统照相结束
                newUri = mImageUri;
            }
            if(newUri != null && !TextUtils.isEmpty(newUri.toString())){

                // The Uri is resolved to a file path and passed to scaleAndSaveImage with 800 by
                // 800; the path it returns is what gets uploaded.
                String realFile =  PersonInfo_ImageUtils.getRealFilePath(activity, PersonInfo_ImageUtils.getFileUri(newUri, activity));
                String filePath = PersonInfo_ImageUtils.scaleAndSaveImage(realFile, 800.0F, 800.0F, activity);
                String roomID = RoomInfo.getInstance().getSerial();

                // Blackboard selections post through uploadImage as non-chat; every other type
                // goes to the whiteboard room file upload.
                if(selectImageType == CHBlackboardUploadPop.TYPE_BLACKBOARD){
                    uploadImage(filePath,roomID,false);
                }else{
                    GardaVexWhiteBoardKit.getInstance().uploadRoomFile(new File(filePath),activity);
                }

            }


        }

    }

    public static void uploadAlbumImage(Activity activity, Intent data,int selectImageType) {
        try {

            String imgPath = "";
            // Picks the path helper by API level, 19 being the KitKat boundary.
            if (Build.VERSION.SDK_INT >= 19) { //4.4及以上系统使用这个方法处理图片
                imgPath = PersonInfo_ImageUtils.getImageAfterKitKat(data, activity);
            } else {
                imgPath = PersonInfo_ImageUtils.getImageBeforeKitKat(data, activity);
            }
            if(!TextUtils.isEmpty(imgPath)){
                String bitmapPath = PersonInfo_ImageUtils.scaleAndSaveImage(imgPath,800.0F,800.0F,activity);

                String roomID = RoomInfo.getInstance().getSerial();

                // Type 101 sends the image as a chat message, TYPE_BLACKBOARD as the blackboard
                // image, anything else to the whiteboard.
                if(selectImageType == 101){
                    uploadImage(bitmapPath,roomID,true);
                }else if(selectImageType == CHBlackboardUploadPop.TYPE_BLACKBOARD){
                    uploadImage(bitmapPath,roomID,false);
                }else{
                    GardaVexWhiteBoardKit.getInstance().uploadRoomFile(new File(bitmapPath),activity);
                }


            }


        } catch (Exception e) {
            // Any failure while resolving, scaling or uploading is only printed, so the caller
            // gets no signal.
            e.printStackTrace();

        }

    }

    /**
     * 上传图片，成功后作为聊天图片发送或作为小黑板图片使用
     */
    private static void uploadImage(String imagePath, String roomID, boolean isChat) {
        // Nothing is uploaded when the local user is unknown, since the upload and the later
        // message both need its peerId and nickname.
        RoomUser mySelf = CHRoomInterface.getInstance().getMySelf();
        if(mySelf == null){
            return ;
        }

        // Upload endpoint built from the room server's protocol, host and port held in
        // RoomVariable.
        String url = RoomVariable.protocol + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/uploaddocument";
        UploadFile uf = new UploadFile();
        uf.UploadOperation(url);
        uf.packageFile(imagePath, roomID, mySelf.peerId, mySelf.nickName, 0);
        uf.start();
        uf.setOnUploadListener(new UploadFile.onUploadListener() {
            @Override
            public void onUploadSuccess(JSONObject loader) {
                String msg = Tools.optString(loader, "swfpath");
                if (!isChat) {
                    // For the blackboard, "-1" is put before the extension of the returned
                    // swfpath, so "a.jpg" becomes "a-1.jpg"; a path with no dot or more than one
                    // splits into other than two parts and nothing is sent.
                    String[] files = msg.split("\\.");
                    if (files.length == 2) {
                        String imgName = files[0] + "-1" + "." + files[1];
                        BlackboardManager.getInstance().uploadBlackboardImg(mySelf.peerId, imgName);
                    }
                } else {
                    // The chat payload marks the message as image-only, stamps it with the local
                    // time and an id made of "chat", the peerId and a timestamp, and uses empty
                    // strings when RoomSession has no recipient name or id selected.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", 0);
                    map.put("time", Tools.getTimeHHmm(System.currentTimeMillis() / 1000));
                    map.put("msgtype", "onlyimg");
                    map.put("id", "chat_" + mySelf.peerId + "_" + df.format(new Date()));
                    if (TextUtils.isEmpty(RoomSession.touserName)) {
                        map.put("toUserNickname", "");
                    } else {
                        map.put("toUserNickname", RoomSession.touserName);
                    }
                    if (TextUtils.isEmpty(RoomSession.mSelectedID)) {
                        map.put("toUserID", "");
                    } else {
                        map.put("toUserID", RoomSession.mSelectedID);
                    }
                    // If building the sender object fails the message is still sent, just without
                    // the sender entry.
                    try {
                        JSONObject sender = new JSONObject();
                        sender.put("id", mySelf.peerId);
                        sender.put("role", mySelf.role);
                        sender.put("nickname", mySelf.nickName);
                        map.put("sender", sender);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The uploaded file path is the message text, sent with MsgType.__all as the
                    // target and the map as extra data.
                    CHRoomInterface.getInstance().sendMessage(msg, MsgType.__all.name(), map);
                }
            }
        });
    }

}
