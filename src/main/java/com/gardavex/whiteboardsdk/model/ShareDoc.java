/*
 * A mutable holder for one document's server file data and its display state on a board, filled
 * through setters and read through getters. The kind checks such as isVideo and isHtml work from
 * the lower-cased file type alone. clone gives a copy whose page-address list can be changed
 * without touching the original, and toString renders the fields as JSON with Gson.
 */
package com.gardavex.whiteboardsdk.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A room document (courseware) and where a board shows it: file data from the server plus the
 * current page and step, and the board (sourceInstanceId) it is open on. File id "0" is the blank
 * whiteboard.
 */
public class ShareDoc implements Cloneable {
    private String fileid;
    private String filename;
    private String filetype;
    private String swfpath;
    private String downloadpath;
    private String cospdfpath;
    private ArrayList<String> pagesAddr;
    private String baseurl;
    private long size;
    private int status;
    private int fileprop;
    /** 1: the room's default document. */
    private int type;
    /**
     * pagenum starts at 0 here, but documents built by Packager get 1 when the key is missing.
     */
    private int pagenum;
    /**
     * Page and slide counts start at 1, while pptstep and steptotal start at 0, the same defaults
     * Packager uses for missing keys.
     */
    private int currentPage = 1;
    private int pptslide = 1;
    private int pptstep;
    private int steptotal;
    private boolean dynamicPPT;
    private boolean generalFile;
    private boolean h5Document;
    private boolean media;
    private boolean warmvideo;
    /** 1: a document for a special use, known only to the room (no server copy to delete). */
    private int isContentDocument;
    private String sourceInstanceId;

    @Override
    public ShareDoc clone() {
        try {
            // super.clone copies every field shallowly; strings are immutable, so only the list
            // needs its own copy.
            ShareDoc doc = (ShareDoc) super.clone();
            if (pagesAddr != null) {
                // A new list keeps changes to the clone's page addresses away from the original; a
                // null list stays null in both.
                doc.pagesAddr = new ArrayList<>(pagesAddr);
            }
            return doc;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. Gson leaves out null fields by default, so a document
        // without pagesAddr has no pagesAddr key.
        return new Gson().toJson(this);
    }

    private String ext() {
        // A null file type becomes "", so each kind check returns false instead of throwing.
        return filetype == null ? "" : filetype.toLowerCase();
    }

    public boolean isSvg() {
        return "svg".equals(ext());
    }

    public boolean isGif() {
        return "gif".equals(ext());
    }

    public boolean isHtml() {
        // Both "html" and "htm" count, in any case; for example, "HTM" is HTML.
        return "html".equals(ext()) || "htm".equals(ext());
    }

    /** A media document that is a video (otherwise audio). */
    public boolean isVideo() {
        // Only the extension decides, not the media flag, so any document typed "mp4" returns
        // true.
        switch (ext()) {
            case "mp4":
            case "webm":
            case "mov":
            case "avi":
            case "flv":
            case "mkv":
            case "3gp":
                return true;
            default:
                return false;
        }
    }

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getSwfpath() {
        return swfpath;
    }

    public void setSwfpath(String swfpath) {
        this.swfpath = swfpath;
    }

    public String getDownloadpath() {
        return downloadpath;
    }

    public void setDownloadpath(String downloadpath) {
        this.downloadpath = downloadpath;
    }

    public String getCospdfpath() {
        return cospdfpath;
    }

    public void setCospdfpath(String cospdfpath) {
        this.cospdfpath = cospdfpath;
    }

    public ArrayList<String> getPagesAddr() {
        // Returns the stored list itself, so a caller's changes to it show up in this document.
        return pagesAddr;
    }

    public void setPagesAddr(ArrayList<String> pagesAddr) {
        // Keeps the caller's list as given, without copying it; only clone makes a separate list.
        this.pagesAddr = pagesAddr;
    }

    public String getBaseurl() {
        return baseurl;
    }

    public void setBaseurl(String baseurl) {
        this.baseurl = baseurl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFileprop() {
        return fileprop;
    }

    public void setFileprop(int fileprop) {
        this.fileprop = fileprop;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPagenum() {
        return pagenum;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPptslide() {
        return pptslide;
    }

    public void setPptslide(int pptslide) {
        this.pptslide = pptslide;
    }

    public int getPptstep() {
        return pptstep;
    }

    public void setPptstep(int pptstep) {
        this.pptstep = pptstep;
    }

    public int getSteptotal() {
        return steptotal;
    }

    public void setSteptotal(int steptotal) {
        this.steptotal = steptotal;
    }

    public boolean isDynamicPPT() {
        return dynamicPPT;
    }

    public void setDynamicPPT(boolean dynamicPPT) {
        this.dynamicPPT = dynamicPPT;
    }

    public boolean isGeneralFile() {
        return generalFile;
    }

    public void setGeneralFile(boolean generalFile) {
        this.generalFile = generalFile;
    }

    public boolean isH5Document() {
        return h5Document;
    }

    public void setH5Document(boolean h5Document) {
        this.h5Document = h5Document;
    }

    public boolean isMedia() {
        return media;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    public boolean isWarmvideo() {
        return warmvideo;
    }

    public void setWarmvideo(boolean warmvideo) {
        this.warmvideo = warmvideo;
    }

    public int getIsContentDocument() {
        return isContentDocument;
    }

    public void setIsContentDocument(int isContentDocument) {
        this.isContentDocument = isContentDocument;
    }

    public String getSourceInstanceId() {
        return sourceInstanceId;
    }

    public void setSourceInstanceId(String sourceInstanceId) {
        this.sourceInstanceId = sourceInstanceId;
    }
}
