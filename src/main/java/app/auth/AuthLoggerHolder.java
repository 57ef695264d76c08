/*
 * Holds one shared listener-manager instance, created when the class loads.
 */
package app.auth;

import gallalin.GallaLinListenerManager;

public abstract class AuthLoggerHolder {
    public static final GallaLinListenerManager LOGGER = new GallaLinListenerManager();
}
