package listeners;

import android.view.View;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryFragment;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationHistoryFragment;

import view.BaseListAdapter;
import view.ViewCallback;

/**
 * A history list's long press (kind 1, the dialogue history; kind 3, the translation history):
 * outside edit mode it turns edit mode on, then the row takes the press as its click, so the pressed
 * record is the first one selected.
 */
public final class SelectionListener implements ViewCallback {
    public final Object target;
    public final int kind;

    public SelectionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        if (kind == 3) {
            // The translation history's edit mode is totalCount 1, as its edit button sets it.
            TranslationHistoryFragment history = (TranslationHistoryFragment) target;
            if ((Integer) history.viewModel.totalCount.get() != 1) {
                history.viewModel.totalCount.set(1);
            }
            if (adapter.clickListener != null) {
                adapter.clickListener.onViewEvent(adapter, view, position);
            }
            return;
        }
        DialogueHistoryFragment fragment = (DialogueHistoryFragment) target;
        // Edit mode is emptyState 1; the page listener then shows the rows' selection boxes.
        if ((Integer) fragment.viewModel.emptyState.get() != 1) {
            fragment.viewModel.emptyState.set(1);
        }
        if (adapter.clickListener != null) {
            adapter.clickListener.onViewEvent(adapter, view, position);
        }
    }
}
