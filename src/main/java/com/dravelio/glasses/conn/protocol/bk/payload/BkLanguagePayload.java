/*
 * Language setting request that serializes to JSON with a single language field.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkLanguagePayload {
    private final String language;

    public BkLanguagePayload(String language) {
        this.language = language;
    }
}
