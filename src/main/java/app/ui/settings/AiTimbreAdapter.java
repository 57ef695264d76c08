/*
 * Binds AI timbre items into rows inflated from a data-binding layout and reattaches a listener to
 * each item's checked state whenever a holder is bound. Two weak maps keyed by holder record which
 * item and observer that holder last watched. A recycled holder is detached from its old item's
 * isChecked before it subscribes to the new one. Each holder is created with the adapter as its
 * owner.
 */
package app.ui.settings;

import app.binding3.DataBindingUtil;
import app.databinding.TimbreItemBinding;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.delegate.ResultDispatcher;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;
import view.BaseListAdapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public final class AiTimbreAdapter extends BaseListAdapter {

    public ResultDispatcher listener;
    public int selectedPosition;
    public ArrayList<AiTimbreItem> items;

    /**
     * Weak keys let holders that are no longer referenced drop out of both maps without explicit
     * cleanup.
     */
    private final Map<RecyclerView.ViewHolder, AiTimbreItem> boundItems = new WeakHashMap<>();
    private final Map<RecyclerView.ViewHolder, SelectionObserver> boundObservers = new WeakHashMap<>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        AiTimbreViewHolder vh = (AiTimbreViewHolder) holder;

        AiTimbreItem timbre = (AiTimbreItem) item;
        // A null item skips the whole bind, so the holder keeps its earlier binding and observer.
        if (timbre != null) {
            TimbreItemBinding binding = (TimbreItemBinding) DataBindingUtil.getBinding(vh.itemView);
            binding.setItem(items.get(position));
            binding.setViewModel(vh);

            vh.position = position;

            // Both maps are written together, so a holder normally has an entry in both or in
            // neither; the first bind finds neither.
            AiTimbreItem previousItem = boundItems.get(vh);
            SelectionObserver previousObserver = boundObservers.get(vh);
            if (previousItem != null && previousObserver != null) {
                // Without this removal, a recycled holder would still react when the checked state
                // of a row it no longer shows changes.
                previousItem.isChecked.removeOnPropertyChangedCallback(previousObserver);
            }
            SelectionObserver observer = new SelectionObserver(vh, position, timbre, 0);
            timbre.isChecked.addOnPropertyChangedCallback(observer);
            boundItems.put(vh, timbre);
            boundObservers.put(vh, observer);

        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        TimbreItemBinding binding = (TimbreItemBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.timbre_item, parent, false);
        return new AiTimbreViewHolder(this, binding);
    }
}
