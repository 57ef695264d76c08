/*
 * Handles a tap on a day cell of a calendar grid. A day that isPastDate rejects for the displayed
 * month is ignored. Otherwise the day becomes the grid's selection, the grid redraws, and the date
 * is copied into the calendar of the dialog behind the grid's listener, which then applies it.
 * Kinds other than 0 do nothing in onClick.
 */
package app.listeners;

import android.view.View;

import com.dravelio.glasses.home.ai.memory.detail.CalendarGridView;

import listeners.DateSelectedListener;

import java.util.Calendar;

/**
 * kind 0 treats target as a CalendarGridView and position as a day (media3-ui's playback speed
 * option, the other kinds, is in DateOrOptionClickListenerLibraryInternals).
 */
public final class DateOrOptionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * For kind 0, this is the day of the month of the cell that was tapped.
     */
    public final int position;

    public DateOrOptionClickListener(int position, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                CalendarGridView view0 = (CalendarGridView) this.target;
                int day = this.position;
                int year = view0.displayYear;
                int month = view0.displayMonth;
                Calendar calendar = Calendar.getInstance();
                // Calendar.getInstance supplies the current date and time that isPastDate compares
                // against.
                if (!CalendarGridView.isPastDate(year, month, day, calendar)) {
                    view0.selectedYear = view0.displayYear;
                    view0.selectedMonth = view0.displayMonth;
                    view0.selectedDay = day;
                    view0.renderCalendar();
                    DateSelectedListener listener = view0.onDateSelectedListener;
                    if (listener != null) {
                        int year2 = view0.selectedYear;
                        int month2 = view0.selectedMonth;
                        int day2 = view0.selectedDay;
                        // The listener must be a WheelSelectionListener; any other implementation
                        // throws ClassCastException here.
                        Calendar calendar2 = ((WheelSelectionListener) listener).dialog.calendar;
                        // 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH.
                        calendar2.set(1, year2);
                        calendar2.set(2, month2);
                        calendar2.set(5, day2);
                        ((WheelSelectionListener) listener).dialog.applySelection();
                    }
                    return;
                }
                return;
        }
    }
}
