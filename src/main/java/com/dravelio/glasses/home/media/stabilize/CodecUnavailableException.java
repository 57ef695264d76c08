/*
 * IOException for encoding failures; the one-argument constructor joins a codec_unavailable:
 * prefix to the reason via Strings.concat, and the cause-carrying one keeps its message unchanged.
 */
package com.dravelio.glasses.home.media.stabilize;

import text.Strings;

import java.io.IOException;

/**
 * 编解码器不可用的异常
 */
public final class CodecUnavailableException extends IOException {
    public CodecUnavailableException(String reason) {
        super(Strings.concat("codec_unavailable:", reason));
    }

    public CodecUnavailableException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
