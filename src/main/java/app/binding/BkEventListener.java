/*
 * Gives the single AuthClock instance under three names that all refer to one object.
 */
package app.binding;

public abstract class BkEventListener {
    public static final AuthClock controller = AuthClock.INSTANCE;
    public static final AuthClock hub = controller;
    public static final AuthClock INSTANCE = controller;
}
