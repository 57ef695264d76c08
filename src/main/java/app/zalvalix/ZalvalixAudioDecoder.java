package app.zalvalix;

import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.TelePlayStateInfo;

import app.avi.util.CommonHelpers;

import java.lang.ref.WeakReference;

/**
 * ZalvalixAudioDecoder
 *
 * Decodes Opus audio frames received from the glasses through a streaming decoder.
 *
 * Usage:
 *   1. Feed incoming audio frames via {@link #onAudioFrame(AudioFrame)}.
 *   2. Call {@link #onPlayStateChanged(TelePlayStateInfo.TeleActiveType)} to stop decoding
 *      when play is paused or ended.
 */
public final class ZalvalixAudioDecoder {

    private static final String TAG = "ZalvalixAudioDecoder";

    /** The one decoder the glasses' teleprompter audio frames and play states go to. */
    public static final ZalvalixAudioDecoder instance = new ZalvalixAudioDecoder();

    /**
     * Lazily initialized OpusManager. Thread-safe via double-check locking.
     */
    public volatile OpusManager opusManager;

    /** Weakly referenced listener. */
    public volatile WeakReference callbackRef;

    /** Lock used for synchronizing decode operations. */
    public final Object lock = new Object();

    /**
     * Returns a shared OpusManager instance, creating one if necessary.
     * Uses double-check locking for thread safety.
     *
     * @return OpusManager instance, or null if creation failed
     */
    public final OpusManager getOpusManager() {
        // Double-checked locking relies on the field being volatile. If construction fails the
        // field stays null, so the next call tries again.
        if (opusManager == null) {
            synchronized (lock) {
                if (opusManager == null) {
                    try {
                        opusManager = new OpusManager();
                    } catch (OpusException e) {
                        // Failure is only logged; callers receive null and must check for it.
                        CommonHelpers.logErrorTagged(TAG, "OpusManager init failed: " + e.getMessage());
                    }
                }
            }
        }
        return opusManager;
    }

    /**
     * Called when new audio data is received from the glasses.
     * The audio frame's raw bytes (Opus compressed) are forwarded to the streaming decoder,
     * which is started first if it is not yet decoding.
     *
     * @param audioFrame the received audio frame containing Opus-compressed data
     */
    public final void onAudioFrame(AudioFrame audioFrame) {
        if (audioFrame == null) {
            CommonHelpers.logErrorTagged(TAG, "onAudioFrame: audioFrame is null");
            return;
        }
        final byte[] data = audioFrame.getData().toByteArray();
        // Null or empty payloads are logged and dropped without touching the decoder.
        if (data != null && data.length != 0) {
            CommonHelpers.logVerboseTagged(TAG, "onAudioFrame: frameIndex=" + audioFrame.getFrameIndex() + ", dataLength=" + data.length);
            OpusManager opus = this.getOpusManager();
            if (opus == null) {
                CommonHelpers.logErrorTagged(TAG, "onAudioFrame: opusManager is null");
            } else {
                Object syncLock = this.lock;
                // Starting and writing happen under the same lock as stopping, so a pause or end
                // cannot slip in between the start check and the write, and two frames cannot both
                // start the stream.
                synchronized (syncLock) {
                    OpusManager latestOpus = this.getOpusManager();
                    if (latestOpus != null && !latestOpus.isDecodeStream()) {
                        CommonHelpers.logVerboseTagged(TAG, "startDecodeStream");
                        latestOpus.startDecodeStream(new ZalvalixDecodeCallback());
                    }

                    opus.writeAudioStream(data);
                }

            }
        } else {
            CommonHelpers.logErrorTagged(TAG, "onAudioFrame: audio data is empty");
            return;
        }
    }

    /**
     * Called when the zalvalix play state changes.
     * Stops the underlying decoder stream when play is paused or ended.
     *
     * @param teleActiveType the new play state from the glasses
     */
    public final void onPlayStateChanged(TelePlayStateInfo.TeleActiveType teleActiveType) {
        CommonHelpers.logVerboseTagged(TAG, "onPlayStateChanged: " + teleActiveType);

        // A null state is logged above and otherwise ignored.
        if (teleActiveType == null) {
            return;
        }

        switch (teleActiveType) {
            // Nothing is started here; onAudioFrame starts the stream whenever isDecodeStream is
            // false.
            case Start:
            case Resume:
                CommonHelpers.logVerboseTagged(TAG, "zalvalix play started/resumed");
                break;
            case Pause:
            case End:
                CommonHelpers.logVerboseTagged(TAG, "zalvalix play paused/ended, stop decoding");
                Object syncLock = this.lock;
                    // Taken under the decode lock so the stop cannot run while a frame is being
                    // written.
                    synchronized (syncLock) {
                        OpusManager opus = this.getOpusManager();
                        if (opus != null) {
                            CommonHelpers.logVerboseTagged(TAG, "stopDecode, isDecoding=" + opus.isDecodeStream());
                            opus.stopDecodeStream();
                        }
                    }
                break;
            // Any other state leaves the decoder unchanged.
            default:
                break;
        }
    }
}
