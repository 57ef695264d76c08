package events;

/**
 * Told by a DispatchReceiver of kind 4 of each broadcast it hears.
 */
public interface BroadcastListener {
    void onBroadcast();
}
