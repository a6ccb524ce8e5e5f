package com.gardavex.whiteboardsdk.model;

/**
 * Kinds of analytics events about courseware.
 */
public enum EventType {
    courseware_line, courseware_load, courseware_page
}
