/*
 * Building the view model makes sure SharedPreferenceHelper's static cache holds a helper for the
 * "GlobalConfigs" store, creating one only if none is registered under that name.
 */
package app.viewmodel;

import app.prefs.SharedPreferenceHelper;

import java.util.HashMap;

public class GlobalConfigViewModel extends LifecycleViewModel<Object> {
    public GlobalConfigViewModel() {
        new HashMap<>();
        String name = "GlobalConfigs";
        // a name made only of whitespace falls back to "spUtils"
        int i = 0;
        while (true) {
            // 13 is the length of "GlobalConfigs"; its first character is not whitespace, so the
            // loop stops at i = 0 and the name is kept.
            if (i >= 13) {
                name = "spUtils";
                break;
            }
            if (!Character.isWhitespace("GlobalConfigs".charAt(i))) {
                break;
            }
            i++;
        }
        HashMap instances = SharedPreferenceHelper.cache;
        if (instances.get(name) == null) {
            synchronized (SharedPreferenceHelper.class) {
                if (instances.get(name) == null) {
                    instances.put(name, new SharedPreferenceHelper(name));
                }
            }
        }
    }
}
