package app.binding2;

/**
 * A receiver of the BK device's media state, registered with BkDeviceStateManager.addMediaListener.
 */
public interface BleSessionListener {
}
