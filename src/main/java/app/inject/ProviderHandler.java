package app.inject;

/**
 * Told when a deferred component's provider becomes available.
 */
public interface ProviderHandler {

    void handleResult(ValueProvider provider);
}
