/*
 * Mutable holder for the latest new-firmware version info; it starts null.
 */
package device.firmware;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

public final class FirmwareVersionHolder {
    public CRPNewFirmwareVersionInfo versionInfo;
}
