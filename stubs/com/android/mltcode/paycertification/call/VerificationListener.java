// Stand-in for the glasses maker's pay-certification SDK (not served by any registry): the outcome
// of one device verification exchange.
package com.android.mltcode.paycertification.call;

public interface VerificationListener {
    void onSuccess();

    void onError(int code);

    void onUnknown(int code);
}
