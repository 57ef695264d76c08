/*
 * Client-side binder proxy that passes its three constructor arguments unchanged to BinderProxy
 * and implements DiskCache.
 */
package measurement.service;

import android.os.IBinder;

import remote.BinderProxy;

public final class MeasurementAuditClient extends BinderProxy implements DiskCache {
    public MeasurementAuditClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
