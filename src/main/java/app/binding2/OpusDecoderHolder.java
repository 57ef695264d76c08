/*
 * Holds a single untyped handle whose meaning depends on how the holder was built. It is a list
 * for kind 3, PhotoHub.session for other kinds, or a ScheduledFuture. With the no-argument
 * constructor it is an Opus decoder created lazily on the first decode. The decoder methods cast
 * handle to Opus, so they fit only a holder whose handle is null or an Opus instance. decode and
 * release share the holder's monitor, and release always clears the handle, so the next decode
 * starts a fresh decoder.
 */
package app.binding2;

import com.theeasiestway.opus.Opus;

import app.avi.util.CommonHelpers;
import app.util4.ImageBackupUtils;
import vision.capture.PhotoHub;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;

public final class OpusDecoderHolder {
    public Object handle;

    public OpusDecoderHolder(final int kind) {
        switch (kind) {
            case 3: {
                this.handle = new ArrayList();
                break;
            }
            default: {
                this.handle = PhotoHub.session;
            }
        }
    }

    public OpusDecoderHolder(final ScheduledFuture handle) {
        this.handle = handle;
    }

    /**
     * Empties the list of a holder built with kind 3.
     */
    public synchronized void clear2() {

        ((ArrayList) this.handle).clear();

    }

    /**
     * Creates and initialises the decoder on demand. A negative init result is logged and returns
     * false without keeping the decoder, and any thrown error leaves handle null.
     */
    public boolean ensureDecoder() {
        if ((Opus) this.handle != null) return true;

        try {
            final Opus opus = new Opus();
            final int error = opus.decoderInit();
            if (error < 0) {
                CommonHelpers.logError("bk opus decoder init failed: " + error);
                return false;
            } else {
                this.handle = opus;
                CommonHelpers.logVerbose("bk opus decoder init success");
                return true;
            }
        } catch (final Throwable error) {
            CommonHelpers.logError("bk opus decoder init error: " + error.getMessage());
            this.handle = null;
            return false;
        }
    }

    /**
     * Returns null for null or empty input, a decoder that cannot start, or a thrown error. An
     * empty decode result is logged and returned as is.
     */
    public synchronized byte[] decode(final byte[] packet) {
        if (ImageBackupUtils.isNullOrEmpty(packet)) return null;

        if (!this.ensureDecoder()) return null;

        try {
            final byte[] pcm = ((Opus) this.handle).decode(packet);
            if (ImageBackupUtils.isNullOrEmpty(pcm))
                CommonHelpers.logDebug("bk opus decode empty: packetLength=" + packet.length);

            return pcm;
        } catch (final Throwable error) {
            CommonHelpers.logError("bk opus decode failed: " + error.getMessage());
        }
        return null;

    }

    public synchronized void release() {
        if ((Opus) this.handle == null) return;

        try {
            ((Opus) this.handle).decoderRelease();
        } catch (final Throwable error) {
            CommonHelpers.logDebug("bk opus decoder release failed: " + error.getMessage());
        } finally {
            this.handle = null;
        }
    }

    public OpusDecoderHolder() {
    }
}
