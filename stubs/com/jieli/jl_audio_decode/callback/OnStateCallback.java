// Stand-in for JieLi's jl_audio_decode (not served by any registry): start, completion (with the
// output file name) and error of a decode.
package com.jieli.jl_audio_decode.callback;

public interface OnStateCallback {
    void onStart();

    void onComplete(String outFileName);

    void onError(int code, String message);
}
