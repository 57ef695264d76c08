// Stand-in for JieLi's jl_audio_decode (not served by any registry): options of an Ogg-wrapped
// file decode; the stand-in reads the packets in the same fixed layout as a stream.
package com.jieli.jl_audio_decode.opus.model;

public class OggConfigure extends OpusOption {
}
