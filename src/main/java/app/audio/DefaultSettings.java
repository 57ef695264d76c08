/*
 * Holds one shared ActionTask constant, created once with argument 12.
 */
package app.audio;

import app.db.dao.ActionTask;

public abstract class DefaultSettings {
    public static final ActionTask DEFAULT_SETTINGS = new ActionTask(12);
}
