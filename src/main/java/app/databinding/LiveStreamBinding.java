/*
 * Abstract binding for the live stream layout that carries a view-model handler and a click
 * presenter for subclasses to bind. inflate builds the layout from R.layout.live_stream without a
 * parent or binding component and casts the result to this type, so a mismatched mapping fails
 * with ClassCastException.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.ui.LiveStreamActivity;
import com.dravelio.glasses.device.live.ui.StreamClickHandler;

public abstract class LiveStreamBinding extends ViewDataBinding {
    public LiveStreamActivity.StreamViewModel handler;
    public StreamClickHandler presenter;

    public LiveStreamBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static LiveStreamBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (LiveStreamBinding) ViewDataBinding.inflateInternal(inflater, R.layout.live_stream, null, false, null);
    }
}
