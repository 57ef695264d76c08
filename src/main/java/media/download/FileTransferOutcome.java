package media.download;

import holder.LongHolder;
import timing.Deadline;

/**
 * State of the media-file transfer with the glasses: kind 1 is the file-count confirmation (a
 * count query pending or suppressed, its cooldown, the result window); a download's outcome is
 * success, or its failure and whether the remaining files stop.
 */
public final class FileTransferOutcome {
    public final int kind;
    public boolean success;
    public Object failure;
    public boolean stopRemaining;
    public boolean queryPending;
    public boolean suppressed;
    public boolean resultWindow;
    public final Deadline cooldown = new Deadline();
    public final LongHolder windowHolder = new LongHolder(0L);

    public FileTransferOutcome(int kind) {
        this.kind = kind;
    }
}
