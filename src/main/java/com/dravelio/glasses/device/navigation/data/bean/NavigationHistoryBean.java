/*
 * Immutable record of one navigation history entry: a name, an icon type, a showStart flag and a
 * coordinate pair, where zero on both axes means no position.
 */
package com.dravelio.glasses.device.navigation.data.bean;

/**
 * Navigation history item (search or locate).
 */
public class NavigationHistoryBean {

    private final long id;

    private final String name;
    private final double lat;
    private final double lng;

    private final int iconType;
    private final boolean showStart;

    /**
     * Values meant for iconType; the constructor does not check them, so any int is stored.
     */
    public static final int TYPE_SEARCH = 0;
    public static final int TYPE_LOCATE = 1;

    public NavigationHistoryBean(long id, String name, int iconType, boolean showStart, double lat, double lng) {
        this.id = id;
        this.name = name;
        this.iconType = iconType;
        this.showStart = showStart;
        this.lat = lat;
        this.lng = lng;
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final double getLat() {
        return lat;
    }

    public final double getLng() {
        return lng;
    }

    public final boolean isShowStart() {
        return showStart;
    }

    /**
     * Only a point at exactly 0,0 reports false, so an entry at (0, 12.5) still counts as located.
     */
    public final boolean hasLocation() {
        return this.lat != 0 || this.lng != 0;
    }

}
