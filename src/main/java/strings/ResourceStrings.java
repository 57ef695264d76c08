package strings;

import android.content.Context;

public final class ResourceStrings {
    private ResourceStrings() {
    }

    /** The string resource resId in the context's current configuration. */
    public static String getStringResource(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
