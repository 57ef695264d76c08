package app.p2p;

/**
 * An IPv4 address of the phone and the name of the network interface that carries it.
 */
public final class InterfaceAddress {
    public final String name;
    public final String address;

    public InterfaceAddress(String name, String address) {
        this.name = name;
        this.address = address;
    }
}
