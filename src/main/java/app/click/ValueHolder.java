package app.click;

import app.databinding.WifiConnectBinding;

public final class ValueHolder {
    public final Object value;

    /**
     * This constructor registers nothing; it only keeps the binding.
     */
    public ValueHolder(WifiConnectBinding wifiConnectBinding) {
        this.value = wifiConnectBinding;
    }
}
