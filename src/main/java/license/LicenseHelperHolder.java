/*
 * Holds the single LicenseHelper, created when this holder class first loads.
 */
package license;

public abstract class LicenseHelperHolder {
    public static final LicenseHelper instance = new LicenseHelper();
}
