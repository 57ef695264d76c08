/*
 * Collects the ids of selected history items into a view model's list, one item per accept call.
 * Kind 0 reads dialogue session items into HistoryViewModel.selectedIds. Any other kind reads
 * translation session items into TranslationHistoryViewModel.history.
 */
package translation.dialogue;

import app.viewmodel2.SessionViewModel;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import translation2.TranslationHistoryViewModel;

import java.util.function.Consumer;

public final class SelectionConsumer implements Consumer {
    public final SessionViewModel viewModel;
    public final int kind;

    public SelectionConsumer(SessionViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public void accept(Object obj) {
        long id;
        switch (kind) {
            case 0:
                DialogueSessionRecordItem item = (DialogueSessionRecordItem) obj;
                HistoryViewModel historyViewModel = ((HistoryViewModel) this.viewModel);
                id = item.getData().getId();
                // Unselected items are skipped. The list is not cleared here, so ids from an
                // earlier pass stay unless something clears the list first.
                if (((Boolean) item.isSelect.mValue).booleanValue()) {
                    historyViewModel.selectedIds.add(Long.valueOf(id));
                }
                break;
            default:
                TranslationSessionRecordItem translationItem = (TranslationSessionRecordItem) obj;
                TranslationHistoryViewModel translationViewModel = ((TranslationHistoryViewModel) this.viewModel);
                id = translationItem.getData().getId();
                if (((Boolean) translationItem.isSelect.mValue).booleanValue()) {
                    translationViewModel.history.add(Long.valueOf(id));
                }
                break;
        }
    }
}
