/*
 * Holds one shared static requester, created when this class is first loaded.
 */
package device.firmware;

import ota.VisionOtaAddressRequester;

public abstract class AiButtonHolder {
    public static final VisionOtaAddressRequester requester = new VisionOtaAddressRequester();
}
