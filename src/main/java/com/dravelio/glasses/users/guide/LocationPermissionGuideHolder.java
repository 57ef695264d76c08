/*
 * Only keeps the LocationPermissionGuideActivity given to its constructor, with no behaviour of
 * its own.
 */
package com.dravelio.glasses.users.guide;

public final class LocationPermissionGuideHolder {
    public final LocationPermissionGuideActivity activity;

    public LocationPermissionGuideHolder(LocationPermissionGuideActivity activity) {
        this.activity = activity;
    }
}
