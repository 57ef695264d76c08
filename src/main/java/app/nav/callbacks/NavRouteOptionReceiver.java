/*
 * Receives navigation route options from the connection layer and logs them. It posts the
 * travel-mode id of the first option to routeOptionSubject. An empty option list is logged but
 * posts nothing.
 */
package app.nav.callbacks;

import app.live.VersionedLiveData;
import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPNavRouteOptionCallback;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;

public final class NavRouteOptionReceiver implements CRPNavRouteOptionCallback {
    public final VersionedLiveData routeOptionSubject = new VersionedLiveData();

    @Override
    public final void onNavRouteOption(NavRouteOptionList navRouteOptionList) {
        AppLog.logInfoDefault("NavRouteOptionCallback, navRouteOptionList = " + navRouteOptionList);
        if (navRouteOptionList.getItemsList().isEmpty()) {
            return;
        }

        // Only the first option is used; the others appear only in the full log line above.
        NavRouteOptionList.Item option = navRouteOptionList.getItemsList().get(0);
        int modeID = option.getTravelModeId();
        AppLog.logInfoDefault("NavRouteOptionCallback, selected modeId=" + modeID + ", mode=" + option.getMode() + ", dist=" + option.getDistanceM() + "m, dur=" + option.getDurationS() + "s, summary=" + option.getSummary());
        routeOptionSubject.postValue(modeID);
    }
}
