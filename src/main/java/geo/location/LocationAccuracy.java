/*
 * Static helpers for a Location's bearing, speed and vertical accuracy. The has, get and set
 * methods pass straight to the matching Location methods. The three clear methods instead read one
 * byte from the location through the object returned by MediaExportHelpers.t(), clear the bits of
 * a mask and write the byte back.
 */
package geo.location;

import android.location.Location;

import com.bumptech.glide.MediaExportHelpers;

public abstract class LocationAccuracy {
    public static void clearBearingAccuracyFlag(Location location) {
        try {
            // AND with the inverted mask clears only the mask's bits, e.g. 0b0111 & ~0b0010 gives
            // 0b0101; the cast is needed because the operation yields an int.
            byte b = (byte) (MediaExportHelpers.t().getByte(location) & ~MediaExportHelpers.u());
            MediaExportHelpers.t().setByte(location, b);
        } catch (NoSuchFieldException e) {
            NoSuchFieldError error = new NoSuchFieldError();
            error.initCause(e);
            throw error;
        } catch (IllegalAccessException e2) {
            IllegalAccessError error = new IllegalAccessError();
            error.initCause(e2);
            throw error;
        }
    }

    public static void clearSpeedAccuracyFlag(Location location) {
        try {
            byte b = (byte) (MediaExportHelpers.t().getByte(location) & ~MediaExportHelpers.v());
            MediaExportHelpers.t().setByte(location, b);
        } catch (NoSuchFieldException e) {
            NoSuchFieldError error = new NoSuchFieldError();
            error.initCause(e);
            throw error;
        } catch (IllegalAccessException e2) {
            IllegalAccessError error = new IllegalAccessError();
            error.initCause(e2);
            throw error;
        }
    }

    public static void clearVerticalAccuracyFlag(Location location) {
        try {
            byte b = (byte) (MediaExportHelpers.t().getByte(location) & ~MediaExportHelpers.w());
            MediaExportHelpers.t().setByte(location, b);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            IllegalAccessError error = new IllegalAccessError();
            error.initCause(e);
            throw error;
        }
    }

    public static float getBearingAccuracyDegrees(Location location) {
        return location.getBearingAccuracyDegrees();
    }

    public static float getSpeedAccuracyMetersPerSecond(Location location) {
        return location.getSpeedAccuracyMetersPerSecond();
    }

    public static float getVerticalAccuracyMeters(Location location) {
        return location.getVerticalAccuracyMeters();
    }

    public static boolean hasBearingAccuracy(Location location) {
        return location.hasBearingAccuracy();
    }

    public static boolean hasSpeedAccuracy(Location location) {
        return location.hasSpeedAccuracy();
    }

    public static boolean hasVerticalAccuracy(Location location) {
        return location.hasVerticalAccuracy();
    }

    public static void setBearingAccuracyDegrees(Location location, float bearingAccuracyDegrees) {
        location.setBearingAccuracyDegrees(bearingAccuracyDegrees);
    }

    public static void setSpeedAccuracyMetersPerSecond(Location location, float speedAccuracyMetersPerSecond) {
        location.setSpeedAccuracyMetersPerSecond(speedAccuracyMetersPerSecond);
    }

    public static void setVerticalAccuracyMeters(Location location, float verticalAccuracyMeters) {
        location.setVerticalAccuracyMeters(verticalAccuracyMeters);
    }
}
