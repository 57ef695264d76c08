/*
 * Holds one shared NavSessionCtrlReceiver, created when the class is first loaded.
 */
package app.nav.callbacks;

public abstract class SessionCtrlHolder {
    public static final NavSessionCtrlReceiver sessionCtrlReceiver = new NavSessionCtrlReceiver();
}
