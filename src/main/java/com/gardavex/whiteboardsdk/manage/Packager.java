/*
 * Converts between ShareDoc objects and the JSON used in room page messages and in the server's
 * file list. pageSendData wraps the file data from createFileDataJSON with the document's kind
 * flags. pageDoc reads such a message back through fileDoc, and AddCourseware passes each entry of
 * a file list through fileDoc before handing it to the whiteboard kit. Incoming JSON may omit
 * keys: fileDoc falls back to defaults or derives the kind flags from the file type, so partial
 * file data still yields a usable document.
 */
package com.gardavex.whiteboardsdk.manage;

import android.text.TextUtils;

import com.gardavex.whiteboardsdk.model.ShareDoc;
import com.gardavex.whiteboardsdk.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns documents into the JSON of the room's messages and back.
 * <p>
 * A page message (ShowPage, ExtendShowPage, DocumentChange) is
 * {"sourceInstanceId", "isGeneralFile", "isMedia", "isDynamicPPT", "isH5Document", "action",
 * "mediaType", "filedata": {file data}}; the file data has the keys of the server's file list
 * ("fileid", "filename", "filetype", "swfpath", "pagenum", ...) plus the shown page "currpage"
 * and the PPT slide and step.
 */
public class Packager {

    /** The page message of a document as it is shown now. */
    public static JSONObject pageSendData(ShareDoc doc) {
        JSONObject json = new JSONObject();
        try {
            json.put("sourceInstanceId", doc.getSourceInstanceId());
            json.put("isGeneralFile", doc.isGeneralFile());
            json.put("isMedia", doc.isMedia());
            json.put("isDynamicPPT", doc.isDynamicPPT());
            json.put("isH5Document", doc.isH5Document());
            json.put("action", doc.isDynamicPPT() || doc.isH5Document() ? "" : "show");
            // A media document is "video" only when its file type is one that ShareDoc.isVideo
            // lists, and "audio" otherwise; for example, media typed "mp3" gives "audio".
            // Non-media documents get an empty string.
            json.put("mediaType", doc.isMedia() ? (doc.isVideo() ? "video" : "audio") : "");
            json.put("filedata", createFileDataJSON(doc));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After a JSONException, the object returned holds only the keys put before it.
        return json;
    }

    /** The document of a page message; null without "filedata". */
    public static ShareDoc pageDoc(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject filedata = json.optJSONObject("filedata");
        if (filedata == null) {
            return null;
        }
        // fileDoc fills in everything from the file data first. The top-level flags below then
        // replace the flags taken from filedata, but each one only when its key is present in the
        // message.
        ShareDoc doc = fileDoc(filedata);
        String instanceId = Tools.optString(json, "sourceInstanceId");
        // A missing or empty sourceInstanceId is treated as the default board.
        doc.setSourceInstanceId(TextUtils.isEmpty(instanceId) ? "default" : instanceId);
        if (json.has("isGeneralFile")) {
            doc.setGeneralFile(Tools.isTrue(json.opt("isGeneralFile")));
        }
        if (json.has("isMedia")) {
            doc.setMedia(Tools.isTrue(json.opt("isMedia")));
        }
        if (json.has("isDynamicPPT")) {
            doc.setDynamicPPT(Tools.isTrue(json.opt("isDynamicPPT")));
        }
        if (json.has("isH5Document")) {
            doc.setH5Document(Tools.isTrue(json.opt("isH5Document")));
        }
        return doc;
    }

    /** The file data of a document (the "filedata" of its page message). */
    public static JSONObject createFileDataJSON(ShareDoc doc) {
        JSONObject json = new JSONObject();
        try {
            json.put("fileid", doc.getFileid());
            json.put("filename", doc.getFilename());
            json.put("filetype", doc.getFiletype());
            json.put("swfpath", doc.getSwfpath());
            json.put("cospdfpath", doc.getCospdfpath());
            json.put("downloadpath", doc.getDownloadpath());
            json.put("baseurl", doc.getBaseurl());
            // Without page addresses the key is left out, and fileDoc then leaves the list null on
            // the other side.
            if (doc.getPagesAddr() != null) {
                json.put("pagesAddr", new JSONArray(doc.getPagesAddr()));
            }
            json.put("size", doc.getSize());
            json.put("status", doc.getStatus());
            json.put("fileprop", doc.getFileprop());
            json.put("type", doc.getType());
            json.put("isContentDocument", doc.getIsContentDocument());
            // The PPT flag is written under "dynamicppt", the key fileDoc reads back, while the
            // top-level message uses "isDynamicPPT".
            json.put("dynamicppt", doc.isDynamicPPT());
            json.put("isH5Document", doc.isH5Document());
            json.put("isMedia", doc.isMedia());
            json.put("isGeneralFile", doc.isGeneralFile());
            json.put("isWarmvideo", doc.isWarmvideo());
            json.put("pagenum", doc.getPagenum());
            json.put("currpage", doc.getCurrentPage());
            json.put("pptslide", doc.getPptslide());
            json.put("pptstep", doc.getPptstep());
            json.put("steptotal", doc.getSteptotal());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in pageSendData, a JSONException leaves only the keys put so far.
        return json;
    }

    /**
     * Registers the room's file list (the "roomfile" array of getroomfile) with the kit.
     */
    public static void AddCourseware(Object object) {
        // Anything but a JSONArray, including null, is ignored and nothing is registered.
        if (!(object instanceof JSONArray)) {
            return;
        }
        JSONArray files = (JSONArray) object;
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            // Entries that are not objects, or that lack a non-empty fileid, are skipped; the rest
            // are added in list order.
            if (file != null && !TextUtils.isEmpty(Tools.optString(file, "fileid"))) {
                GardaVexWhiteBoardKit.getInstance().addDocList(fileDoc(file));
            }
        }
    }

    /** A document from file data (a file of the server's list or the "filedata" of a message). */
    private static ShareDoc fileDoc(JSONObject file) {
        ShareDoc doc = new ShareDoc();
        doc.setFileid(Tools.optString(file, "fileid"));
        doc.setFilename(Tools.optString(file, "filename"));
        doc.setFiletype(Tools.optString(file, "filetype"));
        doc.setSwfpath(Tools.optString(file, "swfpath"));
        doc.setCospdfpath(Tools.optString(file, "cospdfpath"));
        doc.setDownloadpath(Tools.optString(file, "downloadpath"));
        doc.setBaseurl(Tools.optString(file, "baseurl"));
        JSONArray pages = file.optJSONArray("pagesAddr");
        if (pages != null) {
            ArrayList<String> addrs = new ArrayList<>();
            for (int i = 0; i < pages.length(); i++) {
                addrs.add(pages.optString(i));
            }
            doc.setPagesAddr(addrs);
        }
        doc.setSize(file.optLong("size"));
        doc.setStatus(file.optInt("status"));
        doc.setFileprop(file.optInt("fileprop"));
        doc.setType(file.optInt("type"));
        doc.setIsContentDocument(file.optInt("isContentDocument"));
        doc.setDynamicPPT(Tools.isTrue(file.opt("dynamicppt")));
        doc.setH5Document(Tools.isTrue(file.opt("isH5Document")));
        doc.setWarmvideo(Tools.isTrue(file.opt("isWarmvideo")));
        // Without an isMedia key the file type decides, ignoring case: filetype "MP4" becomes
        // "mp4" and counts as media.
        doc.setMedia(file.has("isMedia") ? Tools.isTrue(file.opt("isMedia")) : isMediaType(doc.getFiletype()));
        // Without an isGeneralFile key, a document is general only when it is not a dynamic PPT,
        // not a web document and not media; for example, a "pdf" file with no flags is general.
        doc.setGeneralFile(file.has("isGeneralFile") ? Tools.isTrue(file.opt("isGeneralFile"))
                : !doc.isDynamicPPT() && !doc.isH5Document() && !doc.isMedia());
        // Missing keys default to 1 page, page 1 and slide 1, and to step 0 with a step total of
        // 0.
        doc.setPagenum(file.optInt("pagenum", 1));
        doc.setCurrentPage(file.optInt("currpage", 1));
        doc.setPptslide(file.optInt("pptslide", 1));
        doc.setPptstep(file.optInt("pptstep", 0));
        doc.setSteptotal(file.optInt("steptotal", 0));
        return doc;
    }

    /**
     * File types taken as audio or video, ignoring case; a null type is not media. The video
     * entries match those of ShareDoc.isVideo, so a document found to be media here is then
     * reported as video or audio consistently.
     */
    private static boolean isMediaType(String filetype) {
        if (filetype == null) {
            return false;
        }
        switch (filetype.toLowerCase()) {
            case "mp3":
            case "wav":
            case "aac":
            case "m4a":
            case "ogg":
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
}
