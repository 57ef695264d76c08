package app.notify;

/**
 * The one NotificationState of the app, set when the glasses' notification settings are stored.
 */
public final class NotificationStateHolder {
    public static final NotificationState state = new NotificationState();

    private NotificationStateHolder() {
    }
}
