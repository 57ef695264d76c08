/*
 * Extends the file download callback with one extra method that receives a file path string.
 */
package com.dravelio.glasses.conn.callback;

public interface CRPArScreenshotDownloadCallback extends CRPFileDownloadCallback {
    void onArScreenshotPackageDownloaded(String filePath);
}
