/*
 * Receives a StorageInfo response through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.StorageInfo;

public interface CRPDeviceStorageInfoCallback {

    void onDeviceStorageInfoState(StorageInfo response);
}
