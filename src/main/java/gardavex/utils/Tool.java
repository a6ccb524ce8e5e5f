/*
 * Static helpers that turn a parameter map into an "&"-joined string or into RequestParams, and
 * that judge from the screen's physical diagonal whether a device counts as a tablet.
 */
package gardavex.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class Tool {

    /**
     * Joins entries as key=value pairs in the map's iteration order, with no URL encoding; an
     * empty map gives "". A null value becomes "null".
     */
    public static String mapToString(Map<String, Object> parmsMap) {
        String body = "";
        boolean flag = true;
        for (String key : parmsMap.keySet()) {
            if (flag)
                flag = false;
            else
                body += "&";
            // For {a=1, b=2} iterated in that order, the result is "a=1&b=2".
            body += key + "=" + parmsMap.get(key);
        }
        return body;
    }

    public static RequestParams getParam(Map<String, Object> param) {
        RequestParams params = new RequestParams();
        for (String key : param.keySet()) {
            params.put(key, param.get(key));
        }
        return params;
    }

    /**
     * A null context returns false.
     */
    public static boolean isPad(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        boolean ret = false;
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            float screenWidth = display.getWidth();
            float screenHeight = display.getHeight();
            display.getMetrics(dm);
            // The diagonal in inches is sqrt((widthPx/xdpi)² + (heightPx/ydpi)²). For 1200x1920 at
            // 240 dpi that is sqrt(25 + 64) ≈ 9.4, which is at least 7, so the result is true.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            ret = Math.sqrt(x + y) >= 7;
        }
        return ret;
    }
}
