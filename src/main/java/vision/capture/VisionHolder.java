/*
 * Holds one shared VisionManager, created when the class is first used.
 */
package vision.capture;

public abstract class VisionHolder {
    public static final VisionManager visionManager = new VisionManager();
}
