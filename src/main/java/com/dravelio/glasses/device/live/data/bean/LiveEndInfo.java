/*
 * Holds the end-live response; only its status can be read.
 */
package com.dravelio.glasses.device.live.data.bean;

public class LiveEndInfo {
    private String status;
    private String message;

    public final String getStatus() {
        return status;
    }
}
