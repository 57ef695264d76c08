/*
 * Encodes navigation data as protobuf messages and writes them to the glasses over the BLE GATT
 * link held by the registered AiModule. Each sender builds one message from app-side objects: a
 * location update, a list of routes, or an action code. It serializes the message, frames it with
 * PacketBuilder.build using 6 and a per-message second argument, and writes it only while
 * BleSessionHolder reports a connection. Sending route plans also installs the shared route option
 * receiver on the GATT dispatcher. The class keeps no state of its own.
 */
package app.bridge3;

import app.binding.BleSessionHolder;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import android.text.TextUtils;

import app.navigation2.LocationUpdate;
import app.navigation2.Route;
import app.navigation2.TravelMode2;

import app.nav.callbacks.NavRouteOptionReceiver;
import app.nav.callbacks.RouteOptionHolder;

import com.dravelio.glasses.conn.protos.NavGuidanceInfo;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;

import packet.PacketBuilder;

import app.ble.BleGatt;

import enums.ActionKind;

import java.util.List;

public final class NavBleSender {

    /**
     * Maps one location update onto a NavGuidanceInfo message. Distances, remaining time and
     * progress are copied unchanged; only the road names and the turn type are derived.
     */
    public static void sendGuidance(LocationUpdate locationUpdate) {
        AiModule device = BtConnectionRegistry.manager;
        // TextUtils.isEmpty is true for null as well as "", so a missing road name is sent as an
        // empty string rather than passed to the builder.
        NavGuidanceInfo.Builder builder = NavGuidanceInfo.newBuilder().setRouteName((TextUtils.isEmpty(locationUpdate.roadName) ? "" : locationUpdate.roadName));
        NavGuidanceInfo.TurnType tt;
        // The switch tests the value ActionKind.ordinalOf returns, not maneuverType itself.
        // Results 3 and 11 both give LeftFront, and 4 and 12 both give RightFront. A result of 13,
        // or any value without a case, falls back to Straight.
        switch(ActionKind.ordinalOf(locationUpdate.maneuverType)) {
            case 1: {
                tt = NavGuidanceInfo.TurnType.TurnType_Left;
                break;
            }
            case 2: {
                tt = NavGuidanceInfo.TurnType.TurnType_Right;
                break;
            }
            case 3: {
                tt = NavGuidanceInfo.TurnType.TurnType_LeftFront;
                break;
            }
            case 4: {
                tt = NavGuidanceInfo.TurnType.TurnType_RightFront;
                break;
            }
            case 5: {
                tt = NavGuidanceInfo.TurnType.TurnType_LeftBack;
                break;
            }
            case 6: {
                tt = NavGuidanceInfo.TurnType.TurnType_RightBack;
                break;
            }
            case 7: {
                tt = NavGuidanceInfo.TurnType.TurnType_LeftTurnAround;
                break;
            }
            case 8: {
                tt = NavGuidanceInfo.TurnType.TurnType_EnterRoundabout;
                break;
            }
            case 9: {
                tt = NavGuidanceInfo.TurnType.TurnType_OutRoundabout;
                break;
            }
            case 10: {
                tt = NavGuidanceInfo.TurnType.TurnType_SpecialContinue;
                break;
            }
            case 11: {
                tt = NavGuidanceInfo.TurnType.TurnType_LeftFront;
                break;
            }
            case 12: {
                tt = NavGuidanceInfo.TurnType.TurnType_RightFront;
                break;
            }
            case 14: {
                tt = NavGuidanceInfo.TurnType.TurnType_ArrivedDestination;
                break;
            }
            default: {
                tt = NavGuidanceInfo.TurnType.TurnType_Straight;
                break;
            }
        }
        // The next road name falls back to the current road name, then to "". For example, with
        // nextRoadName null and roadName "Main St", "Main St" is sent in both fields.
        com.google.protobuf.GeneratedMessage request = builder.setTurnType(tt).setNextRoadName((TextUtils.isEmpty(locationUpdate.nextRoadName) ? (TextUtils.isEmpty(locationUpdate.roadName) ? "" : locationUpdate.roadName) : locationUpdate.nextRoadName)).setNextDistanceM(locationUpdate.stepDistance).setRemainDistanceM(locationUpdate.remainingDistance).setRemainDurationS(locationUpdate.remainingSeconds).setProgressPercent(locationUpdate.progressPercent).build();
        // Throws NullPointerException when no manager is registered, and this happens before the
        // connection check runs.
        device.getClass();
        // When not connected, the message is built and then dropped; nothing is queued or retried.
        if(BleSessionHolder.INSTANCE.isConnected()) {
            BleGatt gatt = device.gatt;
            gatt.getClass();
            // The second argument to PacketBuilder.build differs per message type: 27 here, 26 for
            // route plans and 24 for session control.
            gatt.write(PacketBuilder.build(6, 27, request.toByteArray()));
        }
    }

