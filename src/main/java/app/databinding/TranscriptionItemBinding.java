/*
 * Declares the binding for one recording transcription row, with a single item field set through
 * an abstract setter. inflate builds the row detached from the transcription_item layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;

public abstract class TranscriptionItemBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public RecordingTranscriptionItem mItem;

    static {
        DEFAULT_VALUE = 0;
    }

    public static TranscriptionItemBinding inflate(LayoutInflater inflater) {
        // touches the shared mapper so it is initialised before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (TranscriptionItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.transcription_item, null, false, null);
    }

    public abstract void setItem(RecordingTranscriptionItem item);

    /**
     * The caller supplies the local field count, which is passed to the superclass unchanged.
     */
    public TranscriptionItemBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}
