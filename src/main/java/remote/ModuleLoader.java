/*
 * Two int-returning calls, each taking a context and a string.
 */
package remote;

import android.content.Context;

public interface ModuleLoader {
    int getModuleVersion(Context context, String str);
    int loadModule(Context context, String str, boolean z);
}
