/*
 * setRenwu and monthChange change the shared state, which is month (always the first day at
 * midnight) and renwu. They then call refresh, which rebuilds the content description and redraws.
 * onDraw and onTouchEvent divide the view the same way, width into seven columns and height into
 * eight rows, so a tap maps back to the cell that was drawn there. finishOf matches a day of the
 * month shown against the list, and a date at the start of timestr takes precedence over the year,
 * month and day fields.
 */
package com.torroria.myapplication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar of the home tab, drawn in eight equal rows: the title row (left arrow, month,
 * "today", right arrow), the week-day row and six rows of days. Days that have classes (the
 * DayFinish items given to setRenwu) get a dot, today is ringed. Taps go to the onClickListener.
 * Its content description names the month and the marked days.
 */
public class CustomCalendar extends View {
    /**
     * Sunday comes first, so the index equals DAY_OF_WEEK minus one, the column offset used in
     * drawing and tapping.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int ROWS = 8;

    /** The first day of the month shown. */
    public Date month;
    private List<DayFinish> renwu = new ArrayList<>();
    private onClickListener listener;
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface onClickListener {
        void onDayClick(int pos, String date, DayFinish finish);

        void onWeekClick(int pos, String week);

        void onRightRowClick();

        void onLeftRowClick();

        void onTitleClick(String title, Date month);

        void onRiliClick();
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setTextAlign(Paint.Align.CENTER);
        // Converts 14 sp to pixels, so the text follows the user's font scale.
        text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mark.setColor(0xFFFF8A00);
        // The view starts on the current month.
        setMonth(new Date());
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /** Shows the month of date ("yyyy-MM" or "yyyy-MM-dd") with the days of list marked. */
    public void setRenwu(String date, List<DayFinish> list) {
        try {
            // Only the yyyy-MM start is parsed; parse(String) ignores trailing text such as a day.
            // If parsing fails, the month stays as it was but the list is still applied.
            setMonth(new SimpleDateFormat("yyyy-MM", Locale.ROOT).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setRenwu(list);
    }

    /** Marks the days of list (those in the month shown get a dot). */
    public void setRenwu(List<DayFinish> list) {
        // A null list is treated as empty, so finishOf can always iterate.
        renwu = list == null ? new ArrayList<>() : list;
        refresh();
    }

    /** Moves the month shown by delta months. */
    public void monthChange(int delta) {
        Calendar c = calendar();
        // Calendar.add carries across years, so January with delta -1 gives December of the year
        // before.
        c.add(Calendar.MONTH, delta);
        setMonth(c.getTime());
        refresh();
    }

    private void setMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Normalising to the first day at midnight is what lets DAY_OF_WEEK of month serve as the
        // first day's column.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        month = c.getTime();
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(month);
        return c;
    }

    private String title() {
        return new SimpleDateFormat("yyyy年MM月", Locale.ROOT).format(month);
    }

    /** The item of list for day of the month shown, or null. */
    private DayFinish finishOf(int day) {
        Calendar c = calendar();
        for (DayFinish f : renwu) {
            int y = f.getYear(), m = f.getMonth(), d = f.getDay();
            // A timestr that starts with a date takes precedence over the numeric fields. It is
            // split on hyphens and spaces and only the first three parts are used, so a trailing
            // time is ignored.
            if (f.getTimestr() != null && f.getTimestr().matches("\\d{4}-\\d{1,2}-\\d{1,2}.*")) {
                String[] p = f.getTimestr().split("[- ]");
                y = Integer.parseInt(p[0]);
                m = Integer.parseInt(p[1]);
                d = Integer.parseInt(p[2]);
            }
            // Calendar.MONTH is zero-based, while the items hold the month as 1 to 12.
            if (y == c.get(Calendar.YEAR) && m == c.get(Calendar.MONTH) + 1 && d == day) {
                return f;
            }
        }
        return null;
    }

    private void refresh() {
        StringBuilder sb = new StringBuilder(title()).append(':');
        // Months have 28 to 31 days; each day with an item is listed in the description.
        int days = calendar().getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            if (finishOf(d) != null) {
                sb.append(' ').append(d);
            }
        }
        setContentDescription(sb.toString());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / 7f, rh = getHeight() / (float) ROWS;
        // Centres text vertically in a row. ascent is negative, so with ascent -13 and descent 4
        // the baseline is rh/2 + 4.5.
        float base = rh / 2 - (text.descent() + text.ascent()) / 2;
        text.setColor(0xFF333333);
        // Title row: the arrows sit in columns 0 and 6, the month is centred across columns 1 to
        // 5, and "today" sits in column 5. The same columns decide the taps.
        canvas.drawText("<", cw / 2, base, text);
        canvas.drawText(title(), cw * 3.5f, base, text);
        canvas.drawText("今天", cw * 5.5f, base, text);
        canvas.drawText(">", cw * 6.5f, base, text);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cw * (i + 0.5f), rh + base, text);
        }
        Calendar c = calendar();
        // This is the first day's column, with Sunday as 0; a month starting on Wednesday gives 3.
        int offset = c.get(Calendar.DAY_OF_WEEK) - 1;
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == c.get(Calendar.MONTH);
        for (int d = 1; d <= days; d++) {
            int cell = offset + d - 1;
            // Days fill rows 2 to 7. With offset 3, day 10 is cell 12: column 5 at rh * 3, the top
            // of the fourth row.
            float x = cw * (cell % 7 + 0.5f), y = rh * (cell / 7 + 2);
            boolean isToday = thisMonth && today.get(Calendar.DAY_OF_MONTH) == d;
            text.setColor(isToday ? 0xFF2F80ED : 0xFF333333);
            canvas.drawText(String.valueOf(d), x, y + base, text);
            if (finishOf(d) != null) {
                // The dot sits near the bottom of the day's row.
                canvas.drawCircle(x, y + rh * 0.85f, rh * 0.08f, mark);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The DOWN event is consumed so that the matching UP reaches this view.
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP || listener == null) {
            return super.onTouchEvent(event);
        }
        // The clamp keeps a tap on the right edge in column 6.
        int col = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
        int row = (int) (event.getY() / (getHeight() / (float) ROWS));
        if (row == 0) {
            if (col == 0) {
                listener.onLeftRowClick();
            } else if (col == 6) {
                listener.onRightRowClick();
            } else if (col == 5) {
                listener.onRiliClick();
            } else {
                // Columns 1 to 4 of the title row count as the month title.
                listener.onTitleClick(title(), month);
            }
        } else if (row == 1) {
            listener.onWeekClick(col, WEEK[col]);
        } else {
            Calendar c = calendar();
            // Inverts the drawing formula. With offset 3, row 3 and column 5 give 7 + 5 - 3 + 1 =
            // 10.
            int day = (row - 2) * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - 1) + 1;
            // Cells before the first day or after the last are blank, and taps on them are
            // ignored.
            if (day >= 1 && day <= c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                String date = String.format(Locale.ROOT, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day);
                DayFinish finish = finishOf(day);
                if (finish == null) {
                    // A day with no item gets a new DayFinish with "0", so the listener never
                    // receives null.
                    finish = new DayFinish(date, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, day, "0");
                }
                // This writes the yyyy-MM-dd date into the list's own item when its timestr is
                // missing.
                if (finish.getTimestr() == null) {
                    finish.setTimestr(date);
                }
                // pos is the zero-based day index, so day 10 gives 9.
                listener.onDayClick(day - 1, date, finish);
            }
        }
        return true;
    }
}
