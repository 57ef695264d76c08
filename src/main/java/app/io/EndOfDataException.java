package app.io;

import java.io.IOException;

/**
 * The source ended before the value being read was complete.
 */
public final class EndOfDataException extends IOException {
    public EndOfDataException() {
        super("Unexpectedly reached end of a file");
    }
}
