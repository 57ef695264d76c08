/*
 * Outcome of starting the local file server: status 1 started, 2 address not ready, 3 failed, plus
 * the address and P2P binding.
 */
package ota;

public final class LocalAddressResult {

    public final int status;
    public final String address;
    public final int p2pGeneration;
    public final boolean p2pActive;

    public LocalAddressResult(String address, int status, int p2pGeneration, boolean p2pActive) {
        this.status = status;
        this.address = address;
        this.p2pGeneration = p2pGeneration;
        this.p2pActive = p2pActive;
    }
}
