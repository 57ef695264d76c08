package app.firmware.ota;

/**
 * The screen side of one vision OTA run, held by VisionOtaManager while the run is current and
 * handed back when the session is reset: it is told when a step fails.
 */
public interface OtaListener {

    void onError(String message);

    void onWifiEnableFailed();
}
