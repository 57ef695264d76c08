/*
 * Holds one shared storage-info callback, created when this class is first loaded.
 */
package device.firmware;

public abstract class StorageInfoHolder {
    public static final StorageInfoCallback callback = new StorageInfoCallback();
}
