/*
 * Shows the days of one month in a wheel and starts on today's date. The day list is rebuilt from
 * the stored year and month whenever either one changes, and lists of the same length are shared
 * by all instances through a static cache.
 */
package com.dravelio.base.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dravelio.base.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;


public class WheelDayPicker extends WheelPicker {

    // Day lists shared between pickers, keyed by the number of days in the month
    public static final HashMap<Integer, List<Integer>> dayListCache = new HashMap<>();

    /**
     * The one Calendar is reused for every month calculation; updateDays moves its date, so after
     * construction it no longer holds today.
     */
    public final Calendar calendar;

    public int year;
    public int month;
    /**
     * Holds only the last value set here, not the wheel's live position.
     */
    public int selectedDay;

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        updateDays();

        selectedDay = currentDay;
        // The list starts at 1, so the position is the day minus one: day 15 is index 14.
        setSelectedItemPosition(currentDay - 1);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getCurrentDay() {
        // Reads the value at the wheel's current position, so it follows scrolling, unlike
        // getSelectedDay.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public final void updateDays() {
        // Day 1 first, so a day past the end of the target month cannot roll it into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        // For example, February 2024 gives 29 and April gives 30.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<Integer> days = dayListCache.get(maxDays);
        if (days == null) {
            days = new ArrayList<>();
            for (int i = 1; i <= maxDays; i++) {
                days.add(i);
            }
            dayListCache.put(maxDays, days);
        }
        // Calls the parent directly because this class's own setData always throws.
        super.setData(days);
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelDayPicker");
    }

    public void setYear(int year) {
        this.year = year;
        updateDays();
    }

    public void setMonth(int month) {
        // Takes a 1-based month and stores it 0-based as Calendar expects, so 3 becomes 2 (March).
        this.month = month - 1;
        updateDays();
    }

    public void setSelectedDay(int day) {
        selectedDay = day;
        setSelectedItemPosition(selectedDay - 1);
    }

}
