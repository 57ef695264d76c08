/*
 * Upgrade request that serializes to JSON with a single url key holding the given string.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

import com.google.gson.annotations.SerializedName;

public class ElveVoUpgradePayload {
    @SerializedName("url")
    private final String url;

    public ElveVoUpgradePayload(String url) {
        this.url = url;
    }
}
