/*
 * Outcome stored in a Packet; the short Packet constructor sets UNKNOWN.
 */
package app.command;

public enum ResultCode {
    SUCCESS,
    FAILURE,
    UNSUPPORTED,
    UNKNOWN
}
