/*
 * Unchecked exception that carries a RouteError code, using the code's name as its message, so
 * onProviderError can read the code back.
 */
package app.delegate;

import app.navigation2.RouteError;

/**
 * 携带 RouteError 错误码的导航异常。
 */
public final class NavProviderException extends RuntimeException {
    public final RouteError code;

    public NavProviderException(RouteError code) {
        super(code.name());
        this.code = code;
    }

    public NavProviderException(RouteError code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
    }
}
