package com.torroria.util;

import com.torroria.user.AccountHelper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file as a multipart form (field "file") with the user's token; blocks, so it runs on a
 * worker thread. Returns the reply's body, JSON whose data.path names the stored file.
 */
public class UploadUtil {
    private static final UploadUtil INSTANCE = new UploadUtil();
    private final OkHttpClient client = new OkHttpClient();

    public static UploadUtil getInstance() {
        return INSTANCE;
    }

    public String upload(String url, File file) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file))
                .build();
        Request.Builder request = new Request.Builder().url(url).post(body);
        String token = AccountHelper.getUser().getToken();
        if (token != null) {
            request.header("authorization", token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
