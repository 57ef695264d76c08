/*
 * Holds one shared automatic-shutdown state, created when this class is first loaded.
 */
package device.firmware;

public abstract class AutoShutdownHolder {
    public static final AutoShutdownState state = new AutoShutdownState();
}
