/*
 * Builds a ModuleInstance from a context, a string and a ModuleLoader.
 */
package remote;

import modules.ModuleInstance;
import android.content.Context;

public interface ModuleFactory {
    ModuleInstance createModule(Context context, String str, ModuleLoader moduleLoader);
}
