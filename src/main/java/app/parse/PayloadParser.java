/*
 * Turns raw reply bytes into an object, throwing PayloadException on bad input.
 */
package app.parse;

public interface PayloadParser {
    public abstract Object parse(byte[] data) throws PayloadException;
}
