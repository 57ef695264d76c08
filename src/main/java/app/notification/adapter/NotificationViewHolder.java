/*
 * Wraps a NotificationItemBinding and hands its root view to the base holder, so the adapter can
 * bind items through the binding.
 */
package app.notification.adapter;

import app.databinding.NotificationItemBinding;

import holder.BaseViewHolder;

public final class NotificationViewHolder extends BaseViewHolder {

    public final NotificationItemBinding binding;

    public NotificationViewHolder(NotificationItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
