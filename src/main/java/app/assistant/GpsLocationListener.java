/*
 * Receives Android location callbacks for a CityNameResolver and decides how the resolver should
 * use each fix. All of this runs under the resolver's monitor, and fixes are dropped once the
 * resolver has stopped listening or has moved to another listener. A fix is graded by validity,
 * freshness and whether GPS is currently enabled, and ActionKind.classify turns the grade into an
 * action. The GPS-enabled flag is an AtomicBoolean shared with the resolver, which
 * onGpsProviderChanged receives along with this listener whenever the "gps" provider is switched
 * on or off.
 */
package app.assistant;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.avi.util.CommonHelpers;
import enums.ActionKind;

import java.util.concurrent.atomic.AtomicBoolean;

public final class GpsLocationListener implements LocationListener {
    public final CityNameResolver owner;
    public final AtomicBoolean gpsEnabledRef;

    public GpsLocationListener(CityNameResolver owner, AtomicBoolean gpsEnabledRef) {
        this.owner = owner;
        this.gpsEnabledRef = gpsEnabledRef;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        final CityNameResolver owner = this.owner;
        final AtomicBoolean gpsEnabledRef = this.gpsEnabledRef;

        synchronized (owner) {
            if (!owner.listening || owner.activeListener != this) {
                CommonHelpers.logVerbose("locationListener 忽略已停止监听器的回调");
                return;
            }

            CommonHelpers.logVerbose("locationListener onLocationChanged: " + location);

            // Grades: 1 for an invalid fix, 4 for valid but not fresh, 2 for valid and fresh while
            // GPS is enabled, 3 for valid and fresh without GPS. Example: a fresh, valid fix with
            // gpsEnabledRef false gets 3.
            final int priority = !CityNameResolver.isValid(location)
                    ? 1
                    : !CityNameResolver.isFresh(location)
                            ? 4
                            : gpsEnabledRef.get()
                                    ? 2
                                    : 3;

            final int locationAction = ActionKind.classify(priority);
            // Action 0 returns before notifyUpdated, so nothing downstream hears about this fix.
            if (locationAction == 0) {
                CommonHelpers.logVerbose("locationListener 忽略无效或过期位置");
                return;
            }
            if (locationAction == 1) {
                // Action 1 hands the fix over with false and returns without notifying; the log
                // notes that network accuracy is too low and it keeps waiting for GPS.
                owner.handleLocation(location, false);
                final String accuracyText = location.hasAccuracy()
                        ? String.valueOf(location.getAccuracy())
                        : "unknown";
                CommonHelpers.logVerbose("locationListener Network 精度不足，继续等待 GPS: accuracy=" + accuracyText);
                return;
            }
            // Actions 2 and 3 both end in notifyUpdated; 3 clears pendingLocation and applies the
            // fix directly. Any other action value also reaches notifyUpdated, with no handling of
            // the fix.
            if (locationAction == 2) {
                owner.handleLocation(location, true);
            } else if (locationAction == 3) {
                owner.pendingLocation = null;
                owner.applyLocation(location);
            }

            owner.notifyUpdated();
        }
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        // Only changes to the "gps" provider are forwarded; all other providers are ignored.
        if ("gps".equals(provider)) {
            AtomicBoolean gpsEnabledRef = this.gpsEnabledRef;
            CityNameResolver.onGpsProviderChanged(owner, this, gpsEnabledRef, false);
        }
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        if ("gps".equals(provider)) {
            AtomicBoolean gpsEnabledRef = this.gpsEnabledRef;
            CityNameResolver.onGpsProviderChanged(owner, this, gpsEnabledRef, true);
        }
    }

    @Override
    public void onStatusChanged(@NonNull String provider, int status, Bundle extras) {
    }
}
