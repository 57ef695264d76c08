package app.screenshot;

/**
 * A downloaded AR screenshot package is unusable: a resource path escapes its folder, a resource
 * type is not supported, or the package is incomplete.
 */
public final class ScreenshotResourceException extends Exception {
    public ScreenshotResourceException(String message) {
        super(message);
    }
}
