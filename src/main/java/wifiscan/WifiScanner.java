package wifiscan;

/**
 * Told by a DispatchReceiver of kind 3 when the phone's Wi-Fi scan results are ready.
 */
public interface WifiScanner {
    void onScanResultsAvailable();
}
