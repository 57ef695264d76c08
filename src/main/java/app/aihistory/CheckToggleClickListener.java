/*
 * Toggles one selection check box on click by setting it to the opposite of the event's stored
 * flag, and the box's AiEventCheckListener, attached in select mode, then writes the flag. The
 * mode picks the flag: 0 assistant, 1 user, 2 decided by the clicked row's view id, and any other
 * value, such as 3, the attachment.
 */
package app.aihistory;

import android.view.View;
import android.widget.CheckBox;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.data.bean.AiHistoryEvent;

public final class CheckToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final CheckBox checkBox;
    public final AiHistoryEvent event;

    public CheckToggleClickListener(CheckBox checkBox, AiHistoryEvent aiHistoryEvent, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
        this.event = aiHistoryEvent;
    }

    @Override
    public final void onClick(View view) {
        // The new state comes from the event rather than the box, so the box and the flag are
        // expected to agree when clicked.
        switch (this.mode) {
            case 0:
                this.checkBox.setChecked(!this.event.isSelectedAssistant());
                return;
            case 1:
                this.checkBox.setChecked(!this.event.isSelectedUser());
                return;
            case 2:
                // Row click: toggle the check box that belongs to the clicked row
                int id = view.getId();
                CheckBox checkBox = this.checkBox;
                AiHistoryEvent aiHistoryEvent = this.event;
                if (id == R.id.ll_ai_history_user) {
                    checkBox.setChecked(!aiHistoryEvent.isSelectedUser());
                    return;
                } else if (id == R.id.ll_ai_history_assistant) {
                    checkBox.setChecked(!aiHistoryEvent.isSelectedAssistant());
                    return;
                } else {
                    // A view id matching none of the three rows leaves the box unchanged.
                    if (id == R.id.ll_ai_history_attachment) {
                        checkBox.setChecked(!aiHistoryEvent.isSelectedAttachment());
                        return;
                    }
                    return;
                }
            default:
                this.checkBox.setChecked(!this.event.isSelectedAttachment());
                return;
        }
    }
}
