/*
 * Receives a NavFunctionConfig through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavFunctionConfig;

public interface CRPNavFunctionConfigCallback {
    void onNavFunctionConfig(NavFunctionConfig config);
}
