// Stand-in for JieLi's jl_audio_decode (not served by any registry): the stream's packet layout.
// The glasses send 16 kHz mono Opus in fixed 40-byte packets (16 kbit/s, 20 ms each).
package com.jieli.jl_audio_decode.opus.model;

public class OpusOption {
    private int packetSize = 40;

    public int getPacketSize() {
        return packetSize;
    }

    public OpusOption setPacketSize(int packetSize) {
        this.packetSize = packetSize;
        return this;
    }
}
