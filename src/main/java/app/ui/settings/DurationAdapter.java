package app.ui.settings;

import app.binding3.DataBindingUtil;
import app.databinding.RadioItemBinding;
import app.keepalive.AppUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.dravelio.glasses.R;
import java.util.HashMap;
import java.util.Map;

/**
 * The camera's video duration choices, one radio row each. Every option holds its index
 * (selectedIndex), its length in seconds (pendingIndex) and its label; the saved index starts
 * checked.
 */
public final class DurationAdapter extends RecyclerView.Adapter {

    /** Told of the option the user checks. */
    public interface OptionListener {
        void onSelected(SettingViewModel option, int position);
    }

    public final ListViewModel data = new ListViewModel();
    public int selectedPosition;
    public OptionListener listener;
    private final Map<DurationOptionViewHolder, SelectionObserver> observers = new HashMap<>();
    private final Map<DurationOptionViewHolder, SettingViewModel> observedOptions = new HashMap<>();

    public DurationAdapter(Context context) {
        // A saved index outside the list falls back to the first duration.
        int saved = data.count;
        selectedPosition = saved >= 0 && saved < AppUtils.DURATION_SECONDS.length ? saved : 0;
        for (int i = 0; i < AppUtils.DURATION_SECONDS.length; i++) {
            SettingViewModel option = new SettingViewModel();
            option.selectedIndex.set(i);
            option.pendingIndex.set(AppUtils.DURATION_SECONDS[i]);
            option.selectedText.set(context.getString(AppUtils.DURATION_LABEL_IDS[i]));
            option.enabledFlag.set(i == selectedPosition);
            data.items.add(option);
        }
    }

    @Override
    public final int getItemCount() {
        return data.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RadioItemBinding binding = (RadioItemBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.radio_item, parent, false);
        return new DurationOptionViewHolder(this, binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DurationOptionViewHolder vh = (DurationOptionViewHolder) holder;
        SettingViewModel option = (SettingViewModel) data.items.get(position);
        RadioItemBinding binding = (RadioItemBinding) DataBindingUtil.getBinding(vh.itemView);
        vh.position = position;
        if (binding != null) {
            binding.setFirstOption(vh);
            binding.setSecondOption(option);
        }
        // Mode 1 makes the observer treat this holder and option as a duration row.
        SelectionObserver previous = observers.get(vh);
        if (previous != null) {
            observedOptions.get(vh).enabledFlag.removeOnPropertyChangedCallback(previous);
        }
        SelectionObserver observer = new SelectionObserver(vh, position, option, 1);
        observers.put(vh, observer);
        observedOptions.put(vh, option);
        option.enabledFlag.addOnPropertyChangedCallback(observer);
    }
}
