/*
 * Holds the parameters of a service-area slope query and renders them as a JSON-style string.
 */
package com.autonavi.ae.guide;

import text.StringUtils;

public class NaviServiceAreaSlopeRequest {
    public String linkIds;
    /**
     * Defaults to "0,2,5". The constructor does not set it, so callers change it by assignment.
     */
    public String serviceAreaStatus = "0,2,5";
    public String showFields;
    public int slopeType;
    public int minSlopeAngle;
    public int minSlopeLength;

    /**
     * The parameters take minSlopeLength before minSlopeAngle, the reverse of the field
     * declaration order.
     */
    public NaviServiceAreaSlopeRequest(String linkIds, String showFields, int minSlopeLength, int minSlopeAngle, int slopeType) {
        this.linkIds = linkIds;
        this.showFields = showFields;
        this.minSlopeLength = minSlopeLength;
        this.minSlopeAngle = minSlopeAngle;
        this.slopeType = slopeType;
    }

    @Override
    public String toString() {
        // Strings are quoted and ints are not. The builder stops after the opening quote of
        // serviceAreaStatus, and appendToString receives the value plus the closing quote and
        // brace.
        return StringUtils.appendToString(new StringBuilder("{\"linkIds\":\"").append(this.linkIds).append("\",\"showFields\":\"").append(this.showFields).append("\",\"minSlopeLength\":").append(this.minSlopeLength).append(",\"minSlopeAngle\":").append(this.minSlopeAngle).append(",\"slopeType\":").append(this.slopeType).append(",\"serviceAreaStatus\":\""), this.serviceAreaStatus, "\"}");
    }
}
