package app.bluetooth;

/**
 * An action run once the BLE link allows it (see ImageBackupUtils.runIfAllowed).
 */
public interface Callable2 {
    void call();
}
