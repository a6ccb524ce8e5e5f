package com.quabetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small shared helpers: JSON reading, value conversion, time formats, images and text.
 */
public class Tools {

    /** A password: 6 to 16 letters or digits. */
    private static final Pattern PWD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** Chat face tokens [em_0] to [em_9], drawn from the assets gardavex_face/em_N.png. */
    private static final Pattern FACE = Pattern.compile("(\\[em_)\\d{1}(\\])");

    /**
     * The key's value as a String: "" for a null object, a missing key or a JSON null; objects
     * and arrays as their JSON text.
     */
    public static String optString(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key);
    }

    /**
     * A JSONObject from a JSONObject, a Map or a JSON string. Anything else, or text that is not
     * a JSON object, gives an empty JSONObject, so callers can read fields without a null check.
     */
    public static JSONObject objectToJsonObject(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        if (object instanceof Map) {
            return new JSONObject((Map<?, ?>) object);
        }
        if (object instanceof String && !TextUtils.isEmpty((String) object)) {
            try {
                return new JSONObject((String) object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /** String.valueOf for a value, "" for null. */
    public static String objectToString(Object object) {
        return object == null ? "" : String.valueOf(object);
    }

    /** A number, or a numeric string, as an int; anything else 0. */
    public static int objectToInt(Object object) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        if (object instanceof String) {
            try {
                return (int) Double.parseDouble(((String) object).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** true for Boolean true, the text "true" or "1", or a non-zero number. */
    public static boolean isTrue(Object object) {
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        if (object instanceof Number) {
            return ((Number) object).intValue() != 0;
        }
        if (object instanceof String) {
            String s = ((String) object).trim();
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    /**
     * A JSON object text as a map (nested objects as maps, arrays as lists). Null for null, empty
     * or unparseable text.
     */
    public static HashMap<String, Object> stringToHashMap(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return toMap(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            java.util.ArrayList<Object> list = new java.util.ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** "peerId:sourceId" gives "sourceId"; an id without ':' is already a source id. */
    public static String extractSourceId(String id) {
        if (id == null) {
            return "";
        }
        int index = id.lastIndexOf(':');
        return index < 0 ? id : id.substring(index + 1);
    }

    /** The file id of a whiteboard instance id "docModule_<fileid>"; other ids as they are. */
    public static String getFileIdFromInstanceId(String instanceId) {
        if (instanceId == null) {
            return "";
        }
        String prefix = "docModule_";
        return instanceId.startsWith(prefix) ? instanceId.substring(prefix.length()) : instanceId;
    }

    /** A random int from min to max, both included. */
    public static int getRandom(int min, int max) {
        return min + (int) (Math.random() * (max - min + 1));
    }

    /** The distance between the first two fingers of a touch event. */
    public static float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The system language as the app's codes: "ch" for simplified Chinese, "tw" for traditional
     * Chinese (Taiwan, Hong Kong, Macau or the Hant script), otherwise "en".
     */
    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        if (!"zh".equals(locale.getLanguage())) {
            return "en";
        }
        String country = locale.getCountry();
        if ("Hant".equals(locale.getScript()) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
            return "tw";
        }
        return "ch";
    }

    /** Seconds since the epoch as local "HH:mm". */
    public static String getTimeHHmm(long seconds) {
        return format("HH:mm", seconds);
    }

    /** Seconds since the epoch as local "MM-dd HH:mm". */
    public static String getTimeMMddHHmm(long seconds) {
        return format("MM-dd HH:mm", seconds);
    }

    /** Seconds since the epoch as local "yyyy-MM-dd HH:mm". */
    public static String getTimeyyyyMMddHHmm(long seconds) {
        return format("yyyy-MM-dd HH:mm", seconds);
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /** A duration in seconds as "mm:ss" (minutes go past 59: 3725 gives "62:05"). */
    public static String getmmss(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A duration as "HH:mm:ss". Its one caller (the answer timer) passes the elapsed time in
     * milliseconds, so the value is read as milliseconds: 90000 gives "00:01:30".
     */
    public static String secToTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** True for the video file type "mp4" (any case, with or without a leading dot). */
    public static boolean isMp4(String filetype) {
        if (filetype == null) {
            return false;
        }
        String type = filetype.startsWith(".") ? filetype.substring(1) : filetype;
        return "mp4".equalsIgnoreCase(type);
    }

    /** A password: 6 to 16 letters or digits. */
    public static boolean isPwd(String pwd) {
        return pwd != null && PWD.matcher(pwd).matches();
    }

    /** True when a colour is light (perceived brightness above the middle), so dark text or icons suit it. */
    public static boolean isLightColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128;
    }

    /** Puts the cursor after the last character. */
    public static void editTextSelectionEnd(EditText editText) {
        if (editText == null) {
            return;
        }
        CharSequence text = editText.getText();
        editText.setSelection(text == null ? 0 : text.length());
    }

    /**
     * Loads an image url into the view, cropped to fill it with corners rounded by radiusDp
     * (dp). The placeholder shows while loading and for an empty or failing url.
     */
    public static void loadRoundImg(ImageView imageView, String url, int placeholderRes, int radiusDp) {
        if (imageView == null) {
            return;
        }
        int radius = Math.max(1, (int) (radiusDp * imageView.getResources().getDisplayMetrics().density));
        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(radius))
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .fallback(placeholderRes);
        Glide.with(imageView.getContext()).load(TextUtils.isEmpty(url) ? null : url).apply(options).into(imageView);
    }

    /**
     * Chat text with each face token [em_0] to [em_9] shown as its image (the asset
     * gardavex_face/em_N.png, 20 dp square). The token's characters stay under the image.
     */
    public static SpannableStringBuilder getFaceMixed(Context context, String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
        if (content == null) {
            return sb;
        }
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        Matcher m = FACE.matcher(content);
        while (m.find()) {
            String name = m.group().substring(1, m.group().length() - 1);
            try (InputStream in = context.getAssets().open("gardavex_face/" + name + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                drawable.setBounds(0, 0, size, size);
                sb.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), m.start(), m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb;
    }
}
