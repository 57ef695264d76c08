package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.device.live.data.bean.WifiItem;

/**
 * Abstract holder for WifiItemBinding: the signalIcon view plus the bound wifiItem.
 */
public abstract class WifiItemBaseBinding extends Z.w_2 {
    public static final int STATE_NONE = 0;
    public final ImageView signalIcon;
    public WifiItem wifiItem;

    public WifiItemBaseBinding(Z.f_2 _bindingComponent, View _root
            , ImageView signalIcon) {
        // The 1 equals the single localFieldId (0, the ssid) that WifiItemBinding.p() handles.
        super(1, _root, _bindingComponent);
        this.signalIcon = signalIcon;
    }

    public abstract void setWifiItem(WifiItem wifiItem);

    public static WifiItemBaseBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        return (WifiItemBaseBinding) Z.w_2.l(inflater, 2131624247, null, false, null);
    }

}
