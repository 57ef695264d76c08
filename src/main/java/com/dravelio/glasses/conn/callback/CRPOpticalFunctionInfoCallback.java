/*
 * Receives an OpticalFunctionInfo response through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.OpticalFunctionInfo;

public interface CRPOpticalFunctionInfoCallback {

    void onOpticalFunctionInfoState(OpticalFunctionInfo response);
}
