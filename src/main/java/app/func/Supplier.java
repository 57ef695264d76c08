package app.func;

/* Base for suppliers. */
public interface Supplier extends io.reactivex.rxjava3.functions.Supplier {
    /**
     * Takes no argument; the type of the result is agreed, not checked.
     */
    Object get();
}
