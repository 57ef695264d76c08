package listeners;

/**
 * The calendar grid's month-shown listener (CalendarGridView.onMonthChangedListener, also written
 * app.listeners.EventTask). The grid tells the date picker dialog that registered it, as a
 * WheelSelectionListener, to update its month navigation, so the type declares no method of its
 * own.
 */
public interface MonthChangedListener {
}
