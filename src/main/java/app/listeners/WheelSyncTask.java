/*
 * Moves a picker wheel to match the dialog's calendar without animation. Kind 0 sets the hour
 * wheel from HOUR_OF_DAY (11), and any other kind sets the minute wheel from MINUTE (12).
 * Positions equal values, so hour 14 selects position 14.
 */
package app.listeners;

public final class WheelSyncTask implements Runnable {
    public final int kind;
    public final DateTimePickerDialog dialog;

    public WheelSyncTask(DateTimePickerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                DateTimePickerDialog dialog = this.dialog;
                dialog.hourWheel.setSelectedItemPosition(dialog.calendar.get(11), false);
                return;
            default:
                DateTimePickerDialog dialog2 = this.dialog;
                dialog2.minuteWheel.setSelectedItemPosition(dialog2.calendar.get(12), false);
                return;
        }
    }
}
