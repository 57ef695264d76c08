package analytics;

/**
 * Holds the app's pay-certification key, the SM2 private key that opens the verification server's
 * reply. The first commit carries no key material and none is made here: privateKey() gives null,
 * so a reply cannot be decrypted and the verification ends in its decrypt failure (3000).
 */
public final class KeyHolder {
    public static KeyHolder instance;
    public final int kind;

    public KeyHolder(int kind) {
        this.kind = kind;
    }

    public static String privateKey() {
        return null;
    }
}
