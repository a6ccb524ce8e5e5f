package com.gardavex.whiteboardsdk;

/**
 * Settings of the whiteboard SDK.
 */
public class Config {
    /** The pen colour palette (24 colours): the colour picker's swatches and users' primaryColor. */
    public static String[] mColor = {
            "#000000", "#FFFFFF", "#FF0000", "#FF7F00", "#FFD400", "#7FD000",
            "#00A651", "#00B4B4", "#0080FF", "#0030C0", "#7030A0", "#E0208C",
            "#808080", "#C0C0C0", "#8B0000", "#A0522D", "#B8860B", "#556B2F",
            "#006400", "#008080", "#1E90FF", "#000080", "#4B0082", "#FF69B4"};
}
