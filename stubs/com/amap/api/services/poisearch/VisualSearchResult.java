// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a visual search result (never produced here).
package com.amap.api.services.poisearch;

public final class VisualSearchResult {
}
