// Stand-in for JieLi's jl_audio_decode OpusManager (not served by any registry): decodes the
// glasses' fixed-size Opus packets into 16 kHz mono 16-bit PCM through the Opus stand-in
// (Concentus), as a stream (chunks to an OnDecodeStreamCallback) or from a file into a PCM file.
package com.jieli.jl_audio_decode.opus;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.callback.OnStateCallback;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.model.OggConfigure;
import com.jieli.jl_audio_decode.opus.model.OpusOption;
import com.theeasiestway.opus.Opus;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OpusManager {
    private final int packetSize = new OpusOption().getPacketSize();
    private final Opus streamCodec = new Opus();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private OnDecodeStreamCallback streamCallback;
    private volatile long workerId = -1;

    public OpusManager() throws OpusException {
        Opus probe = new Opus();
        if (probe.decoderInit() != 0) {
            throw new OpusException("Opus decoder init failed");
        }
        probe.decoderRelease();
    }

    public synchronized boolean isDecodeStream() {
        return streamCallback != null;
    }

    public synchronized void startDecodeStream(OnDecodeStreamCallback callback) {
        if (streamCallback != null) {
            return;
        }
        if (streamCodec.decoderInit() != 0) {
            callback.onError(1, "Opus decoder init failed");
            return;
        }
        pending.reset();
        streamCallback = callback;
        callback.onStart();
    }

    /**
     * Decodes every whole packet written so far; a partial packet waits for the next write. The PCM is handed on
     * outside the decoder's lock, which the app's state check and stop take while holding its own audio lock.
     */
    public void writeAudioStream(byte[] data) {
        OnDecodeStreamCallback callback;
        java.util.List<byte[]> decoded = new java.util.ArrayList<>();
        synchronized (this) {
            callback = streamCallback;
            if (callback == null || data == null) {
                return;
            }
            pending.write(data, 0, data.length);
            byte[] buffered = pending.toByteArray();
            int whole = buffered.length - buffered.length % packetSize;
            pending.reset();
            pending.write(buffered, whole, buffered.length - whole);
            for (int offset = 0; offset < whole; offset += packetSize) {
                byte[] packet = new byte[packetSize];
                System.arraycopy(buffered, offset, packet, 0, packetSize);
                byte[] pcm = streamCodec.decode(packet);
                if (pcm != null) {
                    decoded.add(pcm);
                }
            }
        }
        for (byte[] pcm : decoded) {
            callback.onDecodeStream(pcm);
        }
    }

    public synchronized void stopDecodeStream() {
        OnDecodeStreamCallback callback = streamCallback;
        streamCallback = null;
        pending.reset();
        streamCodec.decoderRelease();
        if (callback != null) {
            callback.onComplete("");
        }
    }

    /** Decodes a file of packets into a PCM file on a worker thread. */
    public void decodeFile(String inFilePath, String outFilePath, OnStateCallback callback) {
        Thread worker = new Thread(() -> decodeFileNow(inFilePath, outFilePath, callback), "OpusFileDecode");
        workerId = worker.getId();
        worker.start();
    }

    private void decodeFileNow(String inFilePath, String outFilePath, OnStateCallback callback) {
        callback.onStart();
        Opus codec = new Opus();
        if (codec.decoderInit() != 0) {
            callback.onError(1, "Opus decoder init failed");
            return;
        }
        try (InputStream in = new FileInputStream(inFilePath); OutputStream out = new FileOutputStream(outFilePath)) {
            byte[] packet = new byte[packetSize];
            int read;
            while ((read = in.readNBytes(packet, 0, packetSize)) == packetSize) {
                byte[] pcm = codec.decode(packet);
                if (pcm != null) {
                    out.write(pcm);
                }
            }
        } catch (IOException e) {
            callback.onError(2, String.valueOf(e.getMessage()));
            return;
        } finally {
            codec.decoderRelease();
        }
        callback.onComplete(outFilePath);
    }

    private static void finish(OpusManager manager, long threadId) {
        if (manager != null && manager.workerId == threadId) {
            manager.workerId = -1;
        }
    }

    public static void a(OpusManager manager, long threadId) {
        finish(manager, threadId);
    }

    public static void b(OpusManager manager, long threadId) {
        finish(manager, threadId);
    }

    public static void d(OpusManager manager, long threadId) {
        finish(manager, threadId);
    }

    public static void e(OpusManager manager, long threadId) {
        finish(manager, threadId);
    }

    /** Decodes an Ogg-configured file as decodeFile does. */
    public static void c(OpusManager manager, String inFilePath, String outFilePath, OggConfigure configure, OnStateCallback callback) {
        manager.decodeFile(inFilePath, outFilePath, callback);
    }
}
