package com.dravelio.base.widget.wheelpicker;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import com.dravelio.base.widget.wheelpicker.widgets.WheelDayPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The day wheel offers the days of the chosen month and turns to the day asked for. */
@RunWith(RobolectricTestRunner.class)
public class WheelDayPickerTest {

    @Test
    public void followsTheMonthLengthAndSelectsTheDay() {
        WheelDayPicker picker = new WheelDayPicker(RuntimeEnvironment.getApplication(), null);
        picker.setYear(2024);
        picker.setMonth(2);
        assertEquals(29, picker.getData().size());
        picker.setSelectedDay(29);
        assertEquals(29, picker.getCurrentDay());
        picker.setYear(2023);
        assertEquals(28, picker.getData().size());
        // The wheel keeps its position within the shorter month.
        assertEquals(28, picker.getCurrentDay());
    }

    @Test
    public void opensOnToday() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        WheelDayPicker picker = new WheelDayPicker(RuntimeEnvironment.getApplication(), null);
        assertEquals(today, picker.getSelectedDay());
        assertEquals(today, picker.getCurrentDay());
    }
}
