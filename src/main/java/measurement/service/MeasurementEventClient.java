/*
 * Client-side binder proxy that passes its three constructor arguments unchanged to BinderProxy.
 */
package measurement.service;

import android.os.IBinder;

import remote.BinderProxy;

public final class MeasurementEventClient extends BinderProxy {
    public MeasurementEventClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
