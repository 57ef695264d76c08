/*
 * Carries a failed load's chunk key, owner, AudioFrame2, IOException and cancelled flag, and
 * replays them as one onLoadError call on the SyncListener that accept receives.
 */
package app.imaging2;

import java.io.IOException;

import io.reactivex.rxjava3.functions.Consumer;
import mediasource.MediaChunkRef;

public final class ErrorTask implements Consumer {
    public final MediaChunkRef key;
    public final BkPhotoParameter owner;
    public final AudioFrame2 listener;
    public final IOException error;
    public final boolean cancelled;

    public ErrorTask(MediaChunkRef mediaChunkRef, BkPhotoParameter photo, AudioFrame2 mediaRequest, IOException iOException, boolean z) {
        this.key = mediaChunkRef;
        this.owner = photo;
        this.listener = mediaRequest;
        this.error = iOException;
        this.cancelled = z;
    }

    @Override // functional.Consumer2
    public final void accept(Object obj) {
        // The argument must be a SyncListener or the cast throws ClassCastException; index and
        // stampedId are read from key rather than stored separately.
        SyncListener listener = (SyncListener) obj;
        listener.onLoadError(this.key.index, this.key.stampedId, this.owner, this.listener, this.error, this.cancelled);
    }
}
