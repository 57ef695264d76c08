// Stand-in for JieLi's jl_audio_decode (not served by any registry): told when a decoder worker
// thread ends.
package com.jieli.jl_audio_decode.callback;

public interface OnThreadFinishListener {
    void onThreadFinish(long threadId);
}
