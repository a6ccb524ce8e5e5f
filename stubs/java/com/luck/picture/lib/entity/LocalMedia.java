// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library: one picked file.
// Serializable, as the app passes lists of it in Intent extras.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private String path;
    private String mimeType;
    private String compressPath;
    private String cutPath;
    private String originalPath;
    private String androidQToPath;
    private boolean compressed;
    private boolean cut;
    private boolean original;
    private int width;
    private int height;
    private long size;
    private long duration;
    private int chooseModel;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getMimeType() { return mimeType; }
    public void setMimeType(String mimeType) { this.mimeType = mimeType; }
    public String getCompressPath() { return compressPath; }
    public void setCompressPath(String compressPath) { this.compressPath = compressPath; }
    /**
     * Unlike the library's LocalMedia, this stub has no setters for cutPath, originalPath,
     * androidQToPath, cut, original, width or height, so they keep null, false or 0.
     */
    public String getCutPath() { return cutPath; }
    public String getOriginalPath() { return originalPath; }
    public String getAndroidQToPath() { return androidQToPath; }
    public boolean isCompressed() { return compressed; }
    public void setCompressed(boolean compressed) { this.compressed = compressed; }
    public boolean isCut() { return cut; }
    public boolean isOriginal() { return original; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getChooseModel() { return chooseModel; }
    public void setChooseModel(int chooseModel) { this.chooseModel = chooseModel; }
}
