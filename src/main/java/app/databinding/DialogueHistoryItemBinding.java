/*
 * Abstract binding for a dialogue history item that wraps a RecyclerView. It also holds three
 * public references for subclasses to bind from: a fragment holder, an adapter and a view model.
 * inflate creates it from R.layout.dialogue_history_item with no parent and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryDetailFragment;
import dialogue.DialogueHistoryDetailFragmentHolder;
import app.dialogue.DialogueAdapter;

public abstract class DialogueHistoryItemBinding extends ViewDataBinding {

    public DialogueHistoryDetailFragmentHolder viewModel;
    public DialogueAdapter adapter;
    /**
     * The field named handler holds the fragment's view model, while viewModel holds the fragment
     * holder.
     */
    public DialogueHistoryDetailFragment.DialogueHistoryDetailViewModel handler;
    public final RecyclerView recyclerView;

    public DialogueHistoryItemBinding(DataBindingComponent bindingComponent, View root, RecyclerView recyclerView) {
        // Fixes the base class local field count at 1, unlike the other bindings here, which pass
        // 0.
        super(1, root, bindingComponent);
        this.recyclerView = recyclerView;
    }

    public static DialogueHistoryItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Not attached to any parent, so the caller must add the root view itself.
        return (DialogueHistoryItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_history_item, null, false, null);
    }

}
