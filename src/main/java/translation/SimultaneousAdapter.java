package translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.base.db.bean.SimultaneousChunk;

import app.binding3.DataBindingUtil;
import app.databinding.SimultaneousChunkBinding;
import com.dravelio.glasses.R;
import view.BaseListAdapter;

/**
 * The chunks of one simultaneous-interpretation session, one row each.
 */
public final class SimultaneousAdapter extends BaseListAdapter {

    public static final class ChunkViewHolder extends RecyclerView.ViewHolder {
        public final SimultaneousChunkBinding binding;

        public ChunkViewHolder(SimultaneousChunkBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        return new ChunkViewHolder((SimultaneousChunkBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.simultaneous_chunk, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        SimultaneousChunkBinding binding = ((ChunkViewHolder) holder).binding;
        binding.setChunk((SimultaneousChunk) item);
        binding.executePendingBindings();
    }
}
