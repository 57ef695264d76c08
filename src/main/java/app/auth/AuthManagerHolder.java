/*
 * Provides the single process-wide auth manager, built on first class load.
 */
package app.auth;

public abstract class AuthManagerHolder {
    public static final AuthManager manager = new AuthManager();
}
