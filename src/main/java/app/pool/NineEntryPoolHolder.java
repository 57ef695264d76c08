/*
 * Holds one shared TranslationCallbacks, built with argument 9 when the class is first
 * initialized.
 */
package app.pool;

import app.firmware.ota.TranslationCallbacks;

public abstract class NineEntryPoolHolder {
    public static final TranslationCallbacks pool = new TranslationCallbacks(9);
}
