package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.model.db.bean.AIEvent;

/**
 * Follows one AI exchange with the glasses: its start, each change of its texts, and its end.
 */
public interface CRPAIEventChangeListener {
    void onEventStart();

    void onEventChange(AIEvent event);

    void onEventEnd(AIEvent event);
}
