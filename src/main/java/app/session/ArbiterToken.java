package app.session;

/**
 * One device query that may be answered late: the generation, BLE session id and address it was
 * sent under, whether its answer is still pending, and where the answer is published (subject).
 * Guarded by its own monitor.
 */
public final class ArbiterToken {
    public Object subject;
    public String address;
    public int generation;
    public long sessionId;
    public boolean pending;

    /**
     * True while this token still belongs to the request sent under these values.
     */
    public final synchronized boolean matches(int generation, long sessionId, String address) {
        return pending && this.generation == generation && this.sessionId == sessionId
                && this.address != null && this.address.equalsIgnoreCase(address);
    }
}
