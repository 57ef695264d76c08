package app.recording.ui;

import app.databinding.TranscriptionItemBinding;

import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;

import view.BaseListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Each row binds one transcription item and keeps no per-row state or cleanup.
 */
public final class TranscriptionAdapter extends BaseListAdapter {
    /**
     * The cast relies on onCreateItemViewHolder always returning a RecordingViewHolder.
     */
    @Override
    public final void onBindItem(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        ((RecordingViewHolder) viewHolder).binding.setItem((RecordingTranscriptionItem) item);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateItemViewHolder(Context context, int viewType, ViewGroup viewGroup) {
        return new RecordingViewHolder((TranscriptionItemBinding) Z.g.c(LayoutInflater.from(context), R.layout.transcription_item, viewGroup, false));
    }
}
