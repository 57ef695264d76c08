/*
 * Adapts a load event into an RxJava Consumer. The stored chunk key, owner and AudioFrame2 are
 * forwarded to whichever SyncListener accept receives, and kind chooses the callback.
 */
package app.imaging2;

import io.reactivex.rxjava3.functions.Consumer;
import mediasource.MediaChunkRef;

public final class DispatchTask implements Consumer {
    public final int kind;
    public final MediaChunkRef key;
    public final BkPhotoParameter owner;
    public final AudioFrame2 listener;

    public DispatchTask(MediaChunkRef key, BkPhotoParameter owner, AudioFrame2 audioFrame2, int kind) {
        this.kind = kind;
        this.key = key;
        this.owner = owner;
        this.listener = audioFrame2;
    }

    @Override // functional.Consumer2
    public final void accept(Object obj) {
        // Kind 0 reports completion; every other value, including negatives, reports a start.
        switch (this.kind) {
            case 0:
                ((SyncListener) obj).onLoadCompleted(this.key.index, this.key.stampedId, this.owner, this.listener);
                return;
            default:
                ((SyncListener) obj).onLoadStarted(this.key.index, this.key.stampedId, this.owner, this.listener);
                return;
        }
    }
}
