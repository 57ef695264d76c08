/*
 * Client-side binder proxy that passes its three constructor arguments unchanged to BinderProxy.
 */
package measurement.service;

import android.os.IBinder;

import remote.BinderProxy;

public final class MeasurementServiceClient extends BinderProxy {
    public MeasurementServiceClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
