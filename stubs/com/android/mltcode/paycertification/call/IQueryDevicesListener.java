// Stand-in for the pay-certification SDK's serial-number query listener (the SDK is not served by
// any registry): PayCertificationApi.querySnByMac passes it on to the query's callback.
package com.android.mltcode.paycertification.call;

public interface IQueryDevicesListener {
}
