package measurement.service;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class MeasurementAuditClient extends x_2 implements DiskCache {
    /**
     * This adds no behaviour; the binder, string and int go unchanged to the superclass.
     */
    public MeasurementAuditClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
