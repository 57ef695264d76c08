package app.memory;

/**
 * Hands the memory list page to its list binding (variable 8), whose clicks act on the page.
 */
public final class MemoryFragmentHolder {
    public final MemoryListFragment fragment;

    public MemoryFragmentHolder(MemoryListFragment fragment) {
        this.fragment = fragment;
    }
}
