/*
 * Declares the signal icon view and the wifiItem variable of the wifi_item_base layout. Subclasses
 * must implement setWifiItem, and inflate builds the layout with no parent and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.data.bean.WifiItem;

public abstract class WifiItemBaseBinding extends ViewDataBinding {
    public static final int STATE_NONE = 0;
    public final ImageView signalIcon;
    /**
     * Not final, so setWifiItem implementations can replace it.
     */
    public WifiItem wifiItem;

    public WifiItemBaseBinding(DataBindingComponent _bindingComponent, View _root
            , ImageView signalIcon) {
        // Reserves one observable slot in the base class.
        super(1, _root, _bindingComponent);
        this.signalIcon = signalIcon;
    }

    public abstract void setWifiItem(WifiItem wifiItem);

    public static WifiItemBaseBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (WifiItemBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.wifi_item_base, null, false, null);
    }

}
