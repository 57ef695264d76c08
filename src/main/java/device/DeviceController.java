package device;

/**
 * Holds the device session that the AI answer queue's drain looks at (DelegateHolder kind 1,
 * onQueueDrained): a stop asked for while the session ran and an answer still played is marked
 * pendingStop, and is carried out once the queue is empty. Callers lock the session itself.
 */
public final class DeviceController {
    public static final Session session = new Session();

    public static final class Session {
        public boolean started;
        public boolean pendingStop;

        /** Ends the session; a deferred stop is done with it. */
        public void stop() {
            started = false;
            pendingStop = false;
        }
    }
}
