/*
 * Returns the one SharedInstance created eagerly in SingletonHolder's static field.
 */
package app.singleton;

public final class SharedInstance {
    public static SharedInstance getInstance() {
        return SingletonHolder.instance;
    }
}