    /**
     * Sends the route options so the glasses get one item per route. The raw list must hold only
     * Route objects, or the cast in the loop throws ClassCastException.
     */
    public static void sendRoutePlans(List routes, TravelMode2 selectedMode) {
        app.log.AppLog.logInfoDefault("NavBleSender sendRoutePlans: count=" + routes.size() + (selectedMode != null ? ", selectedMode=" + selectedMode : ", no selectedMode"));
        NavRouteOptionList.Builder builder = NavRouteOptionList.newBuilder().setTravelModeCount(routes.size());
        // The selected mode is optional; when it is null the field stays unset. Ordinal 1 maps to
        // Bike, 2 to Drive, and every other ordinal, including 0, to Walk. The loop below applies
        // the same mapping to each route.
        if(selectedMode != null) {
            int ordinal = selectedMode.ordinal();
            if(ordinal == 1) {
                builder.setSelectedMode(NavRouteOptionList.TravelMode.Bike);
            }
            else if(ordinal == 2) {
                builder.setSelectedMode(NavRouteOptionList.TravelMode.Drive);
            }
            else {
                builder.setSelectedMode(NavRouteOptionList.TravelMode.Walk);
            }
        }
        for(int index = 0; index < routes.size(); ++index) {
            Route route = (Route)routes.get(index);
            // The item id is the route's position in the list. A list of three routes yields ids
            // 0, 1 and 2 alongside a travel mode count of 3.
            NavRouteOptionList.Item.Builder itemBuilder = NavRouteOptionList.Item.newBuilder().setTravelModeId(index);
            int ordinal = route.mode.ordinal();
            if(ordinal == 1) {
                itemBuilder.setMode(NavRouteOptionList.TravelMode.Bike);
            }
            else if(ordinal == 2) {
                itemBuilder.setMode(NavRouteOptionList.TravelMode.Drive);
            }
            else {
                itemBuilder.setMode(NavRouteOptionList.TravelMode.Walk);
            }
            // The summary is always sent as an empty string.
            builder.addItems(itemBuilder.setDistanceM(route.distanceMeters).setDurationS(route.durationSeconds).setSummary(""));
        }
        AiModule device = BtConnectionRegistry.manager;
        com.google.protobuf.GeneratedMessage request = builder.build();
        device.getClass();
        if(BleSessionHolder.INSTANCE.isConnected()) {
            BleGatt gatt = device.gatt;
            // The receiver is copied from RouteOptionHolder onto the dispatcher before the write,
            // so a response dispatched for this request finds the listener already set. It is
            // replaced on every send.
            NavRouteOptionReceiver callback = RouteOptionHolder.routeOptionReceiver;
            gatt.dispatcher.navRouteOptionListener = callback;
            gatt.write(PacketBuilder.build(6, 26, request.toByteArray()));
        }
    }

    /**
     * Sends a session control command. ActionKind.ordinalOf first turns the action code into the
     * value the switch tests.
     */
    public static void sendSessionCtrl(int action) {
        // The log label comes from the raw action code: 1 is START through 4 is SEARCH, and
        // anything else logs "null". It does not depend on the switch below.
        app.log.AppLog.logInfoDefault("NavBleSender sendSessionCtrl: action=" + (action == 1 ? "START" : (action == 2 ? "STOP" : (action == 3 ? "CONFIRM" : (action == 4 ? "SEARCH" : "null"))))+"");
        NavSessionCtrl.Builder builder = NavSessionCtrl.newBuilder();
        // A result of 0 gives Start, 1 gives Stop and 3 gives Search; every other result,
        // including 2, gives Confirm. The default label sits before case 0, which does not change
        // matching, and case 0 needs no break because it is last.
        switch(ActionKind.ordinalOf(action)) {
            case 1: {
                builder.setAction(NavSessionCtrl.NavAction.Stop);
                break;
            }
            case 3: {
                builder.setAction(NavSessionCtrl.NavAction.Search);
                break;
            }
            default: {
                builder.setAction(NavSessionCtrl.NavAction.Confirm);
                break;
            }
            case 0: {
                builder.setAction(NavSessionCtrl.NavAction.Start);
            }
        }
        AiModule device = BtConnectionRegistry.manager;
        com.google.protobuf.GeneratedMessage request = builder.build();
        device.getClass();
        if(BleSessionHolder.INSTANCE.isConnected()) {
            BleGatt gatt = device.gatt;
            gatt.getClass();
            gatt.write(PacketBuilder.build(6, 24, request.toByteArray()));
        }
    }
}
