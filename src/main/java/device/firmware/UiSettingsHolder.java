/*
 * Holds two shared objects, a cache built with 24 and a delegate built with 12 and false.
 */
package device.firmware;

import app.delegate.DelegateHolder;
import app.glasses.device.BoundedCache;

public abstract class UiSettingsHolder {
    public static final BoundedCache cache = new BoundedCache(24);
    public static final DelegateHolder delegate = new DelegateHolder(12, false);
}
