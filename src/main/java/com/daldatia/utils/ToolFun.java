package com.daldatia.utils;

/**
 * Splits the room's composite keys: a video key "peerId:sourceId" and a stream id
 * "peerId:video:sourceId".
 */
public class ToolFun {

    /** "peerId:sourceId" → {peerId, sourceId} */
    public static String[] splitKey(String key) {
        return key.split(":", -1);
    }

    /** "peerId:video:sourceId" → {peerId, "video", sourceId}, or null for any other form */
    public static String[] splitStreamId(String streamId) {
        if (streamId == null) {
            return null;
        }
        String[] parts = streamId.split(":", -1);
        if (parts.length != 3 || !"video".equals(parts[1])) {
            return null;
        }
        return parts;
    }
}
