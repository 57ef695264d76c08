package app.device.bk;

import java.io.File;

/**
 * A BK firmware ready for the OTA transfer: the .rbl file to send and, when it was unpacked from a
 * zip, the folder it was unpacked into (null for an .rbl used in place), which is deleted when the
 * OTA session ends.
 */
public final class PreparedFirmware {
    public final File firmwareFile;
    public final File extractDir;

    public PreparedFirmware(File firmwareFile, File extractDir) {
        this.firmwareFile = firmwareFile;
        this.extractDir = extractDir;
    }
}
