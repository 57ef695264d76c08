/*
 * Classes a Packet as a response, an event or stream data.
 */
package app.command;

public enum PacketType {
    RESPONSE,
    EVENT,
    STREAM
}
