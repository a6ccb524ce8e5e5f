/*
 * Static helpers for classroom views. They parse a chronometer's shown time, measure a view's
 * natural size, set one compound drawable on a TextView, tint images and dim the activity window
 * behind popups. They also draw part of a text as a rounded tag through the private TagSpan, which
 * sizes and paints that range with its own copy of the paint.
 */
package com.ralvovo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * View helpers of the classroom screens.
 */
public class ViewUtils {

    /** Seconds shown by a chronometer ("mm:ss" or "h:mm:ss"). */
    public static int getChronometerSeconds(Chronometer chronometer) {
        // Each colon-separated part is a base-60 digit, most significant first: "1:02:03" gives
        // (1*60+2)*60+3 = 3723 and "05:30" gives 330. A part that is not a whole number makes
        // parseInt throw NumberFormatException.
        String[] parts = chronometer.getText().toString().trim().split(":");
        int seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    /** {width, height} the view wants when measured without limits. */
    public static int[] getViewSize(View view) {
        // UNSPECIFIED on both axes lets the view take its content size whatever its layout params
        // say; this measure replaces its previous measured size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** Puts a drawable beside the text: 0 left, 1 top, 2 right, 3 bottom. */
    public static void setDrawable(Context context, TextView textView, int direction, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            // setCompoundDrawables uses the bounds as given, so they are set here to the
            // drawable's own size; a missing resource leaves that side empty.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        setCompound(textView, direction, drawable);
    }

    /** Same, with the drawable size x size pixels. */
    public static void setDrawable(Context context, TextView textView, int direction, int resId, int size) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size);
        }
        setCompound(textView, direction, drawable);
    }

    private static void setCompound(TextView textView, int direction, Drawable drawable) {
        // direction must be 0 to 3 or this throws ArrayIndexOutOfBoundsException; the other three
        // sides are passed null, so any drawable set on them before is removed.
        Drawable[] d = new Drawable[4];
        d[direction] = drawable;
        textView.setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    public static void setImageTint(ImageView imageView, int color) {
        imageView.setImageTintList(ColorStateList.valueOf(color));
    }

    public static void setImageTint(Context context, ImageView imageView, int color) {
        setImageTint(imageView, color);
    }

    /** Dims the activity behind a popup (alpha 1 undims it). */
    public static void setPopAlpha(Context context, float alpha) {
        // Only an activity has a window to dim; any other context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Sets the text with the characters start..end shown as a tag: textColor on a rounded bgColor
     * box of corner radius, in textSize pixels.
     */
    public static void setTextViewTag(TextView textView, String text, int start, int end, int textColor,
                                      int bgColor, int textSize, int radius) {
        SpannableString span = new SpannableString(text);
        // start and end must lie within the text; EXCLUSIVE_EXCLUSIVE keeps the tag from growing
        // over characters inserted at its edges.
        span.setSpan(new TagSpan(textColor, bgColor, textSize, radius), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    private static class TagSpan extends ReplacementSpan {
        private final int textColor;
        private final int bgColor;
        private final int textSize;
        private final int radius;

        TagSpan(int textColor, int bgColor, int textSize, int radius) {
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.textSize = textSize;
            this.radius = radius;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // A copy, so changing size and colour leaves the line's shared paint untouched; fm is
            // not changed, so the line keeps the height of the surrounding text.
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            // The width is the range measured at textSize plus radius on each side: 40 px of text
            // with radius 6 takes 52 px.
            return (int) p.measureText(text, start, end) + 2 * radius;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            Paint p = new Paint(paint);
            p.setTextSize(textSize);
            float width = p.measureText(text, start, end) + 2 * radius;
            p.setColor(bgColor);
            // The box fills the line from top to bottom and has the same width getSize reported,
            // so the next characters start right after it.
            canvas.drawRoundRect(new RectF(x, top, x + width, bottom), radius, radius, p);
            p.setColor(textColor);
            // The text starts radius pixels in, which centres it in the box, and sits on the
            // line's own baseline y.
            canvas.drawText(text, start, end, x + radius, y, p);
        }
    }
}
