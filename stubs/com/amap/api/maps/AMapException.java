// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the map SDK's error.
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
