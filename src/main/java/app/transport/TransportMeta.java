package app.transport;

/**
 * The product data an event may carry to the transport: the product code, copied onto the sent
 * event when present.
 */
public final class TransportMeta {
    public final Integer code;

    public TransportMeta(Integer code) {
        this.code = code;
    }
}
