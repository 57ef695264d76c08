/*
 * Holds one process-wide playback snapshot together with the runtime engine it belongs to, plus
 * two flags, pending and done. attach installs a snapshot and engine, marks the holder pending and
 * stops the engine's background processing. stopPlayback clears pending and restarts that
 * processing while still attached. detach drops the engine without releasing it, while reset
 * releases it first. Each update method replaces the whole snapshot with a new one that differs in
 * one field, and only while an engine is attached to an active snapshot. Every method synchronizes
 * on the instance, so readers never see a half-applied change.
 */
package app.lorromex;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

public final class PlaybackStateHolder {
    /**
     * Created in the static block below; every caller shares this one instance.
     */
    public static final PlaybackStateHolder INSTANCE;

    public PlaybackSnapshot state;
    public PrompterSessionRuntime engine;
    /**
     * Set true by attach and cleared by stopPlayback, detach and reset.
     */
    public boolean pending;
    /**
     * Cleared by attach, detach and reset; none of the methods shown set it to true.
     */
    public boolean done;

    static {
        PlaybackStateHolder holder = new PlaybackStateHolder();
        // Starts as an idle snapshot, so getState never returns null before the first attach.
        holder.state = PlaybackSnapshot.idle();
        INSTANCE = holder;
    }

    /**
     * A null engine leaves every field as it was. Otherwise the snapshot and engine are replaced,
     * done is cleared and pending is set. The engine's disconnect guards are ensured before its
     * background processing is stopped.
     */
    public final synchronized void attach(PlaybackSnapshot newState, PrompterSessionRuntime engine) {
        if (engine == null) {
            return;
        }
        this.state = newState;
        this.engine = engine;
        this.done = false;
        this.pending = true;
        engine.ensureDisconnectGuards();
        engine.stopBackgroundProcessing();
    }

    /**
     * Forgets the engine without calling releaseFully on it, so whoever holds that engine still
     * owns its cleanup.
     */
    public final synchronized void detach() {
        engine = null;
        state = PlaybackSnapshot.idle();
        pending = false;
        done = false;
    }

    /**
     * Unlike detach, releases the engine before dropping it.
     */
    public final synchronized void reset() {
        if (engine != null) {
            engine.releaseFully();
            engine = null;
        }
        state = PlaybackSnapshot.idle();
        pending = false;
        done = false;
    }

    /**
     * Background processing restarts only if an engine is present and the snapshot is active;
     * otherwise only pending changes.
     */
    public final synchronized void stopPlayback() {
        pending = false;
        if (engine != null && state.isActive()) {
            engine.startBackgroundProcessing();
        }
    }

    public final synchronized PlaybackSnapshot getState() {
        return state;
    }

    /**
     * Both conditions are needed: an engine paired with an idle snapshot does not count as
     * attached.
     */
    public final synchronized boolean isAttached() {
        return engine != null && state.isActive();
    }

    public final synchronized boolean isPending() {
        return pending;
    }

    public final synchronized boolean isDone() {
        return done;
    }

    /**
     * Ignored unless attached.
     */
    public final synchronized void updateRow(int row) {
        if (isAttached()) {
            state = new PlaybackSnapshot(
                    state.fileId,
                    state.fileName,
                    state.wordCount,
                    state.pageCount,
                    state.state,
                    state.curRow,
                    row,
                    state.playTimeMs,
                    state.rowLimit);
        }
    }

    /**
     * Ignored unless attached.
     */
    public final synchronized void updateTime(long playTimeMs) {
        if (state != null && isAttached()) {
            state = new PlaybackSnapshot(
                    state.fileId,
                    state.fileName,
                    state.wordCount,
                    state.pageCount,
                    state.state,
                    state.curRow,
                    state.stampId,
                    playTimeMs,
                    state.rowLimit);
        }
    }

    public final synchronized void updateState(PrompterSession.State newState) {
        if (state == null || !isAttached()) return;

        state = new PlaybackSnapshot(
                state.fileId,
                state.fileName,
                state.wordCount,
                state.pageCount,
                newState,
                state.curRow,
                state.stampId,
                state.playTimeMs,
                state.rowLimit);
    }

    public final synchronized void updateIndex(int index) {
        if (state == null || !isAttached()) return;

        state = new PlaybackSnapshot(
                state.fileId,
                state.fileName,
                state.wordCount,
                state.pageCount,
                state.state,
                index,
                state.stampId,
                state.playTimeMs,
                state.rowLimit);
    }
}
