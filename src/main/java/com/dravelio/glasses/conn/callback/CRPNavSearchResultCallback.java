/*
 * Receives a NavSearchResult through its only method.
 */
package com.dravelio.glasses.conn.callback;

import com.dravelio.glasses.conn.protos.NavSearchResult;

public interface CRPNavSearchResultCallback {
    void onNavSearchResult(NavSearchResult result);
}
