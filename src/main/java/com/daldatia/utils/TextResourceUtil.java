package com.daldatia.utils;

import android.content.Context;

import com.daldatia.R;
import com.quabetra.utils.ResourcesUtils;

/**
 * get string resource tools
 */
public class TextResourceUtil {


    /**
     * Gets the string resource
     *
     * @param context activity or fragment
     * @param id      id of the resource
     * @return the string of resource
     */
    public static String getStrings(Context context, int id) {

        // Resolves the id through ResourcesUtils against this SDK's own R.string class.
        return ResourcesUtils.getStrings(context, id, R.string.class);
    }
}
