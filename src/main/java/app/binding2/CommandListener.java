package app.binding2;

import app.command.Packet;

/**
 * Listener notified with command events.
 */
public interface CommandListener {
    /**
     * Receives one command event.
     *
     * @param packet the command packet
     */
    void onCommand(Packet packet);
}
