package collections;

import java.util.LinkedList;

/**
 * Removes the oldest element before adding once size + 1 exceeds the capacity.
 */
public final class RollingList extends LinkedList{
    @Override
    public boolean add(Object o) {
        // With zero capacity the check below is true on every add, so the head is always dropped
        // first.
        int capacity = 0;
        if (size() + 1 > capacity) {
            removeFirst();
        }
        return super.add(o);
    }
}
