/*
 * Records one saved place: its id and the provider it came from, name, address, coordinates, a
 * distance in meters and the time it was saved. Plain getters and setters only.
 */
package com.dravelio.base.db.bean;

public class NavPoiHistory {
    private long id;
    private String poiId;
    private String providerSource;
    private String name;
    private String address;
    /**
     * lat and lng are doubles that default to 0.0, so a record whose coordinates were never set
     * reads as the point 0,0 rather than as missing.
     */
    private double lat;
    private double lng;
    /**
     * Whole meters in an int, so a fractional distance must be rounded by the caller before
     * setDistanceMeters.
     */
    private int distanceMeters;
    /**
     * A long that stays 0 until setSavedAt is called.
     */
    private long savedAt;

    public final String getAddress() {
        return this.address;
    }

    public final int getDistanceMeters() {
        return this.distanceMeters;
    }

    public final long getId() {
        return this.id;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPoiId() {
        return this.poiId;
    }

    public final String getProviderSource() {
        return this.providerSource;
    }

    public final long getSavedAt() {
        return this.savedAt;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setDistanceMeters(int distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setLat(double lat) {
        this.lat = lat;
    }

    public final void setLng(double lng) {
        this.lng = lng;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public final void setProviderSource(String providerSource) {
        this.providerSource = providerSource;
    }

    public final void setSavedAt(long savedAt) {
        this.savedAt = savedAt;
    }
}
