package app.func;

/* Predicate on a single argument. */
public interface Filter {
    /**
     * Takes a plain Object; implementations must cast it to the type they expect.
     */
    boolean test(Object event);
}
