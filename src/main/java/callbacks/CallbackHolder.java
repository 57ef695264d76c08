package callbacks;

/** Holds the callback that a posted task hands its result to. */
public final class CallbackHolder {
    public final Object target;

    public CallbackHolder(Object target) {
        this.target = target;
    }
}
