/*
 * Holds one AiHistoryFragment, passed to the layout as binding parameter 7.
 */
package app.ai.history;

public final class FragmentRef {
    public final AiHistoryFragment fragment;

    public FragmentRef(AiHistoryFragment fragment) {
        this.fragment = fragment;
    }
}
