// Stand-in for the month view com.haibin.calendarview.CalendarView (no registry serves it).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A month grid in range-select mode: the first tap starts a range and the next one ends it. */
public class CalendarView extends View {

    /**
     * This stub sets no date limits or range-size limits and never calls the two out-of-range
     * methods, unlike the library, which calls them when a tap falls outside its limits.
     */
    public interface OnCalendarRangeSelectListener {
        void onCalendarSelectOutOfRange(Calendar calendar);

        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final String WEEK = "SMTWTFS";

    private final java.util.Calendar today = java.util.Calendar.getInstance();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float headerHeight;
    private final float rowHeight;
    private int shownYear;
    private int shownMonth;
    private int start;
    private int end;
    private OnCalendarRangeSelectListener rangeListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs is passed only to View; the library's styling attributes are not read here.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = 28 * density;
        rowHeight = 40 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        shownYear = getCurYear();
        shownMonth = getCurMonth();
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public int getCurYear() {
        return today.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return today.get(java.util.Calendar.MONTH) + 1;
    }

    public void scrollToCurrent() {
        showMonth(getCurYear(), getCurMonth());
    }

    /**
     * The month changes at once without animation. Only these scroll methods change the month
     * here, unlike the library, which also changes it on a horizontal swipe.
     */
    public void scrollToPre() {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1);
    }

    public void scrollToNext() {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1);
    }

    private void showMonth(int year, int month) {
        if (year == shownYear && month == shownMonth) return;
        shownYear = year;
        shownMonth = month;
        invalidate();
        if (monthListener != null) monthListener.onMonthChange(year, month);
    }

    /** Weekday column (0 = Sunday) of the first day of the shown month. */
    private int firstColumn() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
    }

    private int daysInMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        return c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private int key(int day) {
        return shownYear * 10000 + shownMonth * 100 + day;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (headerHeight + 6 * rowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / 7f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(Color.GRAY);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(String.valueOf(WEEK.charAt(i)), cell * (i + 0.5f), headerHeight / 2 + baseline, paint);
        }
        int first = firstColumn();
        int todayKey = getCurYear() * 10000 + getCurMonth() * 100 + today.get(java.util.Calendar.DAY_OF_MONTH);
        int last = end == 0 ? start : end;
        for (int day = 1; day <= daysInMonth(); day++) {
            int pos = first + day - 1;
            float cx = cell * (pos % 7 + 0.5f);
            float cy = headerHeight + rowHeight * (pos / 7 + 0.5f);
            int k = key(day);
            boolean edge = k == start || k == last;
            if (start != 0 && k >= start && k <= last) {
                paint.setColor(edge ? Color.parseColor("#FF4B00") : Color.parseColor("#FFD8C7"));
                canvas.drawCircle(cx, cy, Math.min(cell, rowHeight) * 0.42f, paint);
            }
            paint.setTypeface(k == todayKey ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setColor(edge && start != 0 ? Color.WHITE : k == todayKey ? Color.parseColor("#FF4B00") : Color.BLACK);
            canvas.drawText(String.valueOf(day), cx, cy + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int col = (int) (event.getX() / (getWidth() / 7f));
            int row = (int) ((event.getY() - headerHeight) / rowHeight);
            int day = row * 7 + col - firstColumn() + 1;
            if (event.getY() >= headerHeight && col >= 0 && col < 7 && day >= 1 && day <= daysInMonth()) {
                selectDay(day);
            }
        }
        return true;
    }

    private void selectDay(int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(shownYear);
        calendar.setMonth(shownMonth);
        calendar.setDay(day);
        int k = key(day);
        boolean isEnd = start != 0 && end == 0 && k >= start;
        if (isEnd) {
            end = k;
        } else {
            start = k;
            end = 0;
        }
        invalidate();
        if (rangeListener != null) rangeListener.onCalendarRangeSelect(calendar, isEnd);
    }
}
