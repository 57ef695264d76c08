package serial;

/**
 * The kind of a serial descriptor (primitive, class, list, object, ...), told apart by id.
 */
public abstract class WriteOwner {
    public final int id;

    public WriteOwner(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
