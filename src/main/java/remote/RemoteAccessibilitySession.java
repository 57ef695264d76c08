package remote;

/**
 * The session the running-mode check (AppUtils.getRunningMode) asks first: only while it is busy
 * does an active media download session count as a conflict for an action other than file sync.
 */
public final class RemoteAccessibilitySession {
    public static final RemoteAccessibilitySession behavior = new RemoteAccessibilitySession();

    public volatile boolean busy;

    public boolean isBusy() {
        return busy;
    }
}
