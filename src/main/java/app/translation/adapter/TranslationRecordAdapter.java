/*
 * Binds translation session records into rows inflated with data binding. Each row gets its item
 * plus the adapter-wide selectionMode flag. The adapter also counts how many items are flagged as
 * selected, reading the list back through getItems, so the count follows whatever list the base
 * adapter currently holds.
 */
package app.translation.adapter;

import app.databinding.TranslationSessionItemBinding;

import app.binding3.DataBindingUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;

import java.util.List;

import view.BaseListAdapter;

public final class TranslationRecordAdapter extends BaseListAdapter {

  /**
   * Read only when a row is bound, so rows already on screen keep the old value until they are
   * rebound.
   */
  public boolean selectionMode;

  public TranslationRecordAdapter() {
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(context);
    TranslationSessionItemBinding binding = (TranslationSessionItemBinding) DataBindingUtil.inflate(inflater, R.layout.translation_session_item, parent, false);
    return new RecordHolder(binding);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
    RecordHolder vh = (RecordHolder) holder;
    TranslationSessionRecordItem item = (TranslationSessionRecordItem) data;
    vh.binding.setSelected(selectionMode);
    vh.binding.setItem(item);
  }

  public final int countSelected() {
    List<TranslationSessionRecordItem> data = (List<TranslationSessionRecordItem>) getItems();
    int count = 0;
    for (int i = 0, len = data.size(); i < len; i++) {
      // Unboxes isSelect.mValue, so a null there throws NullPointerException; items flagged true,
      // false, true count 2, and an empty list gives 0.
      if ((Boolean) data.get(i).isSelect.mValue) count++;
    }
    return count;
  }
}
