/*
 * Pairs any value with an int type tag; both are fixed at construction.
 */
package app.recording.playback;

public final class TaggedValue {

    public final int type;
    public final Object value;

    public TaggedValue(Object value, int type) {
        this.type = type;
        this.value = value;
    }
}
