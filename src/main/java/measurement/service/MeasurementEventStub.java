/*
 * Abstract service-side base on ServiceStubBase that implements MeasurementEventService.
 */
package measurement.service;

import binder.ServiceStubBase;

public abstract class MeasurementEventStub extends ServiceStubBase implements MeasurementEventService {
    public static final int DEFAULT_VALUE = 0;
}
