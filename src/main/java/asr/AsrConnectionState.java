package asr;

import app.firmware.ota.TranslationCallbacks;

/**
 * Fields are volatile so a write on one thread is seen by other threads without locking.
 */
public final class AsrConnectionState {
    public volatile boolean connected;
    public volatile TranslationCallbacks client;
}
