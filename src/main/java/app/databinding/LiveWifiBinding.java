/*
 * Abstract base binding for R.layout.live_wifi that holds its four variables and inflates the
 * layout through ViewDataBinding.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.livestream.LiveWifiHolder;
import com.dravelio.glasses.R;
import wifi2.LogBindingAdapter;
import wifi2.WifiListAdapter;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;

public abstract class LiveWifiBinding extends ViewDataBinding {

    /**
     * The four variables start as null, and nothing in this class reads or writes them.
     */
    public LiveWifiHolder viewModel;
    public LiveWifiActivity.WifiViewModel state;
    public WifiListAdapter handler;
    public LogBindingAdapter listener;

    /**
     * Passes the observable slot count, the root view and the component straight to
     * ViewDataBinding.
     */
    public LiveWifiBinding(int localFieldCount, View root, Object bindingComponent ) {
        super(localFieldCount, root, bindingComponent);
    }
    public static LiveWifiBinding inflate( LayoutInflater inflater ) {
        // reads the default mapper; the value itself is unused
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflates with no parent, without attaching and with a null component; the result is
        // cast, so a different binding class would throw ClassCastException.
        return (LiveWifiBinding) ViewDataBinding.inflateInternal(inflater, R.layout.live_wifi, null, false, null);
    }


}
