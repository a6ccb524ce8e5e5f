/*
 * Uploads one image. packageFile builds the multipart form from the file and the room details,
 * UploadOperation sets the target url, and start posts the form through HttpHelp, so both must run
 * before start, which sends whatever mUrl and mParams hold. The listener hears only about a
 * response whose result field is 0; failures are only logged.
 */
package com.daldatia.utils;

import com.loopj.android.http.RequestParams;
import com.quabetra.http.HttpHelp;
import com.quabetra.http.ResponseCallBack;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Uploads one image to the room's document service (/ClientAPI/uploaddocument) as a multipart
 * form and hands the service's answer (swfpath, fileid, ...) to the listener when result is 0.
 */
public class UploadFile {

    public interface onUploadListener {
        void onUploadSuccess(JSONObject loader);
    }

    private String mUrl;
    private RequestParams mParams;
    private onUploadListener mListener;
    /**
     * Set by packageFile when the file can't be attached, and cleared again at the start of each
     * packageFile call.
     */
    private boolean mFileMissing;

    public void UploadOperation(String url) {
        mUrl = url;
    }

    /**
     * @param conversion 1 asks the service to convert the file into a document, 0 keeps it as it is
     */
    public void packageFile(String path, String serial, String peerId, String nickname, int conversion) {
        File file = new File(path);
        String fileOldName = file.getName();
        // The text after the last dot; a name without a dot yields the whole name, since
        // lastIndexOf returns -1 and the substring starts at 0.
        String fileType = fileOldName.substring(fileOldName.lastIndexOf(".") + 1);
        mParams = new RequestParams();
        mFileMissing = false;
        try {
            mParams.put("filedata", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Marks the form as unusable, so start sends nothing for a missing file.
            mFileMissing = true;
            return;
        }
        mParams.put("serial", serial);
        mParams.put("userid", peerId);
        mParams.put("sender", nickname);
        mParams.put("conversion", String.valueOf(conversion));
        mParams.put("isconversiondone", "0");
        mParams.put("fileoldname", fileOldName);
        mParams.put("filename", path);
        mParams.put("filetype", fileType);
        mParams.put("alluser", "1");
        mParams.put("writedb", "1");
    }

    public void start() {
        if (mFileMissing) {
            return;
        }
        HttpHelp.getInstance().post(mUrl, mParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // A missing result field reads as -1, so it never counts as success.
                if (response != null && response.optInt("result", -1) == 0 && mListener != null) {
                    mListener.onUploadSuccess(response);
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                if (error != null) {
                    error.printStackTrace();
                }
            }
        });
    }

    public void setOnUploadListener(onUploadListener listener) {
        mListener = listener;
    }
}
