/*
 * View holder that keeps the session-item binding so TranslationRecordAdapter can set its
 * selection flag and item.
 */
package app.translation.adapter;

import app.databinding.TranslationSessionItemBinding;

import holder.BaseViewHolder;

public final class RecordHolder extends BaseViewHolder {

  public final TranslationSessionItemBinding binding;

  public RecordHolder(TranslationSessionItemBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }
}
