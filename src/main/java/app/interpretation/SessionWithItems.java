/*
 * Pairs a session with its raw item list; DetailCallbacks.accept reads both.
 */
package app.interpretation;

import com.dravelio.base.db.bean.SimultaneousSession;

import java.util.List;

public final class SessionWithItems {
    public final List items;
    public final SimultaneousSession session;

    public SessionWithItems(SimultaneousSession simultaneousSession, List list) {
        this.session = simultaneousSession;
        this.items = list;
    }
}
