package app.imaging2;

/**
 * A value whose target a consumer of app.glasses.device.TaskDispatcher (mode 5) receives and
 * leaves as it is.
 */
public final class BleConnection {
    public Object target;
}
