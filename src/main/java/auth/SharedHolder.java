/*
 * Holds the single AuthManager, created once when this class is first initialized.
 */
package auth;

public abstract class SharedHolder {
    public static final AuthManager instance = new AuthManager();
}
