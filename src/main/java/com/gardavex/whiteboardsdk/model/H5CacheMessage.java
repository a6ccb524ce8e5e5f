package com.gardavex.whiteboardsdk.model;

/**
 * A message for a web document, kept until its page has loaded.
 */
public class H5CacheMessage {
    private final String name;
    private final String content;

    public H5CacheMessage(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
