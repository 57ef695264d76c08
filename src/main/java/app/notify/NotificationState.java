package app.notify;

import java.util.Collections;
import java.util.List;

/**
 * The glasses' notification settings as the phone last stored them: the rows and a version that
 * grows with each stored set. Readers lock on the object to see both of one set.
 */
public final class NotificationState {
    public long version;
    public List items = Collections.EMPTY_LIST;
}
