package app.func;

/* Callback that takes a single argument. */
public interface Callback extends io.reactivex.rxjava3.functions.Consumer {
    /**
     * The argument is a plain Object; caller and implementation must agree on its type.
     */
    void accept(Object arg);
}
