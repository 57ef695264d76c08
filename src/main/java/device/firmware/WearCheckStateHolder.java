/*
 * Holds one shared wear-check state, created when this class is first loaded.
 */
package device.firmware;

public abstract class WearCheckStateHolder {
    public static final WearCheckState state = new WearCheckState();
}
