/*
 * Stand-in for the skin.support skin library (not the real library): colours and drawables from
 * the loaded skin by the app resource's type and name, else from the app's own resources.
 */
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import skin.support.SkinCompatManager;

public class SkinCompatResources {

    public static int getColor(Context context, int resId) {
        int skinId = skinId(context, resId);
        if (skinId != 0) {
            return SkinCompatManager.getInstance().getSkinResources().getColor(skinId, null);
        }
        return ContextCompat.getColor(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        int skinId = skinId(context, resId);
        if (skinId != 0) {
            return SkinCompatManager.getInstance().getSkinResources().getColorStateList(skinId, null);
        }
        return AppCompatResources.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        int skinId = skinId(context, resId);
        if (skinId != 0) {
            return SkinCompatManager.getInstance().getSkinResources().getDrawable(skinId, null);
        }
        return AppCompatResources.getDrawable(context, resId);
    }

    /** The id of the same-named entry in the loaded skin, 0 when none is loaded or it lacks one. */
    private static int skinId(Context context, int resId) {
        SkinCompatManager manager = SkinCompatManager.init(context);
        Resources skin = manager.getSkinResources();
        if (skin == null || resId == 0) {
            return 0;
        }
        try {
            Resources app = context.getResources();
            return skin.getIdentifier(app.getResourceEntryName(resId), app.getResourceTypeName(resId),
                    manager.getSkinPackageName());
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }
}
