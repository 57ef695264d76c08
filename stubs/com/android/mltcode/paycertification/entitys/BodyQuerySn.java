// Stand-in for the pay-certification SDK's serial-number query body (the SDK is not served by any
// registry): PayCertificationApi.querySnByMac hands it to the device API as is.
package com.android.mltcode.paycertification.entitys;

public class BodyQuerySn {
}
