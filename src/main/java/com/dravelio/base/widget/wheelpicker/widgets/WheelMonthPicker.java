/*
 * A wheel picker with a fixed list of months 1 to 12 that opens on the current month. Values are
 * one-based and positions zero-based, so month m sits at position m - 1. selectedMonth keeps the
 * last value set, while getCurrentMonth reads the wheel itself, and setData is blocked.
 */
package com.dravelio.base.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.dravelio.base.widget.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;


public class WheelMonthPicker extends WheelPicker {

    public int selectedMonth;

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        List<Integer> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i);
        }
        super.setData(months);
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so May gives 4, which is stored as 5 and shown at position
        // 4.
        selectedMonth = (currentMonth + 1);
        setSelectedItemPosition(currentMonth);
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public int getCurrentMonth() {
        // Parses the text of the item at the wheel's position, for example position 11 gives 12.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    @Override
    public void setData(List data) {
        throw new UnsupportedOperationException("You can not invoke setData in WheelMonthPicker");
    }

    public void setSelectedMonth(int month) {
        selectedMonth = month;
        // For example, month 12 selects position 11.
        setSelectedItemPosition(month - 1);
    }

}
