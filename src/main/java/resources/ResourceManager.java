package resources;

import android.content.res.Resources;

import java.util.Locale;

/**
 * The phone's region as the server's banner and config requests name it: the country of the
 * system's first locale ("US", "CN"), or "" when the locale has none.
 */
public final class ResourceManager {
    private ResourceManager() {
    }

    public static String getRegionCode() {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return locale == null ? "" : locale.getCountry().toUpperCase(Locale.US);
    }
}
