/*
 * Holds one shared CallbackAdapter, built with argument 9 when the class is first initialized.
 */
package app.pool;

import app.task.CallbackAdapter;

public abstract class NinePoolHolder {
    public static final CallbackAdapter pool = new CallbackAdapter(9);
}
