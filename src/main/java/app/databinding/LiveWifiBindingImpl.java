package app.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.livestream.LiveWifiHolder;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.ui.LiveWifiActivity;

import wifi2.LogBindingAdapter;
import wifi2.WifiListAdapter;

/**
 * Binding for the live Wi-Fi layout: the networks' list takes the handler (id 1), the other
 * network's row the listener (id 11); the holder (id 7) and the screen's model (id 36) are kept.
 */
public class LiveWifiBindingImpl extends LiveWifiBinding {
    public long dirtyFlags;

    public LiveWifiBindingImpl(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
        ((RecyclerView) getRoot().findViewById(R.id.wifi_list)).setAdapter(handler);
        ((RecyclerView) getRoot().findViewById(R.id.wifi_other)).setAdapter(listener);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (variableId == 1) {
            handler = (WifiListAdapter) variable;
        } else if (variableId == 11) {
            listener = (LogBindingAdapter) variable;
        } else if (variableId == 7) {
            viewModel = (LiveWifiHolder) variable;
        } else if (variableId == 36) {
            state = (LiveWifiActivity.WifiViewModel) variable;
        } else {
            return false;
        }
        invalidateAll();
        return true;
    }
}
