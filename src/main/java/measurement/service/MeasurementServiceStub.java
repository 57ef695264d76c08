/*
 * Abstract service-side base on ServiceStubBase that implements MeasurementService.
 */
package measurement.service;

import binder.ServiceStubBase;

public abstract class MeasurementServiceStub extends ServiceStubBase implements MeasurementService {
    public static final int DEFAULT_VALUE = 0;
}
