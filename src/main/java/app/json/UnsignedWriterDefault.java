/*
 * A shared ByteStream subclass instance built with argument 0; the class adds only a constructor.
 */
package app.json;

public final class UnsignedWriterDefault extends ByteStream {
    public static final UnsignedWriterDefault instance = new UnsignedWriterDefault(0);

    public UnsignedWriterDefault(int i) {
        super(i);
    }
}
