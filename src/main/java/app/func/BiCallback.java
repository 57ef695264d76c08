package app.func;

/* Callback that takes two arguments. */
public interface BiCallback extends io.reactivex.rxjava3.functions.BiConsumer {
    /**
     * Both arguments are plain Objects; caller and implementation must agree on their types.
     */
    void accept(Object arg0, Object arg1);
}
