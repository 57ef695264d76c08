/*
 * Wraps a TranscriptionItemBinding and uses its root as the item view, so TranscriptionAdapter can
 * set items on the binding directly.
 */
package app.recording.ui;

import app.databinding.TranscriptionItemBinding;
import holder.BaseViewHolder;

public final class RecordingViewHolder extends BaseViewHolder {
    public final TranscriptionItemBinding binding;

    public RecordingViewHolder(TranscriptionItemBinding transcriptionItemBinding) {
        super(transcriptionItemBinding.getRoot());
        this.binding = transcriptionItemBinding;
    }
}
