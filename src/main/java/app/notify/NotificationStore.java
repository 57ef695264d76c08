package app.notify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The notification setting rows the glasses last reported, kept in memory beside their database
 * copy (a copy, so later changes to the caller's list do not reach it).
 */
public final class NotificationStore {
    public static volatile List configs = Collections.EMPTY_LIST;

    private NotificationStore() {
    }

    public static void update(List rows) {
        configs = rows == null || rows.isEmpty() ? Collections.EMPTY_LIST : Collections.unmodifiableList(new ArrayList<>(rows));
    }
}
