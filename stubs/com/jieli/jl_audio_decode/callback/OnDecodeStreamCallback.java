// Stand-in for JieLi's jl_audio_decode (not served by any registry): the listener of a streaming
// decode, which receives each decoded PCM chunk.
package com.jieli.jl_audio_decode.callback;

public interface OnDecodeStreamCallback extends OnStateCallback {
    void onDecodeStream(byte[] data);
}
