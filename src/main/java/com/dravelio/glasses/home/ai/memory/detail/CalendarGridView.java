/*
 * Renders a seven-column month calendar: a weekday header row, blank cells up to the first
 * weekday, then one clickable cell per day styled as selected, past, today or normal. The
 * constructor sets both the selected and the displayed month to today and renders at once.
 * goToNextMonth and goToPreviousMonth shift displayYear and displayMonth, re-render the whole
 * grid, then tell the month listener's dialog whether the shown month differs from the current
 * one. Going back stops at the current month, so earlier months cannot be displayed through these
 * methods. Day clicks are handled by DateOrOptionClickListener, which receives the day number and
 * this view.
 */
package com.dravelio.glasses.home.ai.memory.detail;

import androidx.core.content.ContextCompat;

import app.listeners.DateOrOptionClickListener;
import listeners.DateSelectedListener;
import listeners.MonthChangedListener;
import app.listeners.WheelSelectionListener;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.TextView;

import com.dravelio.glasses.R;

import java.util.Calendar;

public class CalendarGridView extends GridLayout {

    /**
     * Order must follow Calendar.DAY_OF_WEEK starting at Sunday, because the blank-cell count
     * firstDayOfWeek - 1 assumes Sunday is column 0.
     */
    public static final String[] WEEK_DAY_NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public int displayYear;
    /**
     * Holds Calendar.MONTH values, which are zero-based: January is 0 and December is 11.
     */
    public int displayMonth;
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public DateSelectedListener onDateSelectedListener;
    public MonthChangedListener onMonthChangedListener;


    public CalendarGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Seven columns make each grid row one week, with children placed in the order they are
        // added.
        setColumnCount(7);
        setUseDefaultMargins(false);
        setAlignmentMode(GridLayout.ALIGN_BOUNDS);

        // 初始化当前月份
        Calendar calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        displayYear = selectedYear;
        displayMonth = selectedMonth;

