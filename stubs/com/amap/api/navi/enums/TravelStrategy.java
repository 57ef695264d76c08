// Stand-in for the AMap SDK (com.amap.api, not served by any registry): route strategies and their codes.
package com.amap.api.navi.enums;

public enum TravelStrategy {
    SINGLE(1000),
    MULTIPLE(1001);

    private final int value;

    TravelStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
