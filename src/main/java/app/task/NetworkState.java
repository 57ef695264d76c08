/*
 * Immutable snapshot built by AsrSessionManager.currentNetworkState.
 */
package app.task;

/**
 * Snapshot of the active network's capabilities.
 */
public final class NetworkState {
    public final boolean hasNetwork;
    public final boolean hasInternet;
    public final boolean validated;
    public final boolean hasCapabilities;

    public NetworkState(boolean hasNetwork, boolean hasInternet, boolean validated, boolean hasCapabilities) {
        this.hasNetwork = hasNetwork;
        this.hasInternet = hasInternet;
        this.validated = validated;
        this.hasCapabilities = hasCapabilities;
    }

    public final String describe() {
        // The decision is continue only when both network and internet are true. validated prints
        // as unsupported when hasCapabilities is false.
        return "network=" + hasNetwork + ", internet=" + hasInternet + ", validated=" + (hasCapabilities ? Boolean.toString(validated) : "unsupported") + ", decision=" + (hasNetwork && hasInternet ? "continue" : "reject");
    }
}
