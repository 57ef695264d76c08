package app.device;

/**
 * The two supported transfer operations.
 */
public enum TransferOwner{
    /**
     * MediaImportSession records its cleanups under MEDIA_DOWNLOAD.
     */
    OTA,
    MEDIA_DOWNLOAD
}
