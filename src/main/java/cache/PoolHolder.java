/*
 * Holds one shared DelegateHolder, created at class load with argument 18.
 */
package cache;

import app.delegate.DelegateHolder;

public abstract class PoolHolder {
    public static final DelegateHolder POOL = new DelegateHolder(18);
}
