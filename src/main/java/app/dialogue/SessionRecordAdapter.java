/*
 * Inflates a data-bound row layout for each dialogue session record and binds the record together
 * with the adapter-wide selectionMode flag. countSelected walks the current item list and tallies
 * the records marked as selected.
 */
package app.dialogue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.databinding.DialogueRecordItemBinding;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;

import java.util.List;

import view.BaseListAdapter;

public final class SessionRecordAdapter extends BaseListAdapter {

    /**
     * Read at bind time and pushed into every row's binding, so a change shows only on rows bound
     * afterwards.
     */
    public boolean selectionMode;

    public final int countSelected() {
        int count = 0;
        List items = getItems();
        for (int i = 0; i < items.size(); i++) {
            // Each item whose isSelect value is true adds one; for example, true, false, true
            // gives 2.
            if ((Boolean) ((DialogueSessionRecordItem) items.get(i)).isSelect.mValue) count++;
        }
        return count;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        DialogueRecordItemBinding b = (DialogueRecordItemBinding) DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.dialogue_record_item, parent, false);
        // The holder keeps the binding so onBindViewHolder can set its fields directly.
        return new SessionRecordHolder(b);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        SessionRecordHolder h = (SessionRecordHolder) holder;
        DialogueSessionRecordItem record = (DialogueSessionRecordItem) item;
        h.binding.setSelected(this.selectionMode);
        h.binding.setRecordItem(record);
    }
}
