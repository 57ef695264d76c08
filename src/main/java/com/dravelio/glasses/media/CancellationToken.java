package com.dravelio.glasses.media;

import java.util.concurrent.atomic.AtomicBoolean;

/** Cancels a running media task: its steps check the token between stages. */
public final class CancellationToken {
    public final AtomicBoolean cancelled = new AtomicBoolean();

    public void cancel() {
        cancelled.set(true);
    }

    public void throwIfCancelled() {
        if (cancelled.get()) {
            throw new MediaException(MediaException.Code.CANCELLED, "Task cancelled");
        }
    }
}
