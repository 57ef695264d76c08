/*
 * Holds one shared AuthExecutor, fetched when this class is first initialized.
 */
package auth;

import lut.AuthExecutor;

public abstract class ExecutorHolder {
    public static final AuthExecutor executor = AuthExecutor.getInstance();
}
