/*
 * Holds an unmodifiable view of a private copy of the given set, so later changes to the argument
 * don't show through; EMPTY is one shared empty instance.
 */
package com.dravelio.glasses.home.media.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ImmutableStringSet {
    public static final ImmutableStringSet EMPTY = new ImmutableStringSet(Collections.EMPTY_SET);
    public final Set items;

    public ImmutableStringSet(Set set) {
        this.items = Collections.unmodifiableSet(new HashSet(set));
    }
}
