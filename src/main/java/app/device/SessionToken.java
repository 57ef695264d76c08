/*
 * Immutable pair of a long token and the TransferOwner it belongs to, both fixed when constructed.
 */
package app.device;

/**
 * Binds a token to its transfer owner.
 */
public final class SessionToken{

    public final long token;
    public final TransferOwner owner;

    public SessionToken(long token, TransferOwner owner) {
        this.token = token;
        this.owner = owner;
    }

    public long getToken() { return token; }
    public TransferOwner getOwner() { return owner; }
}
