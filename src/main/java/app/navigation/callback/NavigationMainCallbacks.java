/*
 * Handles location, camera, timer and countdown events and the settings-button click for the
 * navigation map screen, writing results straight into fields of the NavigationMainActivity it
 * holds. The kind number picks the branch in accept, and onClick ignores it. A location fix
 * updates the marker, the split route lines, the signal level and the camera, and records
 * lastUpdateTime. The periodic tick branch reads that time to decide when the signal has gone
 * stale.
 */
package app.navigation.callback;

import android.content.Intent;
import android.graphics.Color;

import app.device.ToastUtils;
import ui.dialog.ClickHandler;
import app.func.Callback;
import app.log.AppLog;
import app.navigation2.GeoPoint;
import app.navigation2.Route;

import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;

import navigation.RouteMatch;

import java.util.ArrayList;

public final class NavigationMainCallbacks implements ClickHandler, Callback {
    public final NavigationMainActivity activity;

    public NavigationMainCallbacks(NavigationMainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    public final int kind;

    @Override
    public void accept(Object obj) {
        NavigationMainActivity activity = this.activity;
        switch (kind) {
            case 1:
                GeoPoint location = (GeoPoint) obj;
                int i = NavigationMainActivity.DEFAULT_INDEX;
                // Fixes that arrive before the map is ready are dropped entirely, including the
                // timestamp and signal level update.
                if (activity.isMapReady()) {
                    // A usable fix clears both the permission-prompt and GPS-dialog flags.
                    activity.permissionPromptShown = false;
                    activity.gpsDialogShown = false;
                    Object marker = activity.positionMarker;
                    // The marker is created on the first fix and moved on later ones, so only one
                    // position marker exists.
                    if (marker == null) {
                        activity.positionMarker = activity.mapController.addRotatedMarker(location.latitude, location.longitude, location.bearing);
                    } else {
                        activity.mapController.updateMarker(marker, location.latitude, location.longitude, location.bearing);
                    }
                    Route currentStep = activity.getCurrentStep();
                    if (currentStep != null) {
                        ArrayList<double[]> points = ToastUtils.parsePolyline(currentStep.summary);
                        // Matching needs at least two polyline points; a shorter summary leaves
                        // the route lines as they were.
                        if (points.size() >= 2) {
                            RouteMatch match = ToastUtils.matchPosition(points, location.latitude, location.longitude);
                            double[] nearest = match.point;
                            double[] splitPoint = {nearest[0], nearest[1]};
                            // Split the route at the matched point into the travelled and the remaining part
                            ArrayList passedPoints = new ArrayList();
                            // Example: with four points and match.index 1, the passed list gets
                            // p0, p1 and the split point, and the remaining list gets the split
                            // point, p2 and p3. Both lines therefore meet at the matched position.
                            for (int i2 = 0; i2 <= match.index; i2++) {
                                passedPoints.add(new double[]{points.get(i2)[0], points.get(i2)[1]});
                            }
                            passedPoints.add(splitPoint);
                            ArrayList remainingPoints = new ArrayList();
                            remainingPoints.add(splitPoint);
                            for (int i3 = match.index + 1; i3 < points.size(); i3++) {
                                remainingPoints.add(new double[]{points.get(i3)[0], points.get(i3)[1]});
                            }
                            // trackLine holds the grey travelled line and the first polyline the
                            // remaining line. Each is created once and then updated.
                            Object passedLine = activity.trackLine;
                            if (passedLine == null) {
                                activity.trackLine = activity.mapController.addPolyline(Color.parseColor("#FF888888"), passedPoints);
                            } else {
                                activity.mapController.updateRoute(passedPoints, passedLine);
                            }
                            Object remainingLine = activity.polylines.isEmpty() ? null : activity.polylines.get(0);
                            if (remainingLine == null) {
                                activity.polylines.add(activity.mapController.addPolyline(Color.parseColor("#FF1A73E8"), remainingPoints));
                            } else {
                                activity.mapController.updateRoute(remainingPoints, remainingLine);
                            }
                        }
                    }
                    activity.lastUpdateTime = System.currentTimeMillis();
                    // A smaller accuracy value means a better fix: 70 gives level 0, 25 gives 2,
                    // 12 gives 3, and 3 gives the top level 5.
                    activity.viewModel.signalLevel.set(location.accuracy >= 60.0f ? 0 : location.accuracy >= 35.0f ? 1 : location.accuracy >= 20.0f ? 2 : location.accuracy >= 10.0f ? 3 : location.accuracy >= 5.0f ? 4 : 5);
                    // The camera follows every usable fix, using its bearing.
                    activity.mapController.moveCamera(location.latitude, location.longitude, location.bearing);
                }
                return;
            case 2:
                Throwable cameraError = (Throwable) obj;
                int i4 = NavigationMainActivity.DEFAULT_INDEX;
                activity.getClass();
                AppLog.logWarnDefault("navMain, navCamera failed: " + cameraError);
                // A camera error is reported as a failed location result.
                activity.handleLocationResult(false);
                return;
            case 3:
                Long tick = (Long) obj;
                int i5 = NavigationMainActivity.DEFAULT_INDEX;
                activity.handleLocationResult(false);
                // A zero lastUpdateTime means no fix has been drawn yet, so the level is left
                // alone. Otherwise, more than 10 seconds without a fix drops the level to 0.
                if (activity.lastUpdateTime > 0 && System.currentTimeMillis() - activity.lastUpdateTime > 10000) {
                    activity.viewModel.signalLevel.set(0);
                    return;
                }
                return;
            case 5:
                GeoPoint destination = (GeoPoint) obj;
                // The coordinator gets the new origin before the field is stored and the camera
                // moves.
                activity.navigationCoordinator.setOrigin(destination.latitude, destination.longitude);
                activity.lastLocation = destination;
                activity.moveCameraToDestination();
                return;
            case 6:
                Integer countdown = (Integer) obj;
                int i7 = NavigationMainActivity.DEFAULT_INDEX;
                activity.getClass();
                activity.countdownSeconds = countdown;
                activity.updateRerouteHint();
                return;
            default:
                Throwable countdownError = (Throwable) obj;
                int i8 = NavigationMainActivity.DEFAULT_INDEX;
                activity.getClass();
                AppLog.logTrace("navMain, disconnect countdown error: " + countdownError);
                // The failed countdown's subscription reference is dropped.
                activity.countdownSubscription = null;
                return;
        }
    }

    @Override
    public void onClick() {
        NavigationMainActivity activity = this.activity;
        // The flag is set before leaving for the system location settings. Request code 17
        // identifies this launch when the result comes back.
        activity.returningFromSettings = true;
        activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 17);
    }
}
