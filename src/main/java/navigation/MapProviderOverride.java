package navigation;


import app.navigation2.MapProvider;
import app.prefs2.PrefsHolder;

/**
 * The map provider the navigation test settings pinned ("nav_debug_provider_override", written by
 * MapProviderOverrideListener): Google or AMap, or null while it is "AUTO" or unset, when the
 * provider follows the phone's country.
 */
public final class MapProviderOverride {
    private MapProviderOverride() {
    }

    public static MapProvider get() {
        String stored = PrefsHolder.prefs.preferences.getString("nav_debug_provider_override", "AUTO");
        if (MapProvider.GOOGLE.name().equals(stored)) {
            return MapProvider.GOOGLE;
        }
        if (MapProvider.AMAP.name().equals(stored)) {
            return MapProvider.AMAP;
        }
        return null;
    }
}
