/*
 * Inflates each message row from translation_message_item through ItemViewHolder, then hands the
 * row's TranslationMessage to the generated binding so the layout fills its own views.
 */
package app.translation.adapter;

import app.databinding.TranslationMessageItemBinding;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;

import holder.ItemViewHolder;

import view.BaseListAdapter;

public final class TranslationMessageAdapter extends BaseListAdapter {

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
    return new ItemViewHolder(parent, R.layout.translation_message_item);
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
    // Both casts assume the holder came from onCreateViewHolder here and the data item is a
    // TranslationMessage; anything else throws ClassCastException.
    ItemViewHolder itemHolder = (ItemViewHolder) holder;
    ((TranslationMessageItemBinding) itemHolder.binding).setMessage((TranslationMessage) data);
  }
}
