/*
 * Pairs one stored simultaneous-translation session, fixed at construction, with a selection flag
 * that starts unselected and can be read and toggled without touching the session.
 */
package com.dravelio.glasses.audio.translation.simultaneous.data.bean;

import com.dravelio.base.db.bean.SimultaneousSession;

public class SimultaneousHistorySession {
    private SimultaneousSession session;
    private boolean selected = false;

    public SimultaneousHistorySession(SimultaneousSession session) {
        this.session = session;
    }

    public final SimultaneousSession getSession() {
        return session;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }
}
