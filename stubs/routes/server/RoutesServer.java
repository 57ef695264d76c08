// Stand-in for the Routes API server (Google's routes.googleapis.com, not to be had): a small HTTP
// server on this machine. POST directions/v2:computeRoutes plans each route from the request's
// origin to its destination along two straight legs through a corner (first along the meridian,
// then along the parallel; the alternative takes the other corner): each leg's distance by
// great-circle, the duration at the travel mode's speed (walk 5, bicycle 15, drive 40 km/h), the
// steps (depart, the turn at the corner) with their maneuver, text and distance, and the path as
// an encoded polyline. Point GoogleRouteProvider.baseUrl at baseUrl() to use it.
package routes.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class RoutesServer extends NanoHTTPD {
    public RoutesServer(int port) {
        super("127.0.0.1", port);
    }

    /** The base URL the app's requests append "directions/..." to, ending in a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    public RoutesServer begin() throws IOException {
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() != Method.POST || !session.getUri().equals("/directions/v2:computeRoutes")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "application/json", "{\"error\":{\"code\":404}}");
        }
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            JsonObject request = JsonParser.parseString(files.get("postData")).getAsJsonObject();
            double[] from = point(request.getAsJsonObject("origin"));
            double[] to = point(request.getAsJsonObject("destination"));
            String mode = request.has("travelMode") ? request.get("travelMode").getAsString() : "DRIVE";
            double speed = mode.equals("WALK") ? 5 / 3.6 : mode.equals("BICYCLE") ? 15 / 3.6 : 40 / 3.6;
            JsonArray routes = new JsonArray();
            routes.add(route(from, new double[] {to[0], from[1]}, to, speed));
            boolean alternatives = request.has("computeAlternativeRoutes") && request.get("computeAlternativeRoutes").getAsBoolean();
            if (alternatives && from[0] != to[0] && from[1] != to[1]) {
                routes.add(route(from, new double[] {from[0], to[1]}, to, speed));
            }
            JsonObject reply = new JsonObject();
            reply.add("routes", routes);
            return newFixedLengthResponse(Response.Status.OK, "application/json", reply.toString());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "application/json", "{\"error\":{\"code\":400,\"message\":\"" + e.getClass().getSimpleName() + "\"}}");
        }
    }

    private static double[] point(JsonObject endpoint) {
        JsonObject latLng = endpoint.getAsJsonObject("location").getAsJsonObject("latLng");
        return new double[] {latLng.get("latitude").getAsDouble(), latLng.get("longitude").getAsDouble()};
    }

    /** The route from one point to another through a corner; a leg of no length is left out. */
    private static JsonObject route(double[] from, double[] corner, double[] to, double speed) {
        JsonArray steps = new JsonArray();
        int total = 0;
        double[] last = from;
        String lastHeading = null;
        StringBuilder polyline = new StringBuilder();
        long[] previous = new long[2];
        encode(polyline, previous, from);
        for (double[] end : new double[][] {corner, to}) {
            int meters = (int) Math.round(greatCircle(last, end));
            if (meters == 0) {
                continue;
            }
            String heading = end[0] != last[0] ? (end[0] > last[0] ? "north" : "south") : (end[1] > last[1] ? "east" : "west");
            JsonObject instruction = new JsonObject();
            if (lastHeading == null) {
                instruction.addProperty("maneuver", "DEPART");
                instruction.addProperty("instructions", "Head " + heading);
            } else {
                // A quarter clockwise from the last heading is a right turn.
                java.util.List<String> compass = java.util.List.of("north", "east", "south", "west");
                boolean right = (compass.indexOf(heading) - compass.indexOf(lastHeading) + 4) % 4 == 1;
                instruction.addProperty("maneuver", right ? "TURN_RIGHT" : "TURN_LEFT");
                instruction.addProperty("instructions", "Turn " + (right ? "right" : "left") + " and head " + heading);
            }
            JsonObject step = new JsonObject();
            step.add("navigationInstruction", instruction);
            step.addProperty("distanceMeters", meters);
            step.add("startLocation", location(last));
            step.add("endLocation", location(end));
            steps.add(step);
            encode(polyline, previous, end);
            total += meters;
            last = end;
            lastHeading = heading;
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject line = new JsonObject();
        line.addProperty("encodedPolyline", polyline.toString());
        JsonObject route = new JsonObject();
        route.addProperty("distanceMeters", total);
        route.addProperty("duration", Math.round(total / speed) + "s");
        route.add("polyline", line);
        route.add("legs", legs);
        return route;
    }

    private static JsonObject location(double[] point) {
        JsonObject latLng = new JsonObject();
        latLng.addProperty("latitude", point[0]);
        latLng.addProperty("longitude", point[1]);
        JsonObject location = new JsonObject();
        location.add("latLng", latLng);
        return location;
    }

    /** Meters between two points on the mean Earth sphere (haversine). */
    static double greatCircle(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }

    /** Appends a point to an encoded polyline (1e-5 degree units, each value the change from the last point). */
    private static void encode(StringBuilder out, long[] previous, double[] point) {
        for (int i = 0; i < 2; i++) {
            long value = Math.round(point[i] * 1e5);
            long delta = value - previous[i];
            previous[i] = value;
            delta = delta < 0 ? ~(delta << 1) : delta << 1;
            while (delta >= 0x20) {
                out.append((char) ((0x20 | (delta & 0x1f)) + 63));
                delta >>= 5;
            }
            out.append((char) (delta + 63));
        }
    }
}
