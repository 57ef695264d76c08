/*
 * Extends the file download callback with one method that delivers a CRPFileDownloadResult.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPFileDownloadResult;

public interface CRPFileDownloadResultCallback extends CRPFileDownloadCallback {

    void onDownloadResult(CRPFileDownloadResult config);

}
