/*
 * Delivers one version record to a version callback when run. Modes 0 and 1 call the callback
 * directly and so need it non-null. Any other mode skips the call when the callback is null; that
 * includes the mode 2 that ResponseDispatcher passes.
 */
package app.binding2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.conn.callback.CRPDeviceVersionCallback;
import com.dravelio.glasses.conn.protos.VersionInfo;

/**
 * Dispatches device-version info to a version callback.
 */
public final class DeviceVersionTask implements Runnable {

    public final int mode;
    public final CRPDeviceVersionCallback callback;
    public final VersionInfo info;

    public DeviceVersionTask(@Nullable CRPDeviceVersionCallback callback, @NonNull VersionInfo info, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                callback.onDeviceVersion(info);
                break;
            case 1:
                callback.onDeviceVersion(info);
                break;
            default:
                CRPDeviceVersionCallback versionCallback = callback;
                if (versionCallback != null) {
                    versionCallback.onDeviceVersion(info);
                }
                break;
        }
    }
}
