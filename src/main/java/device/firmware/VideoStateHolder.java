/*
 * Holds one shared video setting state, created when this class is first loaded.
 */
package device.firmware;

public abstract class VideoStateHolder {
    public static final VideoSettingState videoState = new VideoSettingState();
}
