/*
 * Immutable pair of an int key and a string label; the two constructors differ only in argument
 * order.
 */
package app.model.tagged;

public final class TaggedValue {
    public final int key;
    public final String label;

    public TaggedValue(int i, String str) {
        this.label = str;
        this.key = i;
    }

    public TaggedValue(String str, int i) {
        this.key = i;
        this.label = str;
    }
}
