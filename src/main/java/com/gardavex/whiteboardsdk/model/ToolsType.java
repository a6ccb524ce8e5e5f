package com.gardavex.whiteboardsdk.model;

/**
 * Drawing tools of the paint pad. "defaule" is the plain pointer (no drawing).
 */
public enum ToolsType {
    defaule, markerPen, nitePen, line, arrowLine, rectangle_hollow, rectangle_solid, circle_hollow, circle_solid,
    eraser, text, select
}
