/*
 * Runs one deferred step chosen by type. Type 10 takes a rotation, a stream session and a pair of
 * numbers and reads them through the session's client. Every other type delivers a ListenerEvent
 * to each live entry of a copy-on-write listener set. For those entries it first records the flag
 * in x, unless x is -1.
 */
package app.ai.history;

import app.video.render.StreamSession;

import holder.ClientHolder;

import listeners.ListenerEntry;
import listeners.ListenerEvent;

import rtsp.RtspClient;
import rtsp.StatusListener;

import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Pair;

/**
 * Library code that R8 merged into {@link DeferredTask}: rtsp-client-android's video-size report
 * (type 10) and media3's ListenerSet event delivery (the default type), served by those libraries;
 * nothing in the app creates these types, so this file stays out of the build (build/excluded.txt).
 */
public final class DeferredTaskLibraryInternals implements Runnable {
    public final int type;
    public final Object payload;
    public final Object target;
    /**
     * For type 10, x holds a rotation in degrees. For other types it holds a flag, where -1 means
     * no flag.
     */
    public final int x;

    /**
     * This constructor fixes the type at 10 and stores its first argument in x.
     */
    public DeferredTaskLibraryInternals(int width, StreamSession value, Pair changed) {
        this.type = 10;
        this.x = width;
        this.target = value;
        this.payload = changed;
    }

    public DeferredTaskLibraryInternals(Object target, int x, Object payload, int type) {
        this.type = type;
        this.target = target;
        this.x = x;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.type) {
            case 10:
                int rotation = this.x;
                StreamSession streamSession = (StreamSession) target;
                Pair pair = (Pair) payload;
                if (rotation == 90 || rotation == 270) {
                    ClientHolder clientHolder = streamSession.clientHolder;
                    ((Number) pair.getSecond()).intValue();
                    ((Number) pair.getFirst()).intValue();
                    StatusListener statusListener = ((RtspClient) clientHolder.client).statusListener;
                    return;
                }
                ClientHolder clientHolder2 = streamSession.clientHolder;
                ((Number) pair.getFirst()).intValue();
                ((Number) pair.getSecond()).intValue();
                StatusListener statusListener2 = ((RtspClient) clientHolder2.client).statusListener;
                return;
            default:
                // The copy-on-write set is iterated over a snapshot. Entries added or removed by a
                // listener during delivery do not change this loop.
                for (ListenerEntry entry : (CopyOnWriteArraySet<ListenerEntry>) target) {
                    // Released entries are skipped and get neither the flag, the flush mark nor
                    // the event.
                    if (!entry.released) {
                        int flag = this.x;
                        // For example, x = 5 adds 5 to the entry's flags before the event runs.
                        // With x = -1 no flag is added, but the entry is still marked for flush.
                        if (flag != -1) {
                            entry.flags.add(flag);
                        }
                        // pendingFlush is set before the listener is invoked. If the listener
                        // throws, the mark stays and the remaining entries are not reached.
                        entry.pendingFlush = true;
                        ((ListenerEvent) payload).invoke(entry.listener);
                    }
                }
                return;
        }
    }
}
