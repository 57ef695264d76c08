/*
 * Turns wheel selections in the date-time picker into calendar changes. Kind 2 sets the hour and
 * any other kind sets the minute, after which the time label is refreshed.
 */
package app.listeners;

import listeners.DateSelectedListener;
import listeners.MonthChangedListener;
import wheel.OnWheelItemSelectedListener;

public final class WheelSelectionListener implements DateSelectedListener, MonthChangedListener, OnWheelItemSelectedListener {
    public final int kind;
    public final DateTimePickerDialog dialog;

    public WheelSelectionListener(DateTimePickerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(Object payload) {
        switch (this.kind) {
            case 2:
                DateTimePickerDialog dialog = this.dialog;
                if (payload instanceof String) {
                    try {
                        int hour = Integer.parseInt((String) payload);
                        // Field 11 is HOUR_OF_DAY, and the labels "00" to "23" parse to 0 to 23. A
                        // payload that is not a string, or does not parse, leaves the calendar
                        // unchanged.
                        dialog.calendar.set(11, hour);
                        dialog.updateTimeLabel();
                        return;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                DateTimePickerDialog dialog2 = this.dialog;
                if (payload instanceof String) {
                    try {
                        int minute = Integer.parseInt((String) payload);
                        // Field 12 is MINUTE; "07" parses to 7.
                        dialog2.calendar.set(12, minute);
                        dialog2.updateTimeLabel();
                        return;
                    } catch (NumberFormatException e2) {
                        e2.printStackTrace();
                        return;
                    }
                }
                return;
        }
    }
}
