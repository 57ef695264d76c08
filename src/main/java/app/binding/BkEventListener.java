package app.binding;

/**
 * The single controller instance that all session matching in BindingSession checks against.
 */
public abstract class BkEventListener {
    public static final BleController controller = new BleController();
}
