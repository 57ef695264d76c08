/*
 * Shows a WifiItem's SSID in a text view and keeps it up to date. setWifiItem sets dirty bit 0x2,
 * an SSID change reported through onFieldChange sets 0x1, and invalidateAll sets 0x4.
 * executeBindings takes and clears the flags, re-registers the SSID observable at local slot 0 for
 * the current item, and writes its string to ssidView whenever any of the three bits is set.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.glasses.device.live.data.bean.WifiItem;

import app.observable.ObservableValue;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.R;

public class WifiItemBinding extends WifiItemBaseBinding {
    public static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1, then the constructor's invalidateAll sets it to 0x4.
     */
    public long dirtyFlags = -1L;
    public final TextView ssidView;

    static {
        sViewsWithIds = new SparseIntArray();
        // The signal icon takes slot 2; slots 0 and 1 of the 3-slot array hold the root and the
        // SSID view.
        sViewsWithIds.put(R.id.signal_icon, 2);
    }

    public WifiItemBinding(View root) {
        this(
                root,
                ViewDataBinding.mapBindings(root, 3, null, sViewsWithIds));
    }

    private WifiItemBinding(View root, Object[] bindings) {
        super(null, root,
                (ImageView) bindings[2]
        );
        ((RelativeLayout) bindings[0]).setTag(null);
        this.ssidView = (TextView) bindings[1];
        this.ssidView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 36 expects a WifiItem, so any other type throws ClassCastException; other ids return
        // false.
        if (36 == variableId) {
            setWifiItem((WifiItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setWifiItem(WifiItem WifiItem) {
        this.wifiItem = WifiItem;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0:
                return onChangeWifiItemSsid((ObservableValue) object, fieldId);
        }
        return false;
    }

    private boolean onChangeWifiItemSsid(ObservableValue object, int fieldId) {
        // Only fieldId 0 counts as a change; it sets bit 0x1 and returns true.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String wifiItemSsid = null;
        ObservableField wifiItemGet = null;
        WifiItem wifiItem = this.wifiItem;
        // 0x7 covers all three bits, so any change re-reads the SSID; a null item or a null ssid
        // field leaves wifiItemSsid null, and the registration at slot 0 then receives null.
        if ((dirtyFlags & 0x7L) != 0) {
            if (wifiItem != null) {
                wifiItemGet = wifiItem.ssid;
            }
            updateRegistration(0x0, wifiItemGet);
            if (wifiItemGet != null) {
                wifiItemSsid = (String) wifiItemGet.mValue;
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // When the SSID is missing, null is passed to setText as is.
            MediaStabilizeUtils.setText(this.ssidView, wifiItemSsid);
        }
    }

}
