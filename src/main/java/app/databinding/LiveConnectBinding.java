/*
 * Declares the live-connect screen's binding, with a presenter field and a view model field.
 * inflate builds it from the live_connect layout, detached from any parent, through the shared
 * ViewDataBinding path.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.ui.LiveConnectActivity;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.livestream.LiveConnectHolder;

public abstract class LiveConnectBinding extends ViewDataBinding {

    public LiveConnectActivity.ConnectViewModel mPresenter;
    public LiveConnectHolder mViewModel;

    public static LiveConnectBinding inflate(LayoutInflater inflater) {
        // touches the shared mapper so it is initialised before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (LiveConnectBinding) ViewDataBinding.inflateInternal(inflater, R.layout.live_connect, null, false, null);
    }

    /**
     * localFieldCount, root and component go straight to the superclass unchanged.
     */
    public LiveConnectBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}