        renderCalendar();
    }

    /**
     * 渲染日历
     */
    public final void renderCalendar() {
        // Clears the previous month's cells, so each render rebuilds the grid instead of appending
        // to it.
        removeAllViews();

        // Add weekday headers
        for (int i = 0; i < 7; i++) {
            TextView weekDayHeader = new TextView(getContext());
            weekDayHeader.setText(WEEK_DAY_NAMES[i]);
            weekDayHeader.setTextColor(ContextCompat.getColor(getContext(), R.color.pickup_icon_light));
            weekDayHeader.setTextSize(12);
            weekDayHeader.setGravity(android.view.Gravity.CENTER);
            LayoutParams params = new LayoutParams();
            // Zero width with the column weight 1f below splits the row into seven equal columns.
            params.width = 0;
            params.height = dpToPx(32);
            params.columnSpec = GridLayout.spec(i, 1f);
            params.setMargins(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
            weekDayHeader.setLayoutParams(params);
            addView(weekDayHeader);
        }

        // Get first day of month and number of days
        Calendar calendar = Calendar.getInstance();
        calendar.set(displayYear, displayMonth, 1);
        int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); // 1 = Sunday, 7 = Saturday
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Add empty cells for days before the first day of month
        int firstDayOffset = firstDayOfWeek - 1;
        for (int i = 0; i < firstDayOffset; i++) {
            TextView emptyView = new TextView(getContext());
            emptyView.setText("");
            android.widget.GridLayout.LayoutParams params = new android.widget.GridLayout.LayoutParams();
            params.width = 0;
            params.height = dpToPx(40);
            params.columnSpec = GridLayout.spec(i, 1f);
            params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            emptyView.setLayoutParams(params);
            addView(emptyView);
        }

        // Get today's date for comparison
        Calendar today = Calendar.getInstance();
        // Needed so that today's highlight applies only when the displayed year and month match
        // the device's current ones.
        boolean isCurrentMonth = (displayYear == today.get(Calendar.YEAR) && displayMonth == today.get(Calendar.MONTH));

        // Add date cells
        for (int day = 1; day <= daysInMonth; day++) {
            TextView dateCell = new TextView(getContext());
            dateCell.setText(String.valueOf(day));
            dateCell.setGravity(android.view.Gravity.CENTER);
            dateCell.setClickable(true);
            dateCell.setFocusable(true);

            // Check if this is today
            boolean isToday = isCurrentMonth && (day == today.get(Calendar.DAY_OF_MONTH));

            // Check if this date is in the past
            boolean isPastDate = isPastDate(displayYear, displayMonth, day, today);

            // Check if this date is selected
            boolean isSelected = (displayYear == selectedYear && displayMonth == selectedMonth && day == selectedDay);

            // Set style based on date type (priority: selected > past > today > normal)
            if (isSelected) {
                // Selected date (highest priority)
                dateCell.setBackgroundResource(R.drawable.bg_calendar_date_selected);
                dateCell.setTextColor(ContextCompat.getColor(getContext(), R.color.pickup_icon_normal));
                dateCell.setTextSize(16);
                dateCell.setEnabled(true);
            } else if (isPastDate) {
                // Past date (second highest priority)
                dateCell.setBackgroundColor(0x00000000);
                dateCell.setTextColor(ContextCompat.getColor(getContext(), R.color.pickup_icon_light));
                dateCell.setTextSize(14);
                // A disabled view does not run its click listener, so past dates cannot be picked
                // unless they are the selected date, which stays enabled.
                dateCell.setEnabled(false);
            } else if (isToday) {
                // Today (medium priority)
                dateCell.setBackgroundColor(0x00000000);
                dateCell.setTextColor(ContextCompat.getColor(getContext(), R.color.pickup_icon_checked));
                dateCell.setTextSize(14);
                dateCell.setEnabled(true);
            } else {
                // Normal future date (lowest priority)
                dateCell.setBackgroundColor(0x00000000);
                dateCell.setTextColor(ContextCompat.getColor(getContext(), R.color.pickup_icon_normal));
                dateCell.setTextSize(14);
                dateCell.setEnabled(true);
            }

            // Set click listener
            dateCell.setOnClickListener(new DateOrOptionClickListener(day, 0, this));

            // Example: with offset 3, day 5 gives (3 + 5 - 1) % 7 = 0, so it wraps to Sunday at
            // the start of the second week row.
            int column = (firstDayOffset + day - 1) % 7;
            android.widget.GridLayout.LayoutParams params = new android.widget.GridLayout.LayoutParams();
            params.width = 0;
            params.height = dpToPx(40);
            params.columnSpec = GridLayout.spec(column, 1f);
            params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
            dateCell.setLayoutParams(params);

            addView(dateCell);
        }
    }

    /**
     * Check if the given date is before today (past date).
     */
    public static boolean isPastDate(int year, int month, int day, Calendar today) {
        // Compares year, then zero-based month, then day against today: same year and month with
        // day 3 against today's 10 is past, while today's own day is not.
        return year < today.get(Calendar.YEAR)
                || (year <= today.get(Calendar.YEAR) && (month < today.get(Calendar.MONTH)
                || (month <= today.get(Calendar.MONTH) && day < today.get(Calendar.DAY_OF_MONTH))));
    }

    /**
     * Convert dp to pixel.
     */
    public final int dpToPx(int dp) {
        // Scales by screen density and rounds: 32 dp at density 1.5 gives 48 px, and 40 dp at
        // density 2.0 gives 80 px.
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    public final void goToNextMonth() {
        Calendar calendar = Calendar.getInstance();
        // Setting day 1 before adding a month keeps Calendar from spilling a long day into a later
        // month; adding one to December (11) rolls over to January (0) of the next year.
        calendar.set(displayYear, displayMonth, 1);
        calendar.add(Calendar.MONTH, 1);
        displayYear = calendar.get(Calendar.YEAR);
        displayMonth = calendar.get(Calendar.MONTH);
        renderCalendar();
        if (onMonthChangedListener != null) {
            // The listener must be a WheelSelectionListener or this cast throws; true here means
            // the dialog is told a month other than the current one is shown.
            boolean showCurrentMonthButton = isDisplayingOtherMonth();
            ((WheelSelectionListener) onMonthChangedListener).dialog.updateDateNavigation(showCurrentMonthButton);
        }
    }

    public final boolean goToPreviousMonth() {
        // Already showing the current month, so there is no earlier month to go to and false
        // reports that nothing changed.
        if (!isDisplayingOtherMonth()) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(displayYear, displayMonth, 1);
        calendar.add(Calendar.MONTH, -1);
        Calendar today = Calendar.getInstance();
        // Also refuses any target month before the current one, so an earlier display month is
        // never reached by stepping back.
        if (calendar.get(Calendar.YEAR) < today.get(Calendar.YEAR)
                || (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) < today.get(Calendar.MONTH))) {
            return false;
        }
        displayYear = calendar.get(Calendar.YEAR);
        displayMonth = calendar.get(Calendar.MONTH);
        renderCalendar();
        if (onMonthChangedListener != null) {
            boolean showCurrentMonthButton = isDisplayingOtherMonth();
            ((WheelSelectionListener) onMonthChangedListener).dialog.updateDateNavigation(showCurrentMonthButton);
        }
        // True only when the display moved back one month and was re-rendered.
        return true;
    }

    public int getDisplayYear() {
        return displayYear;
    }

    /**
     * Returns whether the displayed month is different from the current month.
     */
    public final boolean isDisplayingOtherMonth() {
        // Compares against the clock at call time rather than a stored date, so the answer changes
        // when the current month rolls over.
        Calendar now = Calendar.getInstance();
        return displayYear != now.get(Calendar.YEAR) || displayMonth != now.get(Calendar.MONTH);
    }

    public int getDisplayMonth() {
        return displayMonth;
    }

    public void setOnDateSelectedListener(DateSelectedListener listener) {
        this.onDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(MonthChangedListener listener) {
        this.onMonthChangedListener = listener;
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getSelectedDay() {
        return selectedDay;
    }
}
