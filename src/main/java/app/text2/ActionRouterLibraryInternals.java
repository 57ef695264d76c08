package app.text2;

import app.text3.SpanFactoryLibraryInternals;

import java.util.HashMap;

/**
 * Markwon's spans-factory builder that R8 merged into ActionRouter (left out of the build: nothing
 * in the app calls it).
 */
public final class ActionRouterLibraryInternals {

    public final Object holder;

    public ActionRouterLibraryInternals() {
        this.holder = new HashMap(3);
    }

    /**
     * Needs the no-argument constructor, since holder is cast to HashMap; a later class replaces
     * the earlier entry.
     */
    public void registerHandler(Class cls, SpanFactoryLibraryInternals action) {
        ((HashMap) this.holder).put(cls, action);
    }
}
