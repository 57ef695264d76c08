// Stand-in for JieLi's jl_audio_decode (not served by any registry): a decoder that cannot start.
package com.jieli.jl_audio_decode.exceptions;

public class OpusException extends Exception {
    public OpusException(String message) {
        super(message);
    }
}
