package com.dravelio.glasses.conn.license;

/**
 * Outcome of one activation-code request: the server's answer, or why there is none.
 */
public interface LicenseCallback {
    void onSuccess(String response);

    void onFailure(String message);
}
