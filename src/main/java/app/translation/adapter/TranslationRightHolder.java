/*
 * View holder that keeps a TranslationMessageBinding3 in a public field and passes its root view
 * to BaseViewHolder.
 */
package app.translation.adapter;

import app.databinding.TranslationMessageBinding3;

import holder.BaseViewHolder;

public final class TranslationRightHolder extends BaseViewHolder {

  public final TranslationMessageBinding3 binding;

  public TranslationRightHolder(TranslationMessageBinding3 binding) {
    super(binding.getRoot());
    this.binding = binding;
  }
}
