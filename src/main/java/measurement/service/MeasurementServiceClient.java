package measurement.service;

import android.os.IBinder;

import com.google.android.gms.internal.measurement.x_2;

public final class MeasurementServiceClient extends x_2 implements MeasurementService {
    /**
     * This adds no behaviour; the binder, string and int go unchanged to the superclass.
     */
    public MeasurementServiceClient(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
