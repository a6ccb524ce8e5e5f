// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library.
package com.luck.picture.lib.broadcast;

public final class BroadcastAction {
    public static final String ACTION_DELETE_PREVIEW_POSITION = "com.luck.picture.lib.action.delete_preview_position";
}
