/*
 * Holds one speech request's progress: its id, start time, status label, first-audio and
 * completion times, and whether a file arrived.
 */
package tts;

public final class RequestState {
    public final long requestId;
    public final long startTimeMillis;
    public volatile String status = "enqueue";
    public volatile long firstAudioTime = 0L;
    public volatile long completedTime = -1L;
    public boolean fileReady;

    public RequestState(long requestId, long startTimeMillis) {
        this.requestId = requestId;
        this.startTimeMillis = startTimeMillis;
    }
}
