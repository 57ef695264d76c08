package callback;

import app.task.TaggedHolder;
import app.translation.SessionSlot;
import app.translation2.GlassesTranslationManager;

/**
 * The glasses translation socket's state listener for one connect. State 2 opens a new socket
 * generation; state 3 (connected) goes on as a reused connected socket does: the recording starts
 * when translating, otherwise the pending session is activated; states 1, 4 and 5 (lost) tell the
 * caller's listener the connection closed.
 */
public final class ConnectCallback implements SessionSlot {
    public final GlassesTranslationManager manager;
    public final TaggedHolder onReady;
    public final int generation;

    public ConnectCallback(GlassesTranslationManager manager, TaggedHolder onReady, int generation) {
        this.manager = manager;
        this.onReady = onReady;
        this.generation = generation;
    }

    @Override
    public void dispatch(int state) {
        if (state == 2) {
            manager.socketGeneration++;
        } else if (state == 3) {
            if (manager.translating) {
                manager.startRecordingIfReady(generation);
            } else {
                manager.activateTranslation(generation, "WebSocket connected");
            }
        } else if ((state == 1 || state == 4 || state == 5) && onReady != null) {
            onReady.onConnectionClosed();
        }
    }
}
