/*
 * Holds the single shared WifiConnector, created when the class loads.
 */
package wifi;

public abstract class WifiConnectors {
    public static final WifiConnector connector = new WifiConnector();
}
