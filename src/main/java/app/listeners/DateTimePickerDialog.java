package app.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.View;
import android.widget.TextView;

import com.dravelio.base.widget.wheelpicker.WheelPicker;
import com.dravelio.glasses.home.ai.memory.detail.CalendarGridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The memory reminder's date and time picker: a date row and a time row over a month grid and
 * hour and minute wheels. The picked moment is kept in calendar; expanded shows the month grid
 * with its month buttons, collapsed hides them. MemoryDetailFragment.showDateTimePicker sets it up
 * and the confirm button (DialogClickListener kind 3) sets the reminder.
 */
public final class DateTimePickerDialog extends Dialog {
    public boolean expanded;
    public SimpleDateFormat dateFormat;
    public SimpleDateFormat timeFormat;
    public Calendar calendar;
    public CalendarGridView calendarGrid;
    public WheelPicker hourWheel;
    public WheelPicker minuteWheel;
    public TextView dateLabel;
    public TextView timeLabel;
    public View expandView;
    public View collapseView;
    public View timeTabView;
    public View dateTabView;
    public View dividerView;
    public View dragHandleView;
    public View prevMonthButton;
    public View nextMonthButton;
    public View confirmButton;
    public GestureDetector gestureDetector;
    public DetailHolder fragmentHolder;

    public DateTimePickerDialog(Context context) {
        super(context);
    }

    public final void updateDateLabel() {
        if (dateLabel != null) {
            dateLabel.setText(dateFormat.format(calendar.getTime()));
        }
    }

    public final void updateTimeLabel() {
        if (timeLabel != null) {
            timeLabel.setText(timeFormat.format(calendar.getTime()));
        }
    }

    /**
     * The grid never goes back past the current month, so the previous-month button shows only
     * while another month is displayed.
     */
    public final void updateDateNavigation(boolean displayingOtherMonth) {
        if (prevMonthButton != null) {
            prevMonthButton.setVisibility(displayingOtherMonth ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** A day picked on the month grid is now in calendar: the date label shows it. */
    public final void applySelection() {
        updateDateLabel();
    }

    public final void applyExpandState() {
        int gridVisibility = expanded ? View.VISIBLE : View.GONE;
        if (calendarGrid != null) {
            calendarGrid.setVisibility(gridVisibility);
        }
        if (nextMonthButton != null) {
            nextMonthButton.setVisibility(gridVisibility);
        }
        if (prevMonthButton != null) {
            if (expanded && calendarGrid != null) {
                updateDateNavigation(calendarGrid.isDisplayingOtherMonth());
            } else {
                prevMonthButton.setVisibility(gridVisibility);
            }
        }
        if (expandView != null) {
            expandView.setVisibility(expanded ? View.GONE : View.VISIBLE);
        }
        if (collapseView != null) {
            collapseView.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /** The wheels move to calendar's hour and minute once they are laid out. */
    public final void updateTimeWheels() {
        if (hourWheel != null) {
            hourWheel.post(new WheelSyncTask(this, 0));
        }
        if (minuteWheel != null) {
            minuteWheel.post(new WheelSyncTask(this, 1));
        }
    }
}
