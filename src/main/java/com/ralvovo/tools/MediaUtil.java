package com.ralvovo.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gardavex.room.CHRoomInterface;

/**
 * The media this client started: the streams it injected into the room (media documents) and
 * the audio a web document plays, by the document's file id. Dropping a document's audio stops
 * it; clearing the media removes the injected streams.
 */
public class MediaUtil {
    private static final List<String> mediaUrls = new ArrayList<>();
    private static final Map<String, List<String>> audioUrls = new HashMap<>();

    public static synchronized void addMediaUrl(String url) {
        if (url != null && !mediaUrls.contains(url)) {
            mediaUrls.add(url);
        }
    }

    public static synchronized void removeMediaUrl(String url) {
        mediaUrls.remove(url);
    }

    /** Removes every stream this client injected. */
    public static synchronized void clearMediaUrls() {
        for (String url : mediaUrls) {
            CHRoomInterface.getInstance().removeInjectStreamUrl(url);
        }
        mediaUrls.clear();
    }

    public static synchronized void addAudioUrl(String fileId, String url) {
        List<String> urls = audioUrls.get(fileId);
        if (urls == null) {
            urls = new ArrayList<>();
            audioUrls.put(fileId, urls);
        }
        if (!urls.contains(url)) {
            urls.add(url);
        }
    }

    /** Forgets one audio of a document (its page has stopped it). */
    public static synchronized void removeAudioUrl(String fileId, String url) {
        List<String> urls = audioUrls.get(fileId);
        if (urls != null) {
            urls.remove(url);
        }
    }

    /** Stops every audio a document still plays. */
    public static synchronized void removeAudioUrl(String fileId) {
        List<String> urls = audioUrls.remove(fileId);
        if (urls != null) {
            for (String url : urls) {
                CHRoomInterface.getInstance().stopPlayingMovie(url);
            }
        }
    }
}
