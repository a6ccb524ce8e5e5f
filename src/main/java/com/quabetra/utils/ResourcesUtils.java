/*
 * Looks up string resources, optionally swapping each one for a variant whose R.string field name
 * carries the meeting_ prefix. The mode is a static flag shared by all callers; failures are
 * logged and yield an empty string.
 */
package com.quabetra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.quabetra.R;

import java.lang.reflect.Field;

public class ResourcesUtils {

    public static final int YS_RESOURCES_TYPE_DEFAULT = 0;
    public static final int YS_RESOURCES_TYPE_MEETING = 1;

    private static int mResourcesType = 0;

    public static void setResourcesType(int type) {
        mResourcesType = type;
    }

    public static String getStrings(Context context, int resId) {
        return getStrings(context, resId, R.string.class);
    }

    public static String getStrings(Context context, int resId, Class<?> c) {
        try {
            // The default mode reads the resource directly, with no reflection.
            if (0 == mResourcesType) {
                return context.getResources().getString(resId);
            }
            // Maps the id back to its entry name, e.g. title becomes meeting_title, then falls
            // back to the plain name if no prefixed field exists.
            String resourcesId = context.getResources().getResourceEntryName(resId);
            String type = "";
            if (1 == mResourcesType) {
                type = "meeting_";
            }
            String id_str = type + resourcesId;
            int resultStringId = getStringId(id_str, c);
            if (-1 == resultStringId) {
                resultStringId = getStringId(resourcesId, c);
            }
            return context.getString(resultStringId);
        } catch (Resources.NotFoundException e) {
            Log.e("getStrings", "Resources.NotFoundException: ");
        } catch (Exception e) {
            Log.e("getStrings", e.getMessage());
        }
        return "";
    }

    private static int getStringId(String name, Class<?> c) {
        try {
            Field field = c.getDeclaredField(name);
            // The field is static, so the object argument is ignored; any reflection failure
            // returns -1.
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
