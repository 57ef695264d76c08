/*
 * Only keeps the DeviceRecoveryActivity given to its constructor, with no behaviour of its own.
 */
package com.dravelio.glasses.users.guide;

public final class DeviceRecoveryHolder {
    public final DeviceRecoveryActivity activity;

    public DeviceRecoveryHolder(DeviceRecoveryActivity activity) {
        this.activity = activity;
    }
}
