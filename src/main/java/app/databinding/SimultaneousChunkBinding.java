/*
 * Base class for the data binding of the simultaneous_chunk layout, holding the SimultaneousChunk
 * it shows. Subclasses implement setChunk. The instance is created by
 * ViewDataBinding.inflateInternal with no parent and no component.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.db.bean.SimultaneousChunk;
import com.dravelio.glasses.R;

public abstract class SimultaneousChunkBinding extends ViewDataBinding {
    /**
     * Starts null and is not assigned in this class.
     */
    public SimultaneousChunk chunk;

    public abstract void setChunk(SimultaneousChunk simultaneousChunk);

    public static SimultaneousChunkBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (SimultaneousChunkBinding) ViewDataBinding.inflateInternal(inflater, R.layout.simultaneous_chunk, null, false, null);
    }

    public SimultaneousChunkBinding(int i, View view, Object obj) {
        super(i, view, obj);
    }
}
