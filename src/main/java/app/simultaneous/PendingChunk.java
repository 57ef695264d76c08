package app.simultaneous;

/**
 * One finished sentence of a simultaneous session (the heard text and its translation) waiting to
 * be stored. deferred is set while it waits in the presenter's queue for the session's id.
 */
public final class PendingChunk {
    public final int index;
    public final long time;
    public final String sourceText;
    public final String targetText;
    public boolean deferred;

    public PendingChunk(int index, long time, String sourceText, String targetText) {
        this.index = index;
        this.time = time;
        this.sourceText = sourceText;
        this.targetText = targetText;
    }
}
