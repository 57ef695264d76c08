/*
 * Receives a NavRouteOptionList through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavRouteOptionList;

public interface CRPNavRouteOptionCallback {
    void onNavRouteOption(NavRouteOptionList nav);
}
