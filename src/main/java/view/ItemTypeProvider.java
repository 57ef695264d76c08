/*
 * Each adapter view type maps to an ItemBinder through the binders table. register fills the
 * table, onCreateViewHolder reads the binder's own viewType field to pick one of five holder and
 * binding pairs, and onBindViewHolder finds the binder again from the position's type and gives it
 * the holder and item. Every type the adapter can return needs a register call before rows are
 * created, because both lookups use the binder without a null check.
 */
package view;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.DialogueMessageBinding;
import app.databinding.DialogueMessageBinding2;
import app.databinding.DialogueMessageItemBinding;
import app.databinding.TranslationMessageBinding;
import app.databinding.TranslationMessageBinding3;
import app.dialogue.DialogueLeftHolder;
import app.dialogue.DialogueRightHolder;
import app.dialogue.ItemBinder;
import app.dialogue.TranslationTextHolder;
import app.translation.adapter.TranslationLeftHolder;
import app.translation.adapter.TranslationRightHolder;

/**
 * A list adapter with several row kinds: each view type (from getItemViewType(position, items))
 * has an ItemBinder registered for it, whose kind picks the row's holder and binds the item to it.
 */
public abstract class ItemTypeProvider extends BaseListAdapter {
    /**
     * Keyed by the adapter's view type. SparseArray.put replaces an earlier entry, so a second
     * register for the same type replaces the first binder.
     */
    public final SparseArray<ItemBinder> binders = new SparseArray<>();

    public final void register(int viewType, ItemBinder binder) {
        binders.put(viewType, binder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The holder kinds follow ItemBinder.bind's.
        switch (binders.get(viewType).viewType) {
            case 0:
                return new DialogueRightHolder(DialogueMessageItemBinding.inflate(inflater));
            case 1:
                return new DialogueLeftHolder(DialogueMessageBinding2.inflate(inflater));
            case 2:
                return new TranslationTextHolder(DialogueMessageBinding.inflate(inflater));
            case 3:
                return new TranslationRightHolder(TranslationMessageBinding3.inflate(inflater));
            // Any binder kind other than 0 to 3 lands here, so an unexpected kind builds a
            // TranslationLeftHolder instead of failing.
            default:
                return new TranslationLeftHolder(TranslationMessageBinding.inflate(inflater));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        // The type is worked out again from position and items, not read from the holder. It must
        // match the type the holder was created with, or the binder gets a holder of another kind.
        binders.get(getItemViewType(position, items)).bind(holder, item);
    }
}
