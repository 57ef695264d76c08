package app.validation;

/* Input that does not pass validation; MissingFieldsException names the fields left out. */
public class ValidationException extends IllegalArgumentException {
    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
