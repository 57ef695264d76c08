/*
 * Keeps the inflated DialogueMessageBinding for a translated-text row, passing its root view to
 * the base holder for ItemBinder case 2.
 */
package app.dialogue;

import app.databinding.DialogueMessageBinding;

import holder.BaseViewHolder;

public final class TranslationTextHolder extends BaseViewHolder {

    public final DialogueMessageBinding binding;

    public TranslationTextHolder(DialogueMessageBinding b) {
        super(b.getRoot());
        this.binding = b;
    }
}
