/*
 * Delivers a CRPCameraOrientationInfo when the read succeeds, or an int code to onFailure when it
 * fails.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.bean.CRPCameraOrientationInfo;

public interface CRPCameraOrientationInfoCallback {

    void onCameraOrientationInfo(CRPCameraOrientationInfo info);

    void onFailure(int code);
}
