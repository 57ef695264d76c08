/*
 * Holds the shared SharedInstance, created once when this class is initialized.
 */
package app.singleton;

public abstract class SingletonHolder {
    public static final SharedInstance instance = new SharedInstance();
}
