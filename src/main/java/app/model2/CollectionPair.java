/*
 * Holds copies of a list and a set: items is a new mutable ArrayList, and elements is an
 * unmodifiable LinkedHashSet that keeps the set's iteration order.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionPair {
    public final List items;
    public final Set elements;

    public CollectionPair(ArrayList list, Set set) {
        this.items = new ArrayList(list);
        this.elements = Collections.unmodifiableSet(new LinkedHashSet(set));
    }
}
