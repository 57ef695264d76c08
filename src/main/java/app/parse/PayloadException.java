/*
 * Checked exception for a reply payload that is empty or cannot be parsed, optionally keeping the
 * cause.
 */
package app.parse;

public final class PayloadException extends Exception {
    public PayloadException(String message) {
        super(message);
    }

    public PayloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
