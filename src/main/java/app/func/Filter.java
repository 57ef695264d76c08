package app.func;

/* Predicate on a single argument. */
public interface Filter extends io.reactivex.rxjava3.functions.Predicate {
    /**
     * Takes a plain Object; implementations must cast it to the type they expect.
     */
    boolean test(Object event);
}
