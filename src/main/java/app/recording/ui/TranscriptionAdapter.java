/*
 * Shows RecordingTranscriptionItem rows. onCreateViewHolder inflates transcription_item through
 * data binding and wraps it in RecordingViewHolder, and onBindViewHolder sets each item on that
 * holder's binding.
 */
package app.recording.ui;

import com.dravelio.glasses.R;

import app.binding3.DataBindingUtil;
import app.databinding.TranscriptionItemBinding;

import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;

import view.BaseListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class TranscriptionAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object item) {
        ((RecordingViewHolder) viewHolder).binding.setItem((RecordingTranscriptionItem) item);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the item view itself, and attaching here
        // would add it twice.
        return new RecordingViewHolder((TranscriptionItemBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.transcription_item, viewGroup, false));
    }
}
