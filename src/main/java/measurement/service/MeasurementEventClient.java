package measurement.service;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class MeasurementEventClient extends x_2 implements MeasurementEventService {
    /**
     * This adds no behaviour; the binder, string and int go unchanged to the superclass.
     */
    public MeasurementEventClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
