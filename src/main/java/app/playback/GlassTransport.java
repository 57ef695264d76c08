package app.playback;

/**
 * What a parked prompter session remembers of an interruption: whether the network (reason 1) or
 * BLE (reason 2) dropped, and whether playback was running when one did, so that it may resume on
 * its own once both links are back.
 */
public final class GlassTransport {
    public boolean autoResume;
    public boolean bleInterrupted;
    public boolean networkInterrupted;

    public final synchronized void markInterrupted(int reason, boolean wasRunning) {
        if (reason == 2) {
            bleInterrupted = true;
        } else {
            networkInterrupted = true;
        }
        if (wasRunning) {
            autoResume = true;
        }
    }

    /**
     * True once, when playback was running at the interruption, both links are back and the
     * session is still attached; the chance is used up by the answer.
     */
    public final synchronized boolean canAutoResume(boolean networkConnected, boolean bleConnected, boolean attached) {
        if (!autoResume || bleInterrupted || networkInterrupted || !networkConnected || !bleConnected || !attached) {
            return false;
        }
        autoResume = false;
        return true;
    }

    public final synchronized void reset() {
        autoResume = false;
        bleInterrupted = false;
        networkInterrupted = false;
    }
}
