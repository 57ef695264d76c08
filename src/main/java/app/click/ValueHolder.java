package app.click;

import app.analytics.EventRelay;

import app.databinding.WifiConnectBinding;

import app.db.dao.TranscriptionApi;

import app.firmware.ota.TranslationCallbacks;

public final class ValueHolder {
    public final Object value;

    public ValueHolder(TranslationCallbacks translationCallbacks, TranscriptionApi transcriptionApi) {
        // Assigned before the relay is registered, so the relay never sees this holder with value
        // unset.
        this.value = transcriptionApi;
        translationCallbacks.registerEventListener(new EventRelay(this));
    }

    /**
     * This constructor registers nothing; it only keeps the binding.
     */
    public ValueHolder(WifiConnectBinding wifiConnectBinding) {
        this.value = wifiConnectBinding;
    }
}
