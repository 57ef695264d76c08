package com.dravelio.glasses.home.media;

import io.reactivex.rxjava3.observables.GroupedObservable;

import java.util.AbstractMap;
import java.util.List;

/**
 * Pairs a group's collected items with the group's key, so a grouping step can put each group
 * into its map: source is the group's stream (a GroupedObservable).
 */
public final class SessionLogger {
    public final Object source;
    public final int kind;

    public SessionLogger(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    public final Object apply(Object items) {
        return new AbstractMap.SimpleEntry<>(((GroupedObservable) source).getKey(), (List) items);
    }
}
