/*
 * Priority level given to each BleCommand when it is built.
 */
package app.ble.queue;

public enum CommandPriority {
    NORMAL,
    HIGH
}
