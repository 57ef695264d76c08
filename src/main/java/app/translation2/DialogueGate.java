/*
 * State for one pending dialogue switch, guarded by lock: token and generation identify the
 * switch, pendingState holds a queued start, and stopped blocks changes.
 */
package app.translation2;

import app.device.net.TaggedHandler;

/** The pending dialogue state gate. */
public final class DialogueGate {
    public final Object lock = new Object();
    public final TaggedHandler host;
    public long token;
    public boolean pending;
    public int pendingState;
    public int generation;
    public boolean stopped;

    public DialogueGate(TaggedHandler host) {
        this.host = host;
    }
}
