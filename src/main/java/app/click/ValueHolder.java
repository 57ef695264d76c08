package app.click;

import android.text.Editable;
import android.text.TextWatcher;

import app.databinding.WifiConnectBinding;
import app.state2.FormState;
import app.state2.SourceHolder;

public final class ValueHolder implements TextWatcher {
    public final Object value;

    /**
     * The Wi-Fi form's password watcher: it keeps the binding, and connect is enabled while the
     * password is not empty.
     */
    public ValueHolder(WifiConnectBinding wifiConnectBinding) {
        this.value = wifiConnectBinding;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SourceHolder holder = ((WifiConnectBinding) value).itemHandler;
        if (holder != null) {
            ((FormState) holder.dialog.binding).enabled.set(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
