package app.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import navigation.RouteMatch;
import navigation.RouteProjection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers: short toasts, the one process-wide transfer gate that OTA and media download
 * take in turn, network state, request bodies, fatal-error checks and route geometry.
 */
public abstract class ToastUtils {
    /** Mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6371000.0;

    /** Guarded by the class lock: the token that holds the transfer gate, or null when free. */
    public static SessionToken gateHolder;
    public static long nextGateToken = 1L;

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastResId(Context context, int resId) {
        show(context, resId);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    /** Takes the gate for owner; null while another token holds it. */
    public static synchronized SessionToken acquire(TransferOwner owner) {
        if (gateHolder != null) {
            return null;
        }
        gateHolder = new SessionToken(nextGateToken++, owner);
        return gateHolder;
    }

    public static SessionToken acquireTransferGate(TransferOwner owner) {
        return acquire(owner);
    }

    /** Frees the gate only when token is the one holding it; a stale token changes nothing. */
    public static synchronized boolean release(SessionToken token) {
        if (token == null || token != gateHolder) {
            return false;
        }
        gateHolder = null;
        return true;
    }

    public static boolean releaseToken(SessionToken token) {
        return release(token);
    }

    public static boolean releaseTransferGate(SessionToken token) {
        return release(token);
    }

    public static synchronized boolean isValid(SessionToken token) {
        return token != null && token == gateHolder;
    }

    public static boolean isHeld(SessionToken token) {
        return isValid(token);
    }

    public static boolean isLeaseHeld(SessionToken token) {
        return isValid(token);
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static RequestBody createBody(String content, MediaType type) {
        return RequestBody.create(content, type);
    }

    public static RequestBody createRequestBody(String content, MediaType type) {
        return createBody(content, type);
    }

    /** Errors no handler can recover from are thrown on at once. */
    public static void throwIfFatal(Throwable error) {
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
        if (error instanceof ThreadDeath) {
            throw (ThreadDeath) error;
        }
        if (error instanceof LinkageError) {
            throw (LinkageError) error;
        }
    }

    public static void logError(Throwable error) {
        throwIfFatal(error);
    }

    /** Decodes an encoded polyline (precision 1e5) into {latitude, longitude} points. */
    public static ArrayList<double[]> parsePolyline(String encoded) {
        ArrayList<double[]> points = new ArrayList<>();
        if (encoded == null) {
            return points;
        }
        int index = 0;
        int lat = 0;
        int lng = 0;
        int length = encoded.length();
        while (index < length) {
            int[] next = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    if (index >= length) {
                        return points;
                    }
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                next[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += next[0];
            lng += next[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    public static ArrayList<double[]> decodePath(String encoded) {
        return parsePolyline(encoded);
    }

    public static ArrayList<double[]> toCoordinates(String encoded) {
        return parsePolyline(encoded);
    }

    public static ArrayList<double[]> parseSteps(String encoded) {
        return parsePolyline(encoded);
    }

    public static ArrayList<double[]> stepsFrom(String encoded) {
        return parsePolyline(encoded);
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        return distance(lat1, lng1, lat2, lng2);
    }

    /**
     * The point of the polyline nearest to (lat, lng) and the index of the segment start it lies
     * on.
     */
    public static RouteMatch matchPosition(List<double[]> points, double lat, double lng) {
        double[] nearest = nearestOnRoute(points, lat, lng);
        return new RouteMatch(new double[]{nearest[0], nearest[1]}, (int) nearest[2]);
    }

    /** How far (lat, lng) lies off the route and how far along the route its nearest point is, in metres. */
    public static RouteProjection projectOntoRoute(List<double[]> steps, double lat, double lng) {
        double[] nearest = nearestOnRoute(steps, lat, lng);
        return new RouteProjection(nearest[3], nearest[4]);
    }

    /**
     * {latitude, longitude, segment index, distance off the route, distance along it}; each
     * segment is treated as flat around the position.
     */
    public static double[] nearestOnRoute(List<double[]> points, double lat, double lng) {
        double cosLat = Math.cos(Math.toRadians(lat));
        double[] best = points.isEmpty() ? new double[]{lat, lng, 0, 0, 0}
                : new double[]{points.get(0)[0], points.get(0)[1], 0, distance(lat, lng, points.get(0)[0], points.get(0)[1]), 0};
        double along = 0.0;
        for (int i = 0; i + 1 < points.size(); i++) {
            double[] a = points.get(i);
            double[] b = points.get(i + 1);
            double ax = (a[1] - lng) * cosLat;
            double ay = a[0] - lat;
            double dx = (b[1] - a[1]) * cosLat;
            double dy = b[0] - a[0];
            double lengthSq = dx * dx + dy * dy;
            double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSq));
            double pointLat = a[0] + t * (b[0] - a[0]);
            double pointLng = a[1] + t * (b[1] - a[1]);
            double off = distance(lat, lng, pointLat, pointLng);
            if (off < best[3]) {
                best = new double[]{pointLat, pointLng, i, off, along + distance(a[0], a[1], pointLat, pointLng)};
            }
            along += distance(a[0], a[1], b[0], b[1]);
        }
        return best;
    }
}
