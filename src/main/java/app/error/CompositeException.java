package app.error;

/* Carries several failures at once: the first is the cause, all of them are suppressed entries. */
public final class CompositeException extends RuntimeException {
    public CompositeException(Throwable... errors) {
        super(errors.length + " exceptions occurred", errors.length > 0 ? errors[0] : null);
        for (Throwable error : errors) {
            addSuppressed(error);
        }
    }
}
