package common;

/**
 * A value held under a kind, the base of app.files.CachedFile (its colour stops, kind 3).
 */
public class TypedHolder {
    public final Object value;
    public final int kind;

    public TypedHolder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
