package app.background;

import android.content.Context;
import android.content.res.Resources;

/** Resource lookups by name, for the platform detection that reads optional resources. */
public final class FilterOption {
    private FilterOption() {
    }

    /**
     * The id of the resource with this name and type, 0 when there is none. Names are looked up in
     * the package of the app's icon, or the app's own package when it has no icon.
     */
    public static int getResourceId(Context context, String name, String type) {
        Resources resources = context.getResources();
        int icon = context.getApplicationInfo().icon;
        String packageName = icon > 0 ? resources.getResourcePackageName(icon) : context.getPackageName();
        return resources.getIdentifier(name, type, packageName);
    }
}
