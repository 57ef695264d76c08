/*
 * Holds the one shared VisionOtaManager, created when this class loads.
 */
package app.firmware.ota;

public abstract class OtaManagerHolder {
    public static final VisionOtaManager manager = new VisionOtaManager();
}
