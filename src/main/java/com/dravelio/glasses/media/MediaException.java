package com.dravelio.glasses.media;

/** A failed media task (photo enhancement, video enhancement), with the kind of failure. */
public class MediaException extends RuntimeException {
    public enum Code {
        /** The input is not a file the task can read (a photo that is not an sRGB JPEG). */
        UNSUPPORTED_FORMAT,
        /** The task's cancellation token was cancelled. */
        CANCELLED,
        /** The native media library is not on this device. */
        NATIVE_UNAVAILABLE
    }

    public final Code code;

    public MediaException(Code code, String message) {
        super(message);
        this.code = code;
    }

    public MediaException(Code code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
