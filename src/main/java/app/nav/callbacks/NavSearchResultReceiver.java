/*
 * Receives navigation search results and logs them. It posts the POI id of the first result to
 * searchResultSubject. An empty result list is logged but posts nothing.
 */
package app.nav.callbacks;

import app.live.VersionedLiveData;
import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPNavSearchResultCallback;
import com.dravelio.glasses.conn.protos.NavSearchResult;

public final class NavSearchResultReceiver implements CRPNavSearchResultCallback {
    public final VersionedLiveData searchResultSubject = new VersionedLiveData();

    @Override
    public final void onNavSearchResult(NavSearchResult navSearchResult) {
        AppLog.logInfoDefault("NavSearchResultCallback, navSearchResult = " + navSearchResult);
        if (navSearchResult.getItemsList().isEmpty()) {
            return;
        }

        // Only the first POI is used; the others appear only in the full log line above.
        NavSearchResult.NavSearchPoi poi = navSearchResult.getItemsList().get(0);
        int poiID = poi.getPoiId();
        AppLog.logInfoDefault("NavSearchResultCallback, selected poiId=" + poiID + ", title=" + poi.getTitle() + ", addr=" + poi.getAddress() + ", dist=" + poi.getDistanceM() + "m");
        searchResultSubject.postValue(poiID);
    }
}
