/*
 * A single-method interface that answers whether a capability is currently available.
 */
package app.translation;

public interface AvailabilityChecker {
    boolean isAvailable();
}
