package app.inject;

/**
 * Hands out a value on request; each call may build a new one (the component providers that
 * AudioConvertCallback asks on every get).
 */
public interface ValueProvider {

    Object get();
}
