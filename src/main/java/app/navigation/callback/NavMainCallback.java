package app.navigation.callback;

import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainRef;

import ui.dialog.ClickHandler;
import app.log.AppLog;
import app.navigation2.GeoPoint;

/** Adapter for {@link NavigationMainRef}. */
public final class NavMainCallback implements app.func.Callback, ClickHandler {
    public final NavigationMainRef activity;

    public NavMainCallback(NavigationMainRef activity) {
        this.activity = activity;
    }


    /**
     * The argument must be a GeoPoint, or the cast throws. The location is stored before the
     * camera reads it back to zoom to 16.
     */
    @Override
    public void accept(Object object) {
        GeoPoint point = (GeoPoint) object;
        NavigationMainRef mainRef = activity;
        NavigationMainActivity mainActivity = mainRef.activity;
        mainActivity.lastLocation = point;
        NavigationMainActivity target = mainRef.activity;
        target.mapController.animateToZoom(target.lastLocation.latitude, target.lastLocation.longitude, 16.0F);
    }

    /**
     * The session is ended with its exit reason before the activity finishes.
     */
    @Override
    public void onClick() {
        NavigationMainRef mainRef = activity;
        AppLog.logInfoDefault("navMain, user confirmed exit navigation");
        NavigationMainActivity mainActivity = mainRef.activity;
        mainActivity.navigationCoordinator.cancel("USER_EXIT_CONFIRM");
        mainActivity.finish();
    }
}
