/*
 * Resumes audio that was buffered while an init waited. Kind 0 only requeues itself as kind 1 on
 * the pipeline's runner, and kind 1 works under the pipeline's resource lock. If the request is
 * still pending, its generation and owner window hold, and credentials exist, the frames are
 * joined and written into a newly started decode stream. A request that fails the generation or
 * window check clears the wait and sets needsReset.
 */
package app.task;

import android.os.SystemClock;

import com.jieli.jl_audio_decode.opus.OpusManager;
import com.jieli.jl_audio_decode.opus.model.OpusOption;

import java.util.ArrayList;

import app.avi.util.CommonHelpers;
import app.command.DeviceManager;
import auth.SharedHolder;

/**
 * kind 0 reposts itself as kind 1; kind 1 resumes a pending audio init request,
 * flushing the buffered frames into a new stream when the request is still valid.
 */
public final class AudioInitTask implements Runnable {

    public final int kind;
    public final AiAudioPipeline pipeline;
    public final PendingRequest request;

    public AudioInitTask(AiAudioPipeline pipeline, PendingRequest request, int kind) {
        this.kind = kind;
        this.pipeline = pipeline;
        this.request = request;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Makes the real work go through the runner's queue rather than run on the thread
                // that ran kind 0.
                pipeline.runner.submitCleanup(new AudioInitTask(pipeline, request, 1));
                return;
            }
            default: {
                AiAudioPipeline pipeline = this.pipeline;
                PendingRequest request = this.request;
                // If the lock is not taken, this run does nothing and nothing here retries it.
                if (pipeline.ai.tryAcquireResourceLock("my_audio_init")) {
                    try {
                        // A request that was replaced or cleared after it was queued is ignored.
                        if (pipeline.pendingInit == request) {
                            if (pipeline.initGeneration == pipeline.ai.currentGeneration()
                                    && request.isSameOwnerWithinWindow(DeviceManager.getInstance().getSession(), SystemClock.elapsedRealtime())) {
                                // Without credentials nothing is cleared, so the request stays
                                // pending for a later run, such as the one AuthStateForwarder
                                // queues.
                                if (SharedHolder.instance.hasCredentials()) {
                                    // retries serves as the total byte count. Example: frames of
                                    // 40 and 60 bytes fill bytes 0-39 and 40-99 of a 100-byte
                                    // buffer.
                                    int totalBytes = request.retries;
                                    byte[] buffer = new byte[totalBytes];
                                    ArrayList frames = request.items;
                                    int size = frames.size();
                                    int offset = 0;
                                    int index = 0;
                                    // Concatenate the buffered frames into one buffer.
                                    while (index < size) {
                                        Object item = frames.get(index);
                                        index++;
                                        byte[] frame = (byte[]) item;
                                        System.arraycopy(frame, 0, buffer, offset, frame.length);
                                        offset += frame.length;
                                    }
                                    int frameCount = request.items.size();
                                    boolean ended = request.cancelled;
                                    long waitedMs = SystemClock.elapsedRealtime() - request.startTime;
                                    // The wait is cleared and needsReset dropped before the stream
                                    // starts, so a failed start is the only way it is set again
                                    // here.
                                    pipeline.clearInitWait("initialized");
                                    pipeline.needsReset = false;
                                    PacketTracker stream = new PacketTracker(new OpusOption().getPacketSize(), request.owner);
                                    // If the stream does not start, the buffered audio is
                                    // discarded and needsReset stays set.
                                    if (!pipeline.startDecodeStream2(stream)) {
                                        pipeline.needsReset = true;
                                    } else {
                                        CommonHelpers.logVerbose("MY AI init wait resumed: generation=" + stream.lastSeq + ", elapsedMs=" + waitedMs
                                                + ", frames=" + frameCount);
                                        // The stream offset grows by every buffered byte. A
                                        // cancelled request drains right after the write.
                                        stream.offset += (long) totalBytes;
                                        ((OpusManager) pipeline.opusContext.owner).writeAudioStream(buffer);
                                        if (ended) {
                                            pipeline.beginDrain(stream);
                                        }
                                    }
                                }
                            } else {
                                // The generation changed or the owner window check failed, so the
                                // wait is dropped and a reset is requested.
                                pipeline.clearInitWait("timeout_or_session_changed");
                                pipeline.needsReset = true;
                            }
                        }
                    } finally {
                        pipeline.lock.unlock();
                    }
                }
                return;
            }
        }
    }
}
