/*
 * Turns each location fix of a navigation session into a progress update for its route. For id 0,
 * accept projects the fix onto the session's step points and counts consecutive off-route fixes to
 * raise one reroute event. It then finds the current and next route step from the distance
 * travelled and derives remaining distance, time, progress, action code and instruction text. The
 * result goes out on the session's info subject. An arrival fix sets the session's warned flag,
 * which makes every later call return early.
 */
package navigation;

import app.device.ToastUtils;
import app.firmware.ota.ImageFileChecker;
import app.navigation2.GeoPoint;
import app.navigation2.LocationUpdate;
import app.navigation2.MapProvider;
import app.navigation2.Route;
import app.navigation2.RoutePoint;

import com.google.protobuf.MiscHelpers;

import enums.ActionKind;
import text.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final /* synthetic */ class NavigationConsumer
        implements app.func.Callback {
    /**
     * Only instances built with id 0 process locations.
     */
    public final /* synthetic */ int id;

    public final /* synthetic */ NavigationSession owner;

    public /* synthetic */ NavigationConsumer(NavigationSession navigationSession, int
            n) {
        this.id = n;
        this.owner = navigationSession;
    }

    @Override
    public final void accept(Object object) {
        if (this.id != 0) {
            // errors are ignored
            return;
        }
        NavigationSession session = this.owner;
        GeoPoint location = (GeoPoint)object;
        Route route = session.route;
        ArrayList steps = session.steps;
        // A missing route or steps list, fewer than two step points, or a set warned flag stop
        // processing before the fix is even forwarded to locationSubject.
        if (route == null || steps == null || steps.size() < 2 || session.warned) {
            return;
        }
        session.locationSubject.onNext(location);
        RouteProjection projection = ToastUtils.projectOntoRoute(steps, location.latitude, location.longitude);
        // A fix more than 50 off the route counts as off-route, and any fix within that resets the
        // count; the second consecutive one emits a reroute event, and rerouteRequested keeps
        // later off-route fixes from emitting again.
        if (projection.offRouteDistance > 50.0) {
            session.offRouteCount++;
            if (session.offRouteCount >= 2 && !session.rerouteRequested) {
                session.rerouteRequested = true;
                session.routeEventSubject.onNext(new NavigationStep(location, route));
            }
        } else {
            session.offRouteCount = 0;
        }
        List routeSteps = route.steps;
        double travelled = projection.alongRouteDistance;
        int index = 0;
        // Picks the first step whose endIndex exceeds the distance travelled, falling back to the
        // last step; with endIndex values 100, 250, 400, travelled 120 gives index 1, and
        // travelled 500 runs past the end and is clamped to 2.
        do {
            if (index >= routeSteps.size()) {
                index = Math.max(0, routeSteps.size() - 1);
                break;
            }
            if (travelled < ((RoutePoint)routeSteps.get(index)).endIndex) break;
            ++index;
        } while (true);
        boolean active = session.active;
        RoutePoint current;
        if (routeSteps.isEmpty()) {
            current = null;
        } else if (index < 0) {
            current = (RoutePoint)routeSteps.get(0);
        } else if (index >= routeSteps.size()) {
            current = (RoutePoint)MiscHelpers.nthFromEndOfList(1, routeSteps);
        } else {
            current = (RoutePoint)routeSteps.get(index);
        }
        int nextIndex = index + 1;
        RoutePoint next = nextIndex < routeSteps.size() ? (RoutePoint)routeSteps.get(nextIndex) : null;
        int routeTotal = route.distanceMeters;
        double total = routeTotal;
        // With distanceMeters 1000, travelled 250 gives remaining 750 and progress 25; travelled
        // 1200 gives remaining 0 and progress capped at 100, and a route total of 0 gives progress
        // 0.
        int remaining = (int)Math.max(0.0, total - travelled);
        int progress;
        if (routeTotal > 0 && (progress = (int)(travelled / total * 100.0)) >= 0) {
            if (progress > 100) {
                progress = 100;
            }
        } else {
            progress = 0;
        }
        // Distance to the end of the current step, floored at 0: with endIndex 250 and travelled
        // 120 it is 130.
        int toStep = current != null ? (int)Math.max(0.0, current.endIndex - travelled) : 0;
        MapProvider amap = MapProvider.AMAP;
        MapProvider provider = route.provider;
        int action;
        if (current != null) {
            action = current.action;
            // For AMAP routes action code 16 is reported as 1, and a missing step also reports 1.
            if (provider == amap && action == 16) {
                action = 1;
            }
        } else {
            action = 1;
        }
        String instruction;
        if (current == null) {
            instruction = "";
        } else {
            instruction = current.instruction;
            if (provider == amap) {
                // roadName is the sanitized instruction text, used as the road name in the phrases
                // built below.
                String roadName = ImageFileChecker.sanitize(instruction);
                int stepAction = current.action;
                // Action 15, or action 16 when there is no next step, gets one fixed phrase;
                // actions 1 and 16 otherwise get a phrase built around the road name, with a fixed
                // fallback when roadName is empty.
                if (stepAction == 15 || next == null && stepAction == 16) {
                    instruction = "\u7ee7\u7eed\u76f4\u884c\u5230\u8fbe\u76ee\u7684\u5730";
                } else if (stepAction == 1 || stepAction == 16) {
                    instruction = StringUtils.append(new StringBuilder("\u6cbf"),
                            roadName.isEmpty() ? "\u5f53\u524d\u9053\u8def" : roadName,
                            "\u7ee7\u7eed\u76f4\u884c");
                } else {
                    // Other actions map through ActionKind.ordinal to fixed phrases; ordinals
                    // outside the listed cases, including 13, take the default phrase.
                    switch (ActionKind.ordinal(stepAction)) {
                        case 1: {
                            instruction = "\u5de6\u8f6c";
                            break;
                        }
                        case 2: {
                            instruction = "\u53f3\u8f6c";
                            break;
                        }
                        case 3: {
                            instruction = "\u5411\u5de6\u524d\u65b9\u884c\u9a76";
                            break;
                        }
                        case 4: {
                            instruction = "\u5411\u53f3\u524d\u65b9\u884c\u9a76";
                            break;
                        }
                        case 5: {
                            instruction = "\u5411\u5de6\u540e\u65b9\u884c\u9a76";
                            break;
                        }
                        case 6: {
                            instruction = "\u5411\u53f3\u540e\u65b9\u884c\u9a76";
                            break;
                        }
                        case 7: {
                            instruction = "\u6389\u5934";
                            break;
                        }
                        case 8: {
                            instruction = "\u8fdb\u5165\u73af\u5c9b";
                            break;
                        }
                        case 9: {
                            instruction = "\u9a76\u51fa\u73af\u5c9b";
                            break;
                        }
                        case 10: {
                            instruction = "\u6c47\u5165";
                            break;
                        }
                        case 11: {
                            instruction = "\u9760\u5de6\u884c\u9a76";
                            break;
                        }
                        case 12: {
                            instruction = "\u9760\u53f3\u884c\u9a76";
                            break;
                        }
                        case 14: {
                            instruction = "\u5230\u8fbe\u76ee\u7684\u5730";
                            break;
                        }
                        default: {
                            instruction = "\u7ee7\u7eed\u76f4\u884c";
                            break;
                        }
                    }
                    // A non-empty road name is appended after a fixed joining phrase to whichever
                    // phrase was chosen.
                    if (!roadName.isEmpty()) {
                        instruction = StringUtils.concat(instruction, "\u8fdb\u5165", roadName);
                    }
                }
            }
        }
        String nextRoad;
        if (next != null) {
            nextRoad = next.instruction;
            // For AMAP the next step's text is sanitized, and an empty result becomes null so no
            // next road is reported.
            if (provider == amap) {
                nextRoad = ImageFileChecker.sanitize(nextRoad);
                if (nextRoad.isEmpty()) {
                    nextRoad = null;
                }
            }
        } else {
            nextRoad = null;
        }
        int remainingTime;
        if (routeTotal > 0) {
            // Remaining time scales the route duration by the remaining fraction: 750 of 1000 with
            // durationSeconds 600 gives 450.
            remainingTime = (int)(remaining / total * route.durationSeconds);
        } else {
            remainingTime = 0;
        }
        // Arrival needs both at most 25 remaining and a speed under 1.0, so passing close to the
        // end while moving does not count.
        boolean arrived = remaining <= 25 && location.speed < 1.0F;
        LocationUpdate update = new LocationUpdate(route.provider, action, instruction, nextRoad, toStep, remaining, remainingTime, progress, arrived, active);
        session.infoSubject.onNext(update);
        // warned makes the voice event fire once and, through the early return above, stops
        // further updates for this session.
        if (arrived && !session.warned) {
            session.warned = true;
            session.voiceSubject.onNext(NavigationSession.LOCK);
        }
    }
}
