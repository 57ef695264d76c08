package asr;

import app.firmware.ota.TranslationCallbacks;

/**
 * Fields are volatile so a write on one thread is seen by other threads without locking.
 */
public final class AsrConnectionState {
    /** Set while the glasses' audio is being recorded and fed to the ASR client. */
    public volatile boolean running;
    public volatile TranslationCallbacks listener;
}
