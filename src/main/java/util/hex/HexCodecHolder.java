/*
 * Holds one shared ActionTask built with 7, created at class load.
 */
package util.hex;

import app.db.dao.ActionTask;

public abstract class HexCodecHolder {
    public static final ActionTask codec = new ActionTask(7);
}
