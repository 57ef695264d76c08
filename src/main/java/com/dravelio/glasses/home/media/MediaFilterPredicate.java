/*
 * Predicate whose test depends on mode. Mode 0 matches a map entry whose String key names the same
 * path as the argument. Mode 1 keeps paths missing from a LinkedHashSet argument. Any other mode
 * keeps paths missing from a MediaFragment's selectedPaths.
 */
package com.dravelio.glasses.home.media;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Predicate;

public final class MediaFilterPredicate implements Predicate {
    public final int mode;
    public final Object argument;

    public MediaFilterPredicate(Object argument, int mode) {
        this.mode = mode;
        this.argument = argument;
    }

    @Override
    public final boolean test(Object t) {
        switch (mode) {
            case 0:
                return ImageStampCache.isSamePath((String) ((Map.Entry) t).getKey(), (String) argument);
            case 1:
                String path1 = (String) t;
                return !((LinkedHashSet) argument).contains(path1);
            default:
                String path = (String) t;
                return !((MediaFragment) argument).selectedPaths.contains(path);
        }
    }
}
