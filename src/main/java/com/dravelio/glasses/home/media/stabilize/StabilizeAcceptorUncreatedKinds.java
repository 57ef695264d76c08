package com.dravelio.glasses.home.media.stabilize;

import lut.AuthExecutor;

import java.util.function.BiConsumer;

/**
 * The last kind of {@link StabilizeAcceptor} (any kind but 0, 1 and 2), moved here as it was:
 * nothing in the app creates it, and the store it hands each entry to (an AuthExecutor taking
 * execute(key, value)) stands nowhere in the project, so it can't compile. This file stays out of
 * the build (build/excluded.txt).
 */
public final class StabilizeAcceptorUncreatedKinds implements BiConsumer {
    public final int kind;
    public final Object payload;

    public StabilizeAcceptorUncreatedKinds(Object obj, int i10) {
        this.kind = i10;
        this.payload = obj;
    }

    @Override
    public final void accept(Object first, Object second) {
        Object store = this.payload;
        String key = (String) first;
        switch (kind) {
            default: {
                String value = (String) second;
                ((AuthExecutor) store).execute(key, value);
                return;
            }
        }
    }
}
