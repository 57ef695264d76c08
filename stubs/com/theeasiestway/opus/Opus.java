// Stand-in for the Opus codec wrapper com.theeasiestway.opus.Opus (native code, not served by any
// registry): decodes with Concentus, the pure-Java Opus codec served by Maven Central, into the
// 16 kHz mono 16-bit little-endian PCM the app's audio pipeline takes.
package com.theeasiestway.opus;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

public class Opus {
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    // Room for the longest Opus frame (120 ms) at the highest rate.
    private static final int MAX_FRAME_SAMPLES = 5760;

    private OpusDecoder decoder;

    /**
     * Returns 0 once the decoder is ready, or a negative Opus error code.
     */
    public synchronized int decoderInit() {
        try {
            decoder = new OpusDecoder(SAMPLE_RATE, CHANNELS);
            return 0;
        } catch (OpusException e) {
            decoder = null;
            return -1;
        }
    }

    /**
     * Decodes one Opus packet; null when the decoder is not ready or the packet is invalid.
     */
    public synchronized byte[] decode(byte[] packet) {
        if (decoder == null || packet == null) {
            return null;
        }
        short[] pcm = new short[MAX_FRAME_SAMPLES * CHANNELS];
        int samples;
        try {
            samples = decoder.decode(packet, 0, packet.length, pcm, 0, MAX_FRAME_SAMPLES, false);
        } catch (OpusException e) {
            return null;
        }
        byte[] out = new byte[samples * CHANNELS * 2];
        for (int i = 0; i < samples * CHANNELS; i++) {
            out[2 * i] = (byte) pcm[i];
            out[2 * i + 1] = (byte) (pcm[i] >> 8);
        }
        return out;
    }

    public synchronized void decoderRelease() {
        decoder = null;
    }
}
