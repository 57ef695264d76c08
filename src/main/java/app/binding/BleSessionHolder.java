package app.binding;

/**
 * The app's one BLE link manager under the names its callers use.
 */
public abstract class BleSessionHolder {
    public static final AuthClock manager = AuthClock.INSTANCE;
    public static final AuthClock instance = manager;
    public static final AuthClock INSTANCE = manager;
    public static final AuthClock connection = manager;
    public static final AuthClock session = manager;
    public static final AuthClock clock = manager;
    public static final AuthClock sessionManager = manager;
}
