/*
 * Builds the shared orientation state with both address fields set to "". This lets the equals
 * calls on them run before any request or reply has filled them.
 */
package device.firmware;

public abstract class CameraOrientationHolder {
    public static final CameraOrientationState state;

    static {
        CameraOrientationState orientationState = new CameraOrientationState();
        orientationState.pendingAddress = "";
        orientationState.orientationAddress = "";
        state = orientationState;
    }
}
