package visionota;

import java.io.File;

import ota.OtaManager;

/**
 * One vision (Allwinner) OTA start awaiting the phone's local address: the OTA manager, the
 * generation it belongs to and the firmware file to serve.
 */
public final class VisionOtaRequest {
    public final OtaManager owner;
    public final int generation;
    public final File file;

    public VisionOtaRequest(OtaManager owner, int generation, File file) {
        this.owner = owner;
        this.generation = generation;
        this.file = file;
    }
}
