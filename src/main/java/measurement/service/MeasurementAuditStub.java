/*
 * Abstract service-side base on ServiceStubBase that implements DiskCache.
 */
package measurement.service;

import binder.ServiceStubBase;

public abstract class MeasurementAuditStub extends ServiceStubBase implements DiskCache {
    public static final int DEFAULT_VALUE = 0;
}
