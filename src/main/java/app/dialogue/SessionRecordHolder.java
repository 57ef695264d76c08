/*
 * Keeps the inflated DialogueRecordItemBinding for a session record row, passing its root view to
 * the base holder.
 */
package app.dialogue;

import app.databinding.DialogueRecordItemBinding;

import holder.BaseViewHolder;

public final class SessionRecordHolder extends BaseViewHolder {

    public final DialogueRecordItemBinding binding;

    public SessionRecordHolder(DialogueRecordItemBinding b) {
        super(b.getRoot());
        this.binding = b;
    }
}
