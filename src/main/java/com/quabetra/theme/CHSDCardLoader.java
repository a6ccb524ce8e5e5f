/*
 * Skin loader that resolves a skin name to a file in the app's skins directory and reports its own
 * strategy type.
 */
package com.quabetra.theme;

import android.content.Context;

import skin.support.load.SkinSDCardLoader;

public class CHSDCardLoader extends SkinSDCardLoader {
    //拓展的皮肤加载策略，增加从SD卡加载
    public static final int SKIN_LOADER_STRATEGY_SDCARD = Integer.MAX_VALUE;

    @Override
    protected String getSkinPath(Context context, String skinName) {
        return CHThemeUtils.getSkinFile(skinName).getAbsolutePath();
    }

    @Override
    public int getType() {
        return SKIN_LOADER_STRATEGY_SDCARD;
    }
}
