/*
 * Holds the flags and generation of one vision OTA session, read through synchronized getters,
 * while the manager and listener set the fields directly under this object's lock.
 */
package app.firmware.ota;

public final class OtaState {
    public long generation;
    public boolean started;

    public boolean finished;
    public boolean active;

    public OtaState() {
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * A session that has not started matches no generation.
     */
    public synchronized boolean isActiveFor(long gen) {
        if (!started) {
            return false;
        }
        return generation == gen;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized boolean isFinished() {
        return finished;
    }
}
