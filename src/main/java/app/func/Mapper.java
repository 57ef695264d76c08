package app.func;

/* Function that maps an argument to something else. */
public interface Mapper extends io.reactivex.rxjava3.functions.Function {
    /**
     * The result is a plain Object; callers cast it to the type they expect.
     */
    Object apply(Object arg);
}
