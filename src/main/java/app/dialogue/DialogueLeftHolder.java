/*
 * Keeps the inflated DialogueMessageBinding2 for a row, passing its root view to the base holder
 * for ItemBinder case 1.
 */
package app.dialogue;

import app.databinding.DialogueMessageBinding2;

import holder.BaseViewHolder;

public final class DialogueLeftHolder extends BaseViewHolder {

    public final DialogueMessageBinding2 binding;

    public DialogueLeftHolder(DialogueMessageBinding2 b) {
        super(b.getRoot());
        this.binding = b;
    }
}
