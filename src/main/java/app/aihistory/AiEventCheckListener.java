/*
 * Writes a check box's new state into the matching selection flag of one history event, choosing
 * the flag by the box's view id, then asks the owning adapter's selection listener to resync.
 * AiHistoryAdapter attaches one instance to each of a row's three boxes while in select mode.
 */
package app.aihistory;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.ai.history.StateSyncer;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;

public final class AiEventCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final AiHistoryAdapter adapter;
    public final CheckBox checkBox;
    public final AiHistoryEvent event;

    public AiEventCheckListener(AiHistoryAdapter aiHistoryAdapter, CheckBox checkBox, AiHistoryEvent aiHistoryEvent) {
        this.adapter = aiHistoryAdapter;
        this.checkBox = checkBox;
        this.event = aiHistoryEvent;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AiHistoryAdapter aiHistoryAdapter = this.adapter;
        int id = this.checkBox.getId();
        AiHistoryEvent aiHistoryEvent = this.event;
        if (id == R.id.cb_ai_history_user) {
            aiHistoryEvent.setSelectedUser(isChecked);
        } else if (id == R.id.cb_ai_history_attachment) {
            aiHistoryEvent.setSelectedAttachment(isChecked);
        } else if (id == R.id.cb_ai_history_assistant) {
            aiHistoryEvent.setSelectedAssistant(isChecked);
        }
        // The listener is read at change time, so one set after binding is still notified, and a
        // box id matching none of the three still causes the resync.
        StateSyncer stateSyncer = aiHistoryAdapter.selectionListener;
        if (stateSyncer != null) {
            stateSyncer.syncFromEngine();
        }
    }
}
