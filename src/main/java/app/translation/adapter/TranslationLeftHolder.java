/*
 * View holder that keeps a TranslationMessageBinding in a public field so binding code can set its
 * variables directly.
 */
package app.translation.adapter;

import app.databinding.TranslationMessageBinding;

import holder.BaseViewHolder;

public final class TranslationLeftHolder extends BaseViewHolder {

  public final TranslationMessageBinding binding;

  public TranslationLeftHolder(TranslationMessageBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }
}
