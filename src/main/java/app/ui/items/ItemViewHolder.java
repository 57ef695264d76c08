/*
 * View holder built on a SelectorBinding's root view. It keeps the binding and its owning adapter,
 * and ItemAdapter updates its position field on every bind.
 */
package app.ui.items;

import app.databinding.SelectorBinding;

import holder.BaseViewHolder;

public final class ItemViewHolder extends BaseViewHolder {
  public final ItemAdapter adapter;
  public final SelectorBinding binding;
  public int position;

  public ItemViewHolder(ItemAdapter itemAdapter, SelectorBinding selectorBinding) {
    super(selectorBinding.getRoot());
    this.adapter = itemAdapter;
    this.binding = selectorBinding;
  }
}
