/*
 * Holds a timestamp and a time zone as strings, stored exactly as passed, without checks.
 */
package com.dravelio.glasses.conn.protocol.bk.payload;

public class BkTimePayload {
    private final String timestamp;
    private final String timezone;

    public BkTimePayload(String timestamp, String timezone) {
        this.timestamp = timestamp;
        this.timezone = timezone;
    }
}
