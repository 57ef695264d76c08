/*
 * Routes clicks on the date-time picker dialog's controls to one handler chosen by kind. Kind 0
 * shows the next month, 1 expands, 2 collapses, 3 confirms, and any other value shows the previous
 * month. Each branch changes the shared DateTimePickerDialog, then calls its refresh methods so
 * the labels, grid and wheels match the dialog's calendar. On confirm, the chosen time reaches
 * MemoryDetailFragment through the dialog's fragmentHolder.
 */
package app.listeners;

import com.dravelio.glasses.R;
import android.view.View;
import android.widget.Toast;

import alarm.PendingAlarmCallback;

import app.keepalive.AppUtils;
import app.media3.MediaUtils;

import com.dravelio.glasses.home.ai.memory.detail.CalendarGridView;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * showDateTimePicker passes 4 for the previous-month button, so that button lands in the
     * default branch.
     */
    public final int kind;
    public final DateTimePickerDialog dialog;

    public DialogClickListener(DateTimePickerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DateTimePickerDialog dialog = this.dialog;
                if (dialog.calendarGrid != null) {
                    dialog.calendarGrid.goToNextMonth();
                    dialog.updateDateNavigation(dialog.calendarGrid.isDisplayingOtherMonth());
                    return;
                }
                return;
            case 1:
                DateTimePickerDialog dialog1 = this.dialog;
                // The flag guard makes a second click on an already expanded dialog do nothing, so
                // applyExpandState runs only on a real change.
                if (!dialog1.expanded) {
                    dialog1.expanded = true;
                    dialog1.applyExpandState();
                    return;
                }
                return;
            case 2:
                DateTimePickerDialog dialog2 = this.dialog;
                if (dialog2.expanded) {
                    dialog2.expanded = false;
                    dialog2.applyExpandState();
                    return;
                }
                return;
            case 3:
                DateTimePickerDialog dialog3 = this.dialog;
                if (dialog3.fragmentHolder != null) {
                    java.util.Calendar cal = dialog3.calendar;
                    // Fields 13 and 14 are SECOND and MILLISECOND. Clearing them on both calendars
                    // compares whole minutes, so a time in the current minute is not rejected.
                    cal.set(13, 0);
                    cal.set(14, 0);
                    long selectedTime = cal.getTimeInMillis();
                    long now = System.currentTimeMillis();
                    java.util.Calendar nowCal = java.util.Calendar.getInstance();
                    nowCal.set(13, 0);
                    nowCal.set(14, 0);
                    long nowMinute = nowCal.getTimeInMillis();
                    // Example: a pick of 10:30 when it is 10:30:45 gives nowMinute 10:30:00. The
                    // pick passes here, and the clamp below raises it to 10:30:45. A pick of 10:29
                    // is reset to now, the view is redrawn, and the method returns without
                    // dismissing, so the user can choose again.
                    if (selectedTime < nowMinute) {
                        Toast.makeText(dialog3.getContext(), dialog3.getContext().getString(R.string.toast_invalid_reminder_time), Toast.LENGTH_SHORT).show();
                        cal.setTimeInMillis(now);
                        dialog3.updateDateLabel();
                        dialog3.updateTimeLabel();
                        if (dialog3.calendarGrid != null) {
                            // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The grid's
                            // selected day and displayed month both move to today.
                            int year = cal.get(1);
                            int month = cal.get(2);
                            int day = cal.get(5);
                            CalendarGridView grid = dialog3.calendarGrid;
                            grid.selectedYear = year;
                            grid.selectedMonth = month;
                            grid.selectedDay = day;
                            grid.displayYear = year;
                            grid.displayMonth = month;
                            grid.renderCalendar();
                        }
                        dialog3.updateTimeWheels();
                        return;
                    }
                    if (selectedTime < now) {
                        selectedTime = now;
                    }
                    MemoryDetailFragment fragment = dialog3.fragmentHolder.fragment;
                    // Without calendar permission, the time goes into a PopupDialog payload
                    // instead of being stored.
                    if (!MediaUtils.isTimeoutElapsed(selectedTime, System.currentTimeMillis())) {
                        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_set_failed), Toast.LENGTH_SHORT).show();
                    } else if (AppUtils.hasCalendarPermission(fragment.requireContext())) {
                        fragment.viewModel.setReminder(selectedTime, true);
                    } else {

                        PopupDialog pd = new PopupDialog(fragment.requireContext(), 3);
                        pd.payload = new PendingAlarmCallback(fragment, selectedTime, 1);
                        pd.setOnDismissListener(new DismissListener(fragment, 1));
                        pd.show();
                    }
                }
                // This runs whether or not a fragmentHolder exists, so confirming closes the
                // dialog unless the past-time branch returned first.
                dialog3.dismiss();
                return;
            default:
                DateTimePickerDialog dialog4 = this.dialog;
                // The navigation state is refreshed only when goToPreviousMonth reports true.
                if (dialog4.calendarGrid != null && dialog4.calendarGrid.goToPreviousMonth()) {
                    dialog4.updateDateNavigation(dialog4.calendarGrid.isDisplayingOtherMonth());
                    return;
                }
                return;
        }
    }
}
