// Stand-in for the glasses maker's pay-certification SDK (not served by any registry): how the SDK
// sends its packets to the device; true when the write was queued.
package com.android.mltcode.paycertificationapi;

public interface IWrite {
    boolean onWrite(byte[] data);
}
