/*
 * Delivers the result of loading dialogue history into HistoryViewModel.stateLiveData. Kind 0
 * wraps each loaded session record in a list item, and any other kind handles a failure.
 */
package translation.dialogue;

import app.func.Callback;

import app.log.AppLog;
import com.dravelio.base.db.bean.DialogueSessionRecord;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import java.util.ArrayList;
import java.util.List;

public final class HistoryLoadCallback implements Callback {
    public final HistoryViewModel viewModel;
    public final int kind;

    public HistoryLoadCallback(HistoryViewModel viewModel, int type) {
        this.kind = type;
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object obj) {
        switch (kind) {
            case 0:
                final List<DialogueSessionRecord> list = (List) obj;
                HistoryViewModel historyViewModel = this.viewModel;
                final List<DialogueSessionRecordItem> list2 = new ArrayList<>();
                // A null or empty list still posts an empty list. Only the failure branch posts
                // null.
                if (list != null && !list.isEmpty()) {
                    AppLog.logMessage("DialogueHistory size: " + list.size());
                    for (DialogueSessionRecord it : list) {
                        list2.add(new DialogueSessionRecordItem(it));
                    }
                }
                // postValue is used, so this callback may run off the main thread.
                historyViewModel.stateLiveData.postValue(list2);
                break;
            default:
                Throwable th = (Throwable) obj;
                HistoryViewModel failedViewModel = this.viewModel;
                th.printStackTrace();
                failedViewModel.stateLiveData.postValue(null);
                break;
        }
    }
}
