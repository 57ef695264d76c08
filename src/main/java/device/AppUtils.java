package device;

/**
 * Which keep-alive guide steps this phone goes through: phones of a brand without its own
 * keep-alive guide (not in app.keepalive.AppUtils.BRAND_NAMES) have no auto-start page to show,
 * so the guide goes from the power-saving step to the lock-app step, and an auto-start step
 * reached on them ends the guide.
 */
public abstract class AppUtils {

    public static boolean skipsAutoStartStep() {
        return "other".equals(app.keepalive.AppUtils.getBrandName());
    }

    public static boolean skipsLockStep() {
        return "other".equals(app.keepalive.AppUtils.getBrandName());
    }
}
