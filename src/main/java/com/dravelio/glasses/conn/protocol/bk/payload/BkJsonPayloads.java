/*
 * Serializes outgoing payload objects to UTF-8 JSON bytes with one shared Gson. It uses
 * @SerializedName keys where they are given and leaves null fields out.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;

public final class BkJsonPayloads {
    private static final Gson GSON = new Gson();

    private BkJsonPayloads() {
    }

    public static byte[] toJsonBytes(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }
}
