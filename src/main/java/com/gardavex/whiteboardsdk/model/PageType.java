package com.gardavex.whiteboardsdk.model;

/**
 * Zoom direction of a document page.
 */
public enum PageType {
    enlarge, narrow
}
