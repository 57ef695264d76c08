package app.scanning;

/** The request that a partial scan-permission result answers; its callback reads nothing from it. */
public final class ScanRequest {
}
