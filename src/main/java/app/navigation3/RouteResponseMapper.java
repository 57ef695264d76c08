/*
 * Converts Routes API replies into Route objects and logs them, with one instance per travel mode
 * and role. Mode 0 is the map step that builds routes and their step points. Mode 1 is used
 * through accept to log each route and step. Mode 2 is the error fallback in apply that logs and
 * returns an empty list. GoogleRouteProvider chains the three in that order on each computeRoutes
 * Single. The numeric action codes the map step writes are the codes the log step turns back into
 * names.
 */
package app.navigation3;

import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteResponse;

import app.log.AppLog;

import app.navigation2.MapProvider;
import app.navigation2.Route;
import app.navigation2.RoutePoint;
import app.navigation2.TravelMode2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RouteResponseMapper implements app.func.Mapper, app.func.Callback {
    /**
     * Only apply reads this, and it tells 0 apart from every other value; accept ignores it.
     */
    public final int mode;
    /**
     * Copied into every Route and used as the prefix of each route id.
     */
    public final TravelMode2 travelMode;

    public RouteResponseMapper(TravelMode2 travelMode2, int mode0) {
        mode = mode0;
        travelMode = travelMode2;
    }

    // Mode 0 maps a Routes API response to routes; any other mode turns an error into an empty result.
    @Override
    public Object apply(Object obj) {
        switch (mode) {
            case 0: {
                GoogleRouteResponse response = (GoogleRouteResponse) obj;
                // A missing or empty routes list yields an empty result, not an error.
                if (response == null || response.routes == null || response.routes.isEmpty()) {
                    return Collections.EMPTY_LIST;
                }
                List<Route> result = new ArrayList<>();
                int index = 0;
                for (GoogleRouteResponse.Route apiRoute : response.routes) {
                    // Null routes are skipped without using up an index, so ids stay consecutive.
                    if (apiRoute == null) {
                        continue;
                    }
                    // toLowerCase without a Locale uses the device default, so the id prefix can
                    // differ under locales with special casing rules.
                    String id = travelMode.name().toLowerCase() + "-" + index;
                    index++;
                    int durationSeconds;
                    String duration = apiRoute.duration;
                    // Example: "1234s" parses to 1234. "12.5s" or "abc" fail to parse and give 0,
                    // the same as a missing value.
                    if (duration != null && !duration.isEmpty()) {
                        // Drop the trailing seconds unit before parsing
                        if (duration.endsWith("s")) {
                            duration = duration.substring(0, duration.length() - 1);
                        }
                        try {
                            durationSeconds = Integer.parseInt(duration);
                        } catch (NumberFormatException e) {
                            durationSeconds = 0;
                        }
                    } else {
                        durationSeconds = 0;
                    }
                    String encodedPolyline = apiRoute.polyline != null && apiRoute.polyline.encodedPolyline != null
                            ? apiRoute.polyline.encodedPolyline : "";
                    List<RoutePoint> points = new ArrayList<>();
                    if (apiRoute.legs != null) {
                        // Step start and end are cumulative distances in meters along the route
                        int start = 0;
                        for (GoogleRouteResponse.Leg leg : apiRoute.legs) {
                            if (leg == null || leg.steps == null) {
                                continue;
                            }
                            for (GoogleRouteResponse.Step step : leg.steps) {
                                if (step == null) {
                                    continue;
                                }
                                int end = step.distanceMeters + start;
                                GoogleRouteResponse.NavigationInstruction instruction = step.navigationInstruction;
                                String maneuver = instruction != null ? instruction.maneuver : null;
                                int action;
                                if (maneuver != null) {
                                    // Several maneuvers share a code: both U-turns give 8, both
                                    // roundabout entries give 9, and the three destination
                                    // variants give 15. Any maneuver not listed gives 16.
                                    switch (maneuver) {
                                        case "STRAIGHT":
                                            action = 1;
                                            break;
                                        case "TURN_LEFT":
                                            action = 2;
                                            break;
                                        case "U_TURN_LEFT":
                                        case "U_TURN_RIGHT":
                                            action = 8;
                                            break;
                                        case "ROUNDABOUT_RIGHT":
                                        case "ROUNDABOUT_LEFT":
                                            action = 9;
                                            break;
                                        case "TURN_SHARP_RIGHT":
                                            action = 7;
                                            break;
                                        case "DESTINATION_RIGHT":
                                        case "DESTINATION":
                                        case "DESTINATION_LEFT":
                                            action = 15;
                                            break;
                                        case "FORK_RIGHT":
                                            action = 13;
                                            break;
                                        case "MERGE":
                                            action = 11;
                                            break;
                                        case "ROUNDABOUT_EXIT":
                                            action = 10;
                                            break;
                                        case "FORK_LEFT":
                                            action = 12;
                                            break;
                                        case "TURN_SLIGHT_LEFT":
                                            action = 4;
                                            break;
                                        case "TURN_SLIGHT_RIGHT":
                                            action = 5;
                                            break;
                                        case "TURN_SHARP_LEFT":
                                            action = 6;
                                            break;
                                        case "TURN_RIGHT":
                                            action = 3;
                                            break;
                                        case "DEPART":
                                            action = 14;
                                            break;
                                        default:
                                            action = 16;
                                            break;
                                    }
                                } else {
                                    // A missing instruction or maneuver counts as going straight,
                                    // code 1.
                                    action = 1;
                                }
                                // Empty text instead of null keeps the length check in accept from
                                // failing.
                                String text = instruction != null && instruction.instructions != null
                                        ? instruction.instructions : "";
                                points.add(new RoutePoint(start, end, action, text));
                                start = end;
                            }
                        }
                    }
                    // The route keeps the whole-route polyline, which may be empty, and a step
                    // list that is empty when the response had no legs.
                    result.add(new Route(id, MapProvider.GOOGLE, travelMode, points, encodedPolyline,
                            apiRoute.distanceMeters, durationSeconds));
                }
                return result;
            }
            default: {
                // In the fallback role the input is the upstream Throwable, and only its text
                // reaches the log.
                Throwable e = (Throwable) obj;
                AppLog.logWarnDefault("navProvider, mode=" + travelMode + " dropped: " + e);
                return Collections.EMPTY_LIST;
            }
        }
    }

    @Override
    public void accept(Object obj) {
        // Runs as the doOnSuccess action, so it sees exactly the list the map step produced, which
        // may be empty.
        List<Route> routes = (List) obj;
        AppLog.logInfoDefault("navProvider, computeRoutes mode=" + travelMode + ", count=" + routes.size());
        // Each route logs one summary line, followed by one line per step.
        for (int i = 0; i < routes.size(); i++) {
            Route route = routes.get(i);
            String logText = "navProvider,   [" + i + "] id=" + route.name + " dist=" + route.distanceMeters + "m dur=" + route.durationSeconds + "s polyLen=" + route.summary.length() + " steps=" + route.steps.size();
            AppLog.logInfoDefault(logText);
            List<RoutePoint> steps = route.steps;
            for (int j = 0; j < steps.size(); j++) {
                RoutePoint step = steps.get(j);
                // Subtracting the cumulative bounds gives back the step's own length in meters.
                int distance = step.endIndex - step.startIndex;
                String instructions = step.instruction;
                // Long instructions are cut to 77 characters plus an ellipsis, 80 in all.
                if (instructions.length() > 80) {
                    instructions = instructions.substring(0, 77) + "...";
                }
                StringBuilder append = new StringBuilder().append("navProvider,        step[").append(j).append("] ");
                int action = step.action;
                // Codes 1 to 16 map back to names; a code outside that range prints the text null.
                AppLog.logInfoDefault(append.append(action != 1 ? action != 2 ? action != 3 ? action != 4 ? action != 5 ? action != 6 ? action != 7 ? action != 8 ? action != 9 ? action != 10 ? action != 11 ? action != 12 ? action != 13 ? action != 14 ? action != 15 ? action != 16 ? "null" : "UNKNOWN" : "ARRIVE" : "DEPART" : "FORK_RIGHT" : "FORK_LEFT" : "MERGE" : "ROUNDABOUT_EXIT" : "ROUNDABOUT_ENTER" : "U_TURN" : "SHARP_RIGHT" : "SHARP_LEFT" : "SLIGHT_RIGHT" : "SLIGHT_LEFT" : "TURN_RIGHT" : "TURN_LEFT" : "STRAIGHT").append(" ").append(distance).append("m \"").append(instructions).append("\"").toString());
            }
        }
    }
}
