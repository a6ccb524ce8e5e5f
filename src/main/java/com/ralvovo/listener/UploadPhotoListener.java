package com.ralvovo.listener;

/**
 * A photo is wanted for an upload: taken with the camera or picked from the album. The type
 * tells what the photo is for.
 */
public interface UploadPhotoListener {
    void cameraClickListener(int type);

    void photoClickListener(int type);
}
