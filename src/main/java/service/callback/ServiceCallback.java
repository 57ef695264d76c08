package service.callback;

import app.inject.ValueProvider;

/**
 * Declares no methods of its own beyond those of ValueProvider.
 */
public interface ServiceCallback extends ValueProvider {
}
