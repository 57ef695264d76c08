/*
 * Receives the outcome of one POI search for a NavCoordinator: selector 0 treats the argument as a
 * list of waypoints, and any other selector treats it as a Throwable. Both paths first compare the
 * generation captured at construction with the coordinator's current searchSeq and drop the event
 * when they differ, so only the latest search changes state. An accepted list is stored on the
 * coordinator, posted to poiLive and dispatched as QueuedItemsState. When originType is 2, the
 * list is also encoded as a NavSearchResult and sent over the BLE GATT link, but only while the
 * session manager reports a connection.
 */
package app.delegate;

import app.func.Callback;

import app.binding.BleSessionHolder;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.protos.NavSearchResult;

import java.util.List;

import app.log.AppLog;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.ble.BleGatt;

import app.nav.callbacks.NavSearchResultReceiver;
import app.nav.callbacks.SearchResultHolder;

import packet.PacketBuilder;

import app.navigation2.Waypoint;

import app.state3.QueuedItemsState;

/**
 * Handles POI search results and errors; results from an outdated search are ignored.
 */
public final class PoiResultConsumer implements Callback {
    /**
     * Value 0 selects the result path; every other value selects the error path.
     */
    private final int selector;
    private final NavCoordinator coordinator;
    /**
     * Value of the coordinator's searchSeq when this search began; each callback compares it again
     * to detect staleness.
     */
    private final long generation;

    public PoiResultConsumer(NavCoordinator navCoordinator, long j, int i) {
        this.selector = i;
        this.coordinator = navCoordinator;
        this.generation = j;
    }

    @Override
    public void accept(Object obj) {
        switch (this.selector) {
            case 0:
                long j = this.generation;
                List<Waypoint> list = (List) obj;
                // A newer search has changed searchSeq since this one started, e.g. generation 3
                // against latest 4, so the result is logged and discarded.
                if (j != this.coordinator.searchSeq) {
                    AppLog.logInfoDefault("navCoord, ignore stale poi results, generation=" + j + ", latest=" + this.coordinator.searchSeq);
                    return;
                }
                AppLog.logInfoDefault("navCoord, onPoiResults size=" + list.size() + ", origin=" + MiscHelpers.navOriginName(this.coordinator.originType) + ", currentState=" + this.coordinator.state);
                this.coordinator.poiList = list;
                this.coordinator.poiLive.postValue(list);
                this.coordinator.dispatch(new QueuedItemsState(list));
                if (this.coordinator.originType == 2) {
                    StringBuilder sb = new StringBuilder("NavBleSender sendPoiList: count=");
                    sb.append(list.size());
                    sb.append(list.isEmpty() ? "" : ", first=" + list.get(0).address);
                    AppLog.logInfoDefault(sb.toString());
                    NavSearchResult.Builder resultCount = NavSearchResult.newBuilder().setResultCount(list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Waypoint waypoint = list.get(i);
                        // poiId is the list index, so the first waypoint gets id 0; a null placeId
                        // becomes an empty string because protobuf string setters reject null.
                        NavSearchResult.NavSearchPoi.Builder distanceM = NavSearchResult.NavSearchPoi.newBuilder().setPoiId(i).setTitle(waypoint.address).setAddress(waypoint.placeId != null ? waypoint.placeId : "").setDistanceM(waypoint.count);
                        resultCount.addItems(distanceM);
                    }
                    AiModule aiModule = BtConnectionRegistry.aiModule;
                    com.google.protobuf.GeneratedMessage message = resultCount.build();
                    if (BleSessionHolder.manager.isConnected()) {
                        BleGatt gatt = aiModule.gatt;
                        NavSearchResultReceiver receiver = SearchResultHolder.searchResultReceiver;
                        // The listener is installed on the GATT callbacks before the packet is
                        // sent.
                        gatt.callbacks.navSearchListener = receiver;
                        gatt.send(PacketBuilder.build(6, 25, message.toByteArray()));
                        return;
                    }
                    // While disconnected, the encoded result is dropped and nothing retries it.
                    return;
                }
                return;
            default:
                long j2 = this.generation;
                Throwable th = (Throwable) obj;
                if (j2 != this.coordinator.searchSeq) {
                    AppLog.logInfoDefault("navCoord, ignore stale poi error, generation=" + j2 + ", latest=" + this.coordinator.searchSeq + ", err=" + th);
                    return;
                }
                // Only an error from the current search reaches the coordinator's error handling.
                this.coordinator.onProviderError(th);
                return;
        }
    }
}
