/*
 * Holds one shared CallbackHub instance, constructed with 22, as a constant.
 */
package db.migrations;

import app.bridge3.CallbackHub;

public abstract class MigrationConstants {
    public static final CallbackHub DEFAULT_SPEC = new CallbackHub(22);
}
