package com.ralvovo.tools;

/**
 * Which kind of window shows a document: audio and video files get media windows, everything
 * else a whiteboard window.
 */
public class DocumentUtil {
    public enum DOCUMENT_TYPE {
        WHITEBOARD, MP4, MP3
    }

    public static DOCUMENT_TYPE documentType(String filetype) {
        if (filetype == null) {
            return DOCUMENT_TYPE.WHITEBOARD;
        }
        switch (filetype.toLowerCase()) {
            case "mp4":
            case "webm":
            case "mov":
            case "avi":
            case "flv":
            case "mkv":
            case "3gp":
                return DOCUMENT_TYPE.MP4;
            case "mp3":
            case "wav":
            case "aac":
            case "m4a":
            case "ogg":
                return DOCUMENT_TYPE.MP3;
            default:
                return DOCUMENT_TYPE.WHITEBOARD;
        }
    }

    public static boolean isWhiteboard(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.WHITEBOARD;
    }

    public static boolean isMp4(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.MP4;
    }

    public static boolean isMp3(DOCUMENT_TYPE type) {
        return type == DOCUMENT_TYPE.MP3;
    }

    /**
     * The window instance id of a deleted window message: "CreateMoreWB_&lt;instanceId&gt;" gives
     * the instance id.
     */
    public static String getInstanceIdFromDelMsgId(String msgId) {
        if (msgId == null) {
            return null;
        }
        int i = msgId.indexOf('_');
        return i < 0 ? msgId : msgId.substring(i + 1);
    }
}
