package app.ble.queue;

public abstract class CommandDispatcherHolder {
    /**
     * Built when this class first loads, giving one shared dispatcher.
     */
    static final CommandDispatcher instance = new CommandDispatcher();
}
