package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import m6.l_2;

public final class BkJsonPayloads {
    private static final l_2 GSON = new l_2();

    private BkJsonPayloads() {
    }

    public static byte[] toJsonBytes(Object value) {
        // One static instance is reused; the result is encoded as UTF-8 bytes.
        return GSON.f(value).getBytes(StandardCharsets.UTF_8);
    }
}
