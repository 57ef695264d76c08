/*
 * Reassembles photo data that the glasses send as opcode 50 packets into one JPEG or H.264 stream,
 * and hands each chunk to the PhotoCapture in the decoder holder. attach binds the store to a
 * connection generation, and reset unbinds it. onCommand then checks each packet, detects the
 * format from a start chunk, opens a stream, writes chunks and completes on the final status.
 * Per-stream state (format, byte count, last two bytes, stream id) is shared by these methods
 * under the store's monitor. Each stream arms a 5 s per-chunk timer and a 15 s whole-stream timer,
 * and onTimeout aborts with a retry only if the timed-out stream is still the active one.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.command.Packet;
import app.enhance.StateNames;
import app.task.NamedThreadFactory;
import vision.capture.PhotoCapture;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class BtConnectionStateStore implements CommandListener {

    public final LogStorageCommands writer;
    public final OpusDecoderHolder holder;
    public final int maxBytes;
    public final BkDeviceStateManager bus;
    public ScheduledExecutorService scheduler;

    /**
     * -1 means unbound, and onCommand drops every packet until attach stores a generation.
     */
    public int generation = -1;
    // 1 = none/unrecognized, 2 = JPEG, 3 = H.264
    public int format = 1;
    public boolean streamActive;
    public boolean awaitingFirstChunk;
    public int bytesReceived;
    /**
     * Incremented by each startStream, and timers carry the id they were scheduled for, so a timer
     * left over from an earlier stream is ignored by onTimeout.
     */
    public long streamId;
    // Bumped by each AI-recognition photo request; the start timeout checks it.
    public long pendingId;
    public long lastPacketTime;
    /**
     * Last two payload bytes as unsigned values 0..255, used for the JPEG EOI check; -1 means no
     * byte yet and can never match 0xFF or 0xD9.
     */
    public int prevByte = -1;
    public int lastByte = -1;
    public ScheduledFuture<?> startTimeout;
    public ScheduledFuture<?> chunkTimeout;
    public ScheduledFuture<?> idleTimeout;

    public BtConnectionStateStore(BleConnection connection, BkDeviceStateManager bus) {
        this.writer = new LogStorageCommands(connection);
        this.holder = new OpusDecoderHolder(2);
        // Caps one stream at 5 MiB (5 × 1024 × 1024 bytes); writeChunk fails past it.
        this.maxBytes = 5242880;
        this.bus = bus;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory(10));
    }

    public synchronized void attach(int generation) {
        // Removed before being added back so a repeated attach never registers the store twice; a
        // stream in progress is dropped without retry.
        bus.removeOpcodeListener(50, this);
        abort("bind", false);
        // A shut-down executor rejects new tasks, so a fresh one is built before any stream can
        // schedule timers.
        if (scheduler == null || scheduler.isShutdown() || scheduler.isTerminated()) {
            scheduler = Executors.newSingleThreadScheduledExecutor(
                    new NamedThreadFactory(10));
        }
        this.generation = generation;
        bus.addOpcodeListener(50, this);
    }

    public synchronized void reset() {
        bus.removeOpcodeListener(50, this);
        // With generation -1, onCommand ignores any packet still delivered.
        generation = -1;
        abort("clear", false);
    }

    /**
     * Callers here hold this store's monitor. With no stream open it only cancels timers;
     * otherwise it clears all per-stream state, makes the capture drop its partial write and then
     * either asks for the photo again or fails the request.
     */
    public void abort(String reason, boolean retry) {
        if (!streamActive && !awaitingFirstChunk) {
            cancelTimeouts();
            return;
        }
        // Saved before the state is cleared so the log line names the aborted stream.
        long abortedStreamId = streamId;
        cancelTimeouts();
        streamActive = false;
        awaitingFirstChunk = false;
        format = 1;
        bytesReceived = 0;
        prevByte = -1;
        lastByte = -1;
        PhotoCapture capture = (PhotoCapture) holder.handle;
        synchronized (capture) {
            CommonHelpers.logDebug("photo stream aborted, retry=" + retry);
            capture.abortWrite();
            if (retry) {
                // Retry once; a further failure is reported
                if (!capture.pending) {
                    capture.pending = true;
                    capture.runPhotoAction();
                } else {
                    capture.failNextRequest();
                }
            } else {
                // Without retry the capture leaves streaming mode and the waiting request fails at
                // once.
                capture.streaming = false;
                capture.failNextRequest();
            }
        }
        CommonHelpers.logDebug("bk photo stream aborted: streamId="
                + abortedStreamId + ", reason=" + reason + ", retry=" + retry);
    }

    @Override
    public synchronized void onCommand(Packet packet) {
        // Drops packets of another opcode, of an unbound store, of an older connection generation
        // or outside a BK session.
        if (packet.getOpcode() != 50
                || generation < 0
                || !writer.connection.isCurrentGeneration(generation)
                || !writer.connection.isBkSession()) {
            return;
        }
        int status = packet.getRawStatus();
        byte[] payload = packet.getPayload();
        // Status 3 keeps a stream open and status 0 ends it; any other status aborts an open
        // stream with a retry.
        if (status != 3 && status != 0) {
            if (!streamActive && !awaitingFirstChunk) {
                logDroppedPacket(status, payload, "invalid status while idle");
            } else {
                abort("invalid status=" + status, true);
            }
            return;
        }
        // JPEG starts with the SOI marker; H.264 with a start code followed by an SPS unit
        int detectedFormat = 3;
        if (payload != null && payload.length >= 2
                && (payload[0] & 0xFF) == 0xFF && (payload[1] & 0xFF) == 0xD8) {
            detectedFormat = 2;
        } else if (payload != null) {
            int zeros;
            for (zeros = 0; zeros < payload.length && payload[zeros] == 0; zeros++) {}
            if (zeros >= 2) {
                int nalHeader = zeros + 1;
                if (nalHeader >= payload.length || payload[zeros] != 1
                        || (payload[nalHeader] & 0x1F) != 7) {
                    detectedFormat = 1;
                }
            } else {
                detectedFormat = 1;
            }
        } else {
            detectedFormat = 1;
        }
        // A non-start chunk with no open stream is dropped. A start chunk opens a stream, and when
        // no first chunk was awaited the capture is switched to streaming first.
        if (!streamActive) {
            if (detectedFormat == 1) {
                logDroppedPacket(status, payload, awaitingFirstChunk
                        ? "waiting for JPEG/H.264 start" : "late packet while idle");
                return;
            }
            if (!awaitingFirstChunk) {
                PhotoCapture capture = (PhotoCapture) holder.handle;
                synchronized (capture) {
                    capture.pending = false;
                    capture.streaming = true;
                }
            }
            startStream(detectedFormat);
        } else if (detectedFormat != 1) {
            abort("new media start", false);
            PhotoCapture capture = (PhotoCapture) holder.handle;
            synchronized (capture) {
                capture.pending = false;
                capture.streaming = true;
            }
            startStream(detectedFormat);
        }
        // Also runs for the start chunk, so its bytes are part of the written stream.
        if (!writeChunk(payload)) {
            abort("write or size failure", true);
            return;
        }
        // A finished JPEG must end with the EOI marker
        if (status == 0) {
            // Example: a JPEG ending in FF D9 completes; one ending in FF D8, or only one byte
            // long, is aborted with a retry.
            if (format == 2 && !(prevByte == 0xFF && lastByte == 0xD9)) {
                abort("missing JPEG EOI", true);
                return;
            }
            complete();
        }
    }

    /**
     * Returns false when the cap would be passed or the capture write fails, and the caller then
     * aborts. A null or empty payload writes nothing but still restarts the chunk timer.
     */
    public boolean writeChunk(byte[] payload) {
        if (payload == null || payload.length == 0) {
            scheduleIdleTimeout(streamId);
            return true;
        }
        // Written as a subtraction so the sum cannot overflow int. Example: 5,242,000 received and
        // a 1,000-byte chunk gives 5,242,000 > 5,241,880, so it fails.
        if (bytesReceived > maxBytes - payload.length) {
            return false;
        }
        if (!((PhotoCapture) holder.handle).writeChunk(payload)) {
            return false;
        }
        bytesReceived += payload.length;
        // Every byte passes through so that one-byte chunks still leave the correct final pair.
        for (byte b : payload) {
            prevByte = lastByte;
            lastByte = b & 0xFF;
        }
        scheduleIdleTimeout(streamId);
        return true;
    }

    /**
     * Values are taken before the reset for the closing log line, and the capture hears of the end
     * only after the state is cleared.
     */
    public void complete() {
        int byteCount = bytesReceived;
        long completedStreamId = streamId;
        int completedFormat = format;
        cancelTimeouts();
        streamActive = false;
        format = 1;
        bytesReceived = 0;
        prevByte = -1;
        lastByte = -1;
        ((PhotoCapture) holder.handle).onPhotoEnd();
        CommonHelpers.logVerbose("bk photo stream completed: streamId="
                + completedStreamId + ", format="
                + StateNames.getCodecName(completedFormat) + ", bytes=" + byteCount);
    }

    /**
     * Resets per-stream state, gives the stream a new id and tells the capture whether it is H.264
     * (format 3). It then arms both timers for that id: the 5 s chunk timer and a 15 s one, kept
     * in idleTimeout.
     */
    public void startStream(int detectedFormat) {
        awaitingFirstChunk = false;
        cancelStartTimeout();
        streamActive = true;
        format = detectedFormat;
        bytesReceived = 0;
        prevByte = -1;
        lastByte = -1;
        streamId++;
        long activeStreamId = streamId;
        PhotoCapture capture = (PhotoCapture) holder.handle;
        if (detectedFormat == 3) {
            synchronized (capture) {
                capture.onPhotoStreamStart(true);
            }
        } else {
            synchronized (capture) {
                capture.onPhotoStreamStart(false);
            }
        }
        scheduleIdleTimeout(activeStreamId);
        idleTimeout = scheduler.schedule(
                new TransferTimeoutTask(this, activeStreamId, 1),
                15000L,
                TimeUnit.MILLISECONDS);
        CommonHelpers.logVerbose("bk photo stream started: generation="
                + generation + ", streamId=" + activeStreamId
                + ", format=" + StateNames.getCodecName(detectedFormat));
    }

    /**
     * Replaces the chunk timer, so each chunk pushes the 5 s deadline back; cancel(false) lets an
     * already running timer finish, which onTimeout's stream id check covers.
     */
    public void scheduleIdleTimeout(final long activeStreamId) {
        if (chunkTimeout != null) {
            chunkTimeout.cancel(false);
        }
        chunkTimeout = scheduler.schedule(
                new TransferTimeoutTask(this, activeStreamId, 2),
                5_000L, TimeUnit.MILLISECONDS);
    }

    public void cancelStartTimeout() {
        if (startTimeout != null) {
            startTimeout.cancel(false);
            startTimeout = null;
        }
    }

    /**
     * Each field is nulled, so a second call, such as abort after complete, does nothing more.
     */
    public void cancelTimeouts() {
        cancelStartTimeout();
        if (chunkTimeout != null) {
            chunkTimeout.cancel(false);
            chunkTimeout = null;
        }
        if (idleTimeout != null) {
            idleTimeout.cancel(false);
            idleTimeout = null;
        }
    }

    public void logDroppedPacket(int status, byte[] payload, String reason) {
        CommonHelpers.logDebug("bk photo packet dropped: reason="
                + reason + ", status=" + status + ", payloadLength="
                + (payload == null ? 0 : payload.length)
                + ", awaitingFirstChunk=" + awaitingFirstChunk);
    }

    /**
     * Takes the same monitor as onCommand, so a timeout and a packet never interleave. A timer
     * whose stream has completed, been aborted or been replaced finds streamActive false or
     * another streamId, and does nothing.
     */
    public static void onTimeout(BtConnectionStateStore writer, long sessionId,
                                  String reason) {
        synchronized (writer) {
            if (!writer.streamActive || writer.streamId != sessionId) {
                return;
            }
            writer.abort(reason, true);
        }
    }
}
