/*
 * Keeps the inflated DialogueMessageItemBinding for a row, passing its root view to the base
 * holder for ItemBinder case 0.
 */
package app.dialogue;

import app.databinding.DialogueMessageItemBinding;

import holder.BaseViewHolder;

public final class DialogueRightHolder extends BaseViewHolder {

    public final DialogueMessageItemBinding binding;

    public DialogueRightHolder(DialogueMessageItemBinding b) {
        super(b.getRoot());
        this.binding = b;
    }
}
