package app.binding2;

import app.command.CommandEvent;

/**
 * Listener notified with command events.
 */
public interface CommandListener {
    /**
     * Receives one command event.
     *
     * @param event the command event
     */
    void onCommand(CommandEvent event);
}
