package app.binding2;

import app.command.DeviceSession;

/**
 * One realtime audio packet from the glasses, tagged with the session, generation and epoch it
 * was queued under, so AudioDispatcher can drop it once that session has moved on. type is the
 * session mode: 2 for AI chat, 3 for translation.
 */
public final class QueuedAudioFrame {
    public final DeviceSession owner;
    public final int generation;
    public final int epoch;
    public final int frameIndex;
    public final int type;
    public final byte[] data;

    public QueuedAudioFrame(DeviceSession owner, int generation, int epoch, int frameIndex, int type, byte[] data) {
        this.owner = owner;
        this.generation = generation;
        this.epoch = epoch;
        this.frameIndex = frameIndex;
        this.type = type;
        this.data = data;
    }
}
