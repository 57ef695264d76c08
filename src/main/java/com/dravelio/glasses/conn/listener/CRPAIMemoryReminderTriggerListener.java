package com.dravelio.glasses.conn.listener;

import com.dravelio.glasses.conn.protos.GallaLinReminderList;

public interface CRPAIMemoryReminderTriggerListener {

    /**
     * Reports the reminders the glasses triggered.
     */
    void onGallaLinReminderTrigger(GallaLinReminderList reminderList);
}
