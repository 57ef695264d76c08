/*
 * Ignores its input and returns a Single of the provider's first location. firstOrError makes that
 * Single fail if the location flow completes without emitting.
 */
package app.delegate;

import app.func.Mapper;

import app.location.LocationSource;

import java.util.concurrent.TimeUnit;

/**
 * Falls back to the first location emitted by the provider; selectors other than 0 to 2 add an 8 second timeout.
 */
public final class RouteFallbackFunction implements Mapper {
    private final int selector;
    private final LocationSource provider;

    public RouteFallbackFunction(LocationSource provider, int selector) {
        this.selector = selector;
        this.provider = provider;
    }

    @Override
    public Object apply(Object obj) {
        switch (this.selector) {
            case 0:
                return this.provider.getLocationFlow().firstOrError();
            case 1:
                return this.provider.getLocationFlow().firstOrError();
            case 2:
                return this.provider.getLocationFlow().firstOrError();
            default:
                // A source that never emits would leave the other cases waiting indefinitely; here
                // the Single errors with a TimeoutException after 8 seconds.
                return this.provider.getLocationFlow().firstOrError().timeout(8L, TimeUnit.SECONDS);
        }
    }
}
