package listeners;

/**
 * The calendar grid's day-picked listener (CalendarGridView.onDateSelectedListener, also written
 * app.listeners.DownloadEvent). The grid hands the picked day to the date picker dialog that
 * registered it, as a WheelSelectionListener, so the type declares no method of its own.
 */
public interface DateSelectedListener {
}
