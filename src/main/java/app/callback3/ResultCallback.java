/*
 * Single-method callback that hands a ReportHolder to whoever implements it.
 */
package app.callback3;

import app.background.ReportHolder;

public interface ResultCallback {

    void onResult(ReportHolder callback);
}
