/*
 * Ignores the value it receives. It takes the paths stored in ref, removes them from the
 * HomeViewModel held by the processor and requests a local rescan. Both kinds behave the same.
 */
package app.home;

import app.background.MediaBatchProcessor;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaRefreshConsumer implements app.func.Callback {
    public final int kind;
    public final MediaBatchProcessor owner;
    public final AtomicReference ref;

    public MediaRefreshConsumer(MediaBatchProcessor owner, AtomicReference ref, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.ref = ref;
    }

    @Override
    public final void accept(Object error) {
        var ref = this.ref;
        var processor = this.owner;
        switch (this.kind) {
            case 0: {
                var paths = (List) ref.get();
                var mediaScanner = (HomeViewModel) processor.target;
                // The paths in ref must already be set; whatever ref holds, null included, goes
                // straight to removePendingPaths.
                mediaScanner.removePendingPaths(paths);
                mediaScanner.requestLocalScan(true);
                return;
            }
            default: {
                var paths = (List) ref.get();
                var mediaScanner2 = (HomeViewModel) processor.target;
                mediaScanner2.removePendingPaths(paths);
                mediaScanner2.requestLocalScan(true);
                return;
            }
        }
    }
}
