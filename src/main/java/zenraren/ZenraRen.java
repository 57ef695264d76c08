/*
 * Creates the shared GattHolder once at class load, with MTU 20.
 */
package zenraren;

public abstract class ZenraRen {

    public static final GattHolder instance;

    static {
        GattHolder gattManager = new GattHolder();
        gattManager.mtu = 20;
        instance = gattManager;
    }
}
