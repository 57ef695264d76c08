package app.binding2;

/**
 * One write in GattWriteArbiter: its id, the request being sent chunk by chunk from offset, and
 * the callback that hears the result. cancelled stops further chunks.
 */
public final class ArbiterToken {
    public long id;
    public Object command;
    public Object callback;
    public int offset;
    public volatile boolean cancelled;
}
