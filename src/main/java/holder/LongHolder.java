package holder;

/**
 * A long value that several tasks read and replace, such as a session id or an expiry time.
 */
public final class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
