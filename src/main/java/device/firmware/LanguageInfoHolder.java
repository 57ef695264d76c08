/*
 * Holds one shared language callback, created when this class is first loaded.
 */
package device.firmware;

public abstract class LanguageInfoHolder {
    public static final LanguageInfoCallback callback = new LanguageInfoCallback();
}
